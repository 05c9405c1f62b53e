package com.velvoria.decalle.Adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velvoria.decalle.Fragments.AgregarPanFragment
import com.velvoria.decalle.Fragments.AgregarProductoContainerFragment
import com.velvoria.decalle.Fragments.AgregarProductoFragment

/**
 * Adaptador para el ViewPager2 dentro de AgregarProductoContainerFragment.
 * Proporciona los fragmentos para la pestaña "Agregar Producto" y "Agregar Pan".
 */
class ProductoPanPagerAdapter(fragmentActivity: AgregarProductoContainerFragment) : FragmentStateAdapter(fragmentActivity) {

    /**
     * This count must match the cases in createFragment, because any position above 1 throws.
     */
    override fun getItemCount(): Int = 2 // Número total de pestañas

    /**
     * Each call builds a new fragment, since FragmentStateAdapter can ask again for a page it has
     * destroyed.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> AgregarProductoFragment() // Pestaña 1: Agregar Producto
            1 -> AgregarPanFragment()      // Pestaña 2: Agregar Pan
            else -> throw IllegalArgumentException("Invalid position $position")
        }
    }
}
