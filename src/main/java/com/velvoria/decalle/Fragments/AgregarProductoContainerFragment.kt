/*
 * Builds an admin screen with a tabbed two-page pager; the pages come from ProductoPanPagerAdapter
 * and the tab labels are chosen by position. The view binding exists only between onCreateView and
 * onDestroyView. newInstance puts esAdmin into the fragment's arguments bundle.
 */
package com.velvoria.decalle.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.velvoria.decalle.Adapters.ProductoPanPagerAdapter
import com.velvoria.decalle.databinding.FragmentAgregarProductoContainerBinding

/**
 * Admin screen (nav_nuevo_producto) with two tabs: products and the shared stock items (panes).
 */
class AgregarProductoContainerFragment : Fragment() {

    private var _binding: FragmentAgregarProductoContainerBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    companion object {
        fun newInstance(esAdmin: Boolean): AgregarProductoContainerFragment {
            return AgregarProductoContainerFragment().apply {
                arguments = Bundle().apply { putBoolean("esAdmin", esAdmin) }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAgregarProductoContainerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pages are child fragments of this one, in the order of ProductoPanPagerAdapter.
        binding.viewPagerAgregarProducto.adapter = ProductoPanPagerAdapter(this)
        // Position 0 is labelled "Agregar Producto" and every other position "Agregar Pan".
        TabLayoutMediator(binding.tabLayoutAgregarProducto, binding.viewPagerAgregarProducto) { tab, position ->
            tab.text = if (position == 0) "Agregar Producto" else "Agregar Pan"
        }.attach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept alive by the fragment.
        _binding = null
    }
}
