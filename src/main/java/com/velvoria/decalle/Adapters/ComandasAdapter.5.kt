package com.velvoria.decalle.Adapters

import android.app.AlertDialog
import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.velvoria.decalle.Modelos.Comanda
import com.velvoria.decalle.Modelos.NotificacionCliente
import com.velvoria.decalle.R

// Sets up the Firebase listeners for kitchen, bar and client alerts, shows alert dialogs and sounds,
// and tears down listeners, sounds and dialogs.
class ComandasAdapter(
    private val context: Context,
    private val listaComandas: List<Pair<String, Map<String, Comanda>>>,
    private val listener: OnComandaInteractionListener,
    private val rolUsuario: String,
    private val meseroIdDelUsuarioActual: String,
    private val esMesero: Boolean = false
) : RecyclerView.Adapter<ComandasAdapter.ComandaViewHolder>() {

    /**
     * Must be assigned before any escucharAlertas* method runs; each one builds its path from it,
     * and reading it unset throws UninitializedPropertyAccessException.
     */
    private lateinit var negocioActual: String

    // Listeners
    private var alertasMeseroListener: ChildEventListener? = null
    private var alertasCocinaListener: ChildEventListener? = null
    private var alertasBarraListener: ChildEventListener? = null
    private var alertasClienteListener: ChildEventListener? = null

    private var cocinaRef: DatabaseReference? = null
    private var barraRef: DatabaseReference? = null
    private var clienteRef: DatabaseReference? = null
    private var meseroRef: DatabaseReference? = null

    // Para evitar mostrar la misma alerta repetidamente
    private val alertasActivas = mutableMapOf<String, AlertDialog>()
    private val alertasActivasBarra = mutableMapOf<String, AlertDialog>()
    private val alertasMeseroActivas = HashMap<String, AlertDialog>()
    private var mediaPlayerGlobal: MediaPlayer? = null
    private var mediaPlayerMesero: MediaPlayer? = null
    private var alertaMesero = false


    // Función para escuchar alertas en cocina
    fun escucharAlertasCocina() {
        if (rolUsuario != "Cocina") return

        // Detach the previous kitchen listener first, so calling this twice does not leave two
        // listeners that each open dialogs for the same comanda.
        cocinaRef?.let { ref ->
            alertasCocinaListener?.let { listener ->
                ref.removeEventListener(listener)
            }
        }

        val database = FirebaseDatabase.getInstance()
        val comandasRef = database.getReference("negocios")
            .child(negocioActual)
            .child("comandas")

        // Kept so removeFirebaseListeners can detach the listener from the same node.
        cocinaRef = comandasRef

        alertasCocinaListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                // Children of "comandas" are keyed by mesero id, and each holds that mesero's
                // comandas keyed by comanda id.
                snapshot.key?.let { meseroId ->
                    for (ds in snapshot.children) {
                        val comandaId = ds.key ?: continue
                        val comanda = ds.getValue(Comanda::class.java) ?: continue
                        // Firebase fires onChildAdded for every existing mesero node when the
                        // listener attaches, so the map check keeps a comanda that already has a
                        // dialog from getting a second one.
                        if (comanda.alertaCocina && !alertasActivas.containsKey(comandaId)) {
                            mostrarAlertaComanda(comanda, comandaId, meseroId)
                        }
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { meseroId ->
                    for (ds in snapshot.children) {
                        val comandaId = ds.key ?: continue
                        val comanda = ds.getValue(Comanda::class.java) ?: continue
                        // A still-flagged comanda keeps its dialog; clearing alertaCocina stops
                        // its alert and drops it from the map so a later re-flag can show again.
                        if (comanda.alertaCocina) {
                            if (!alertasActivas.containsKey(comandaId)) {
                                mostrarAlertaComanda(comanda, comandaId, meseroId)
                            }
                        } else {
                            detenerAlerta(comandaId)
                            alertasActivas.remove(comandaId)
                        }
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {
                Log.e("COMANDAS_ADAPTER", "Error en alertas cocina: ${error.message}")
            }
        }

        comandasRef.addChildEventListener(alertasCocinaListener!!)
        Log.d("COMANDAS_ADAPTER", "✅ Listener de cocina configurado")
    }

    // Función para escuchar alertas en barra
    fun escucharAlertasBarra() {
        if (rolUsuario != "Barra") return

        // Same re-attach rule as the kitchen listener, but with its own ref and listener, so a
        // kitchen and a bar listener never replace each other.
        barraRef?.let { ref ->
            alertasBarraListener?.let { listener ->
                ref.removeEventListener(listener)
            }
        }

        val database = FirebaseDatabase.getInstance()
        val comandasRef = database.getReference("negocios")
            .child(negocioActual)
            .child("comandas")

        barraRef = comandasRef

        alertasBarraListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { meseroId ->
                    for (ds in snapshot.children) {
                        val comandaId = ds.key ?: continue
                        val comanda = ds.getValue(Comanda::class.java) ?: continue
                        // The bar tracks its dialogs in its own map, so the same comanda can have
                        // a kitchen and a bar dialog at once.
                        if (comanda.alertaBarra && !alertasActivasBarra.containsKey(comandaId)) {
                            mostrarAlertaComandaBarra(comanda, comandaId, meseroId)
                        }
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { meseroId ->
                    for (ds in snapshot.children) {
                        val comandaId = ds.key ?: continue
                        val comanda = ds.getValue(Comanda::class.java) ?: continue
                        if (comanda.alertaBarra) {
                            if (!alertasActivasBarra.containsKey(comandaId)) {
                                mostrarAlertaComandaBarra(comanda, comandaId, meseroId)
                            }
                        } else {
                            detenerAlertaBarra(comandaId)
                            alertasActivasBarra.remove(comandaId)
                        }
                    }
                }
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {
                Log.e("COMANDAS_ADAPTER", "Error en alertas barra: ${error.message}")
            }
        }

        comandasRef.addChildEventListener(alertasBarraListener!!)
        Log.d("COMANDAS_ADAPTER", "✅ Listener de barra configurado")
    }

    private fun escucharAlertasCliente(meseroId: String) {
        clienteRef?.let { ref ->
            alertasClienteListener?.let { listener ->
                ref.removeEventListener(listener)
            }
        }

        // Listens to every notification of the business, not only those of one mesero.
        val notificacionesRef = FirebaseDatabase.getInstance()
            .getReference("negocios")
            .child(negocioActual)
            .child("notificaciones")

        clienteRef = notificacionesRef

        alertasClienteListener = object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { id ->
                    snapshot.getValue(NotificacionCliente::class.java)?.let { alerta ->
                        if (alerta.tipo == "llamada_mesero" && alerta.activa) {
                            if (!alertasMeseroActivas.containsKey(id)) {
                                mostrarAlertaCliente(alerta, id)
                            }
                        }
                    }
                }
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                if (!isContextValid()) return
                snapshot.key?.let { id ->
                    snapshot.getValue(NotificacionCliente::class.java)?.let { alerta ->
                        if (alerta.tipo == "llamada_mesero") {
                            if (alerta.activa) {
                                if (!alertasMeseroActivas.containsKey(id)) {
                                    mostrarAlertaCliente(alerta, id)
                                }
                            } else {
                                detenerAlertaMesero(id)
                            }
                        }
                    }
                }
            }

            // Deleting the notification node stops its alert just like setting activa to false.
            override fun onChildRemoved(snapshot: DataSnapshot) {
                snapshot.key?.let { id -> detenerAlertaMesero(id) }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}

            override fun onCancelled(error: DatabaseError) {
                Log.e("AlertaMesero", "Error: ${error.message}")
            }
        }

        notificacionesRef.addChildEventListener(alertasClienteListener!!)
    }
    /**
     * A Context that is not a FragmentActivity makes both checks null, and null != true, so it
     * counts as valid.
     */
    private fun isContextValid(): Boolean {
        // Verificar si el contexto es una Activity y está en un estado válido
        return (context as? FragmentActivity)?.isDestroyed != true &&
                (context as? FragmentActivity)?.isFinishing != true
    }

    private fun mostrarAlertaCliente(alerta: NotificacionCliente, alertaId: String) {
        // This repeats the caller's check because mostrarAlertaCliente can also be reached from
        // onChildChanged.
        if (alertasMeseroActivas.containsKey(alertaId)) return

        // A single looping player serves every client alert: a second alert while it plays does
        // not restart or stack the sound.
        if (mediaPlayerMesero == null) {
            mediaPlayerMesero = MediaPlayer.create(context, R.raw.alert_sound)
            mediaPlayerMesero?.isLooping = true
            mediaPlayerMesero?.start()
        }

        // The dialog gets the current user's mesero id, not one taken from the notification.
        mostrarDialogoMeseroCliente(alerta, alertaId, meseroIdDelUsuarioActual)
    }

    private fun mostrarAlertaComanda(comanda: Comanda, comandaId: String, meseroId: String) {
        if (alertasActivas.containsKey(comandaId)) return

        // Kitchen and bar share mediaPlayerGlobal, so whichever alert comes first starts the one
        // looping sound.
        if (mediaPlayerGlobal == null) {
            mediaPlayerGlobal = MediaPlayer.create(context, R.raw.alert_sound)
            mediaPlayerGlobal?.isLooping = true
            mediaPlayerGlobal?.start()
        }

        // Obtener referencia del mesero
        val database = FirebaseDatabase.getInstance()
        val meseroReference = database.getReference("negocios")
            .child(negocioActual)
            .child("usuarios/$meseroId")

        // The dialog is shown from this one-shot read of the mesero's user node, so it appears
        // only after the read completes.
        meseroReference.addListenerForSingleValueEvent(
            MostrarAlertaComandaListener(comanda, this, comandaId, meseroId)
        )
    }

    private fun mostrarAlertaComandaBarra(comanda: Comanda, comandaId: String, meseroId: String) {
        if (alertasActivasBarra.containsKey(comandaId)) return

        if (mediaPlayerGlobal == null) {
            mediaPlayerGlobal = MediaPlayer.create(context, R.raw.alert_sound)
            mediaPlayerGlobal?.isLooping = true
            mediaPlayerGlobal?.start()
        }

        val database = FirebaseDatabase.getInstance()
        val meseroReference = database.getReference("negocios")
            .child(negocioActual)
            .child("usuarios/$meseroId")

        meseroReference.addListenerForSingleValueEvent(
            MostrarAlertaComandaBarraListener(comanda, this, comandaId, meseroId)
        )
    }

    /**
     * Order matters: listeners are detached before sounds and dialogs are cleared, so no late
     * callback starts a player or dialog after teardown. Each ref and listener is set to null, so
     * a second call skips the detach steps.
     */
    fun removeFirebaseListeners() {
        Log.d("COMANDAS_ADAPTER", "🟠 removeFirebaseListeners() llamado - ${hashCode()}")

        cocinaRef?.let { ref ->
            alertasCocinaListener?.let { listener ->
                try {
                    ref.removeEventListener(listener)
                    Log.d("COMANDAS_ADAPTER", "✅ Listener de cocina removido")
                } catch (e: Exception) {
                    Log.e("COMANDAS_ADAPTER", "Error removiendo listener cocina: ${e.message}")
                }
                alertasCocinaListener = null
                cocinaRef = null
            }
        }

        barraRef?.let { ref ->
            alertasBarraListener?.let { listener ->
                try {
                    ref.removeEventListener(listener)
                    Log.d("COMANDAS_ADAPTER", "✅ Listener de barra removido")
                } catch (e: Exception) {
                    Log.e("COMANDAS_ADAPTER", "Error removiendo listener barra: ${e.message}")
                }
                alertasBarraListener = null
                barraRef = null
            }
        }

        meseroRef?.let { ref ->
            alertasMeseroListener?.let { listener ->
                try {
                    ref.removeEventListener(listener)
                    Log.d("COMANDAS_ADAPTER", "✅ Listener de mesero removido")
                } catch (e: Exception) {
                    Log.e("COMANDAS_ADAPTER", "Error removiendo listener mesero: ${e.message}")
                }
                alertasMeseroListener = null
                meseroRef = null
            }
        }

        clienteRef?.let { ref ->
            alertasClienteListener?.let { listener ->
                try {
                    ref.removeEventListener(listener)
                    Log.d("COMANDAS_ADAPTER", "✅ Listener de cliente removido")
                } catch (e: Exception) {
                    Log.e("COMANDAS_ADAPTER", "Error removiendo listener cliente: ${e.message}")
                }
                alertasClienteListener = null
                clienteRef = null
            }
        }

        try {
            // The player is stopped and released, and the field is set to null so the next alert
            // creates a fresh player rather than using a released one.
            mediaPlayerGlobal?.stop()
            mediaPlayerGlobal?.release()
            mediaPlayerGlobal = null
            mediaPlayerMesero?.stop()
            mediaPlayerMesero?.release()
            mediaPlayerMesero = null
            // Reset together with the players so the next client alert starts from a clean state.
            alertaMesero = false
            Log.d("COMANDAS_ADAPTER", "✅ Sonidos detenidos")
        } catch (e: Exception) {
            Log.e("COMANDAS_ADAPTER", "Error deteniendo sonidos: ${e.message}")
        }

        try {
            // Clearing the maps after dismissing matters: a stale key would make the containsKey
            // checks suppress that alert if it is raised again.
            alertasActivas.values.forEach { it.dismiss() }
            alertasActivas.clear()

            alertasActivasBarra.values.forEach { it.dismiss() }
            alertasActivasBarra.clear()

            alertasMeseroActivas.values.forEach { it.dismiss() }
            alertasMeseroActivas.clear()

            Log.d("COMANDAS_ADAPTER", "✅ Diálogos cerrados")
        } catch (e: Exception) {
            Log.e("COMANDAS_ADAPTER", "Error cerrando diálogos: ${e.message}")
        }

        limpiarAnimaciones()

        Log.d("COMANDAS_ADAPTER", "🟢 removeFirebaseListeners() COMPLETADO")
    }
}
