package com.velvoria.decalle.Adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvoria.decalle.Modelos.MeseroData
import com.velvoria.decalle.R
import java.text.NumberFormat
import java.util.Locale

class MeseroAdapter : RecyclerView.Adapter<MeseroAdapter.MeseroViewHolder>() {

    /**
     * The adapter keeps its own list, so later changes to the caller's list do not reach the rows
     * until setMeseros is called again.
     */
    private val meseros = ArrayList<MeseroData>()
    // Formato de moneda chileno (es-CL)
    private val formatoCLP = NumberFormat.getCurrencyInstance(Locale("es", "CL"))

    /**
     * FUNCIÓN DE REDONDEO A DECENAS:
     * Redondea al múltiplo de 10 más cercano.
     * Ejemplo: 124 -> 120. 1485 -> 1490. 11245 -> 11250.
     */
    private fun redondearADecena(valor: Double): Double {
        // Divide por 10, se redondea al entero más cercano, y se multiplica de nuevo por 10.
        return (Math.round(valor / 10) * 10).toDouble()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeseroViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_mesero, parent, false)
        return MeseroViewHolder(view)
    }

    override fun onBindViewHolder(holder: MeseroViewHolder, position: Int) {
        holder.bind(meseros[position])
    }

    override fun getItemCount(): Int = meseros.size

    // Función para actualizar la lista en el adaptador.
    fun setMeseros(nuevosMeseros: List<MeseroData>) {
        meseros.clear()
        meseros.addAll(nuevosMeseros)
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged()
    }

    inner class MeseroViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Referencias a los TextViews dentro de item_mesero.xml.
        private val tvTituloMesero: TextView = itemView.findViewById(R.id.tvTituloMesero)
        private val tvNombreMesero: TextView = itemView.findViewById(R.id.tvNombreMesero)
        private val tvTotalEfectivoPropina: TextView =
            itemView.findViewById(R.id.tvTotalEfectivoPropina)
        private val tvTotalDebitoPropina: TextView = itemView.findViewById(R.id.tvTotalDebitoPropina)
        private val tvTotalTransferenciaPropina: TextView =
            itemView.findViewById(R.id.tvTotalTransferenciaPropina)
        private val tvTotalGeneralPropina: TextView =
            itemView.findViewById(R.id.tvTotalGeneralPropina)

        /**
         * An unknown rol is shown as it is, and a null rol shows "Caja".
         */
        fun bind(mesero: MeseroData) {
            // 1. Título (Mesero o Caja)
            tvTituloMesero.text = when (mesero.rol) {
                "Mesero" -> "Mesero"
                "Caja" -> "Caja"
                else -> mesero.rol ?: "Caja"
            }

            // 2. Nombre del empleado
            tvNombreMesero.text = "Nombre: ${mesero.nombre}"

            // 3. Redondeo y Formateo de montos (Asegurando la decena exacta y formato CLP)
            val totalEfectivoRedondeado = redondearADecena(mesero.totalEfectivo)
            // Math.round rounds halves toward positive infinity, so 125 becomes 130 and -125
            // becomes -120. NaN becomes 0.
            val totalDebitoRedondeado = redondearADecena(mesero.totalDebito)
            val totalTransferenciaRedondeado = redondearADecena(mesero.totalTransferencia)
            val totalGeneralRedondeado = redondearADecena(mesero.totalGeneral)

            // Each total is rounded on its own, so the rounded general total can differ from the
            // sum of the rounded parts. Parts of 4, 4 and 4 each round to 0, while their total of
            // 12 rounds to 10. CLP has no minor unit, so the amounts print without decimals.
            tvTotalEfectivoPropina.text = formatoCLP.format(totalEfectivoRedondeado)
            tvTotalDebitoPropina.text = formatoCLP.format(totalDebitoRedondeado)
            tvTotalTransferenciaPropina.text = formatoCLP.format(totalTransferenciaRedondeado)
            tvTotalGeneralPropina.text = formatoCLP.format(totalGeneralRedondeado)
        }
    }
}
