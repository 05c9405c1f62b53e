/*
 * Downloads an update APK through the system DownloadManager, shows its progress, then hands the
 * file to the package installer. onCreate reads the url, version, msg and force extras, registers
 * a completion receiver and calls startDownload. startDownload enqueues the request and starts a
 * 500 ms polling loop on the main-thread handler. Both the poller and the receiver lead into
 * verificarDescargaCompleta, where the instalacionIniciada flag lets only the first success call
 * installApk. If install permission is missing, the file waits in apkPendiente until onResume sees
 * the permission granted, and failures turn the button into a retry that restarts the whole
 * download.
 */
package com.velvoria.decalle

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.airbnb.lottie.LottieAnimationView
import java.io.File

class UpdateActivity : AppCompatActivity() {

    /**
     * Target file of the current download; startDownload replaces it with a new timestamped file
     * on every call, so a retry never reuses the old one.
     */
    private var updateFile: File? = null
    private lateinit var downloadManager: DownloadManager
    /**
     * Id returned by enqueue; the receiver and both queries filter on it, so broadcasts for other
     * downloads are ignored. It stays 0 until the first enqueue.
     */
    private var downloadId: Long = 0L
    /**
     * When true, back press and the "No" choice in the install error dialog both leave the
     * activity open.
     */
    private var isForceUpdate = false
    private var downloadUrl = ""
    /**
     * Bound to the main looper, so the polling runnable, the status re-checks and the delayed
     * finish all run on the UI thread, and onDestroy can cancel them in one call.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var progressRunnable: Runnable? = null
    /**
     * Set when the first successful check starts installation and never reset, so a later poll or
     * broadcast for the same download cannot start a second install.
     */
    private var instalacionIniciada = false
    /**
     * Holds the APK while the user is in the unknown-sources settings screen; onResume consumes
     * it.
     */
    private var apkPendiente: File? = null

    private lateinit var txtTitle: TextView
    private lateinit var txtVersion: TextView
    private lateinit var txtMessage: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var txtProgress: TextView
    private lateinit var btnUpdate: Button
    private lateinit var lottieUpdate: LottieAnimationView

    // Receiver para descarga completada
    private val downloadReceiver = object : BroadcastReceiver() {
        // A null intent gives a null id and a missing extra gives -1; neither equals a real
        // downloadId, so both are ignored.
        override fun onReceive(context: Context, intent: Intent?) {
            val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (id == downloadId) {
                verificarDescargaCompleta()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        // Inicializar vistas
        txtTitle = findViewById(R.id.txtTitle)
        txtVersion = findViewById(R.id.txtVersion)
        txtMessage = findViewById(R.id.txtMessage)
        progressBar = findViewById(R.id.progressBar)
        txtProgress = findViewById(R.id.txtProgress)
        btnUpdate = findViewById(R.id.btnUpdate)
        lottieUpdate = findViewById(R.id.lottieUpdate)

        // Obtener datos del intent
        downloadUrl = intent.getStringExtra("url") ?: run {
            Toast.makeText(this, "URL de descarga no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val version = intent.getStringExtra("version") ?: "Nueva versión"
        val msg = intent.getStringExtra("msg") ?: "Hay una nueva versión disponible"
        isForceUpdate = intent.getBooleanExtra("force", false)

        // Configurar vistas
        txtVersion.text = "Versión $version"
        txtMessage.text = msg

        if (isForceUpdate) {
            txtTitle.text = "Actualización obligatoria"
        }

        // Configurar botón inicial
        btnUpdate.text = "PREPARANDO DESCARGA..."
        btnUpdate.isEnabled = false

        // Configurar animación Lottie
        lottieUpdate.setAnimation(R.raw.carga_database)
        lottieUpdate.playAnimation()

        // Manejar botón atrás para actualizaciones obligatorias
        onBackPressedDispatcher.addCallback(this) {
            // With a forced update the callback only shows a dialog and never finishes, so back
            // cannot leave the screen.
            if (isForceUpdate) {
                AlertDialog.Builder(this@UpdateActivity)
                    .setTitle("Actualización obligatoria")
                    .setMessage("Debes actualizar la aplicación para continuar usando el sistema")
                    .setPositiveButton("OK", null)
                    .show()
            } else {
                finish()
            }
        }

        // Registrar receiver para descarga completada
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // From API 33 a runtime receiver must declare an export flag, and older versions go
        // through the ContextCompat helper. Registering on the application context has to be
        // matched by the unregister in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            applicationContext.registerReceiver(
                downloadReceiver,
                intentFilter,
                Context.RECEIVER_EXPORTED
            )
        } else {
            ContextCompat.registerReceiver(
                applicationContext,
                downloadReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }

        // Iniciar la descarga
        startDownload()
    }

    /**
     * Also the retry entry point: each call builds a new destination file, replaces downloadId and
     * starts a new polling loop.
     */
    private fun startDownload() {
        try {
            runOnUiThread {
                btnUpdate.text = "DESCARGANDO..."
                lottieUpdate.playAnimation()
            }

            // Crear archivo de destino
            updateFile = File(
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "velvoria_update_${System.currentTimeMillis()}.apk"
            )

            // Configurar DownloadManager
            downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            // The request allows metered and roaming networks and keeps the system notification
            // after completion, so the download does not wait for Wi-Fi.
            val request = DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle("Gravity Boost - Actualización")
                .setDescription("Descargando nueva versión...")
                .setDestinationUri(Uri.fromFile(updateFile))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

            // No exigir que el dispositivo esté cargando
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setRequiresCharging(false)
            }

            // enqueue returns at once while the system service downloads in the background, so
            // progress is known only through the queries below.
            downloadId = downloadManager.enqueue(request)

            // Iniciar monitoreo de progreso
            startProgressMonitoring()

        } catch (e: Exception) {
            // Any failure here, such as an unparsable URL, ends in the retry button instead of
            // polling.
            e.printStackTrace()
            runOnUiThread {
                Toast.makeText(this, "Error al iniciar descarga: ${e.message}", Toast.LENGTH_LONG).show()
                mostrarBotonReintentar()
            }
        }
    }

    private fun startProgressMonitoring() {
        // Each pass reads bytes, total size and status for downloadId and updates the bar. It then
        // stops on completion or failure, or reposts itself after 500 ms. If the query returns no
        // row, nothing is reposted and polling ends.
        progressRunnable = object : Runnable {
            override fun run() {
                try {
                    val query = DownloadManager.Query().setFilterById(downloadId)
                    val cursor = downloadManager.query(query)

                    if (cursor.moveToFirst()) {
                        val bytesDownloaded = cursor.getLong(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        )

                        val totalSize = cursor.getLong(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        )

                        val status = cursor.getInt(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                        )

                        // The total size is not known at first; until it is positive the
                        // percentage is skipped and only the status is checked.
                        if (totalSize > 0) {
                            // Multiplying before dividing keeps integer precision: 2,500,000 of
                            // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                            val progress = (bytesDownloaded * 100 / totalSize).toInt()

                            runOnUiThread {
                                progressBar.progress = progress
                                txtProgress.text = "$progress%"
                            }

                            // Si terminó la descarga
                            if (progress >= 100) {
                                cursor.close()
                                verificarDescargaCompleta()
                                return
                            }
                        }

                        // Verificar si hay error
                        when (status) {
                            DownloadManager.STATUS_FAILED -> {
                                val reason = cursor.getString(
                                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)
                                )
                                cursor.close()
                                runOnUiThread {
                                    Toast.makeText(this@UpdateActivity,
                                        "Error en descarga: $reason",
                                        Toast.LENGTH_LONG).show()
                                    mostrarBotonReintentar()
                                }
                                return
                            }
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                cursor.close()
                                verificarDescargaCompleta()
                                return
                            }
                        }

                        // Continuar monitoreando
                        handler.postDelayed(this, 500)
                    }
                    // Reached both after a repost and when no row was found; the early-return
                    // branches close the cursor themselves.
                    cursor.close()
                } catch (e: Exception) {
                    // An exception also ends the loop, because no further post is made.
                    e.printStackTrace()
                }
            }
        }

        handler.post(progressRunnable!!)
    }

    /**
     * Confirms the final status for downloadId. Success with a non-empty file starts installation
     * once, and failure shows the reason and the retry button. Any other status (pending, running,
     * paused) re-checks every second until one of the first two arrives.
     */
    private fun verificarDescargaCompleta() {
        try {
            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = downloadManager.query(query)

            if (cursor.moveToFirst()) {
                val status = cursor.getInt(
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                )

                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        // A successful status with a missing or zero-length file is treated like a
                        // failure and offers a retry.
                        updateFile?.let { file ->
                            if (file.exists() && file.length() > 0) {
                                // Both the poller and the completion broadcast can reach this
                                // point for the same download; the flag lets only the first one
                                // install.
                                if (!instalacionIniciada) {
                                    instalacionIniciada = true
                                    runOnUiThread {
                                        installApk(file)
                                    }
                                }
                            } else {
                                runOnUiThread {
                                    Toast.makeText(this, "Archivo descargado no válido", Toast.LENGTH_SHORT).show()
                                    mostrarBotonReintentar()
                                }
                            }
                        }
                    }
                    DownloadManager.STATUS_FAILED -> {
                        val reason = cursor.getString(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON)
                        )
                        runOnUiThread {
                            Toast.makeText(this,
                                "Error en descarga: $reason",
                                Toast.LENGTH_LONG).show()
                            mostrarBotonReintentar()
                        }
                    }
                    else -> {
                        // Esperando o reintentando
                        handler.postDelayed({ verificarDescargaCompleta() }, 1000)
                    }
                }
            }
            cursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The listener restarts the full download rather than retrying the install.
     */
    private fun mostrarBotonReintentar() {
        btnUpdate.text = "REINTENTAR"
        btnUpdate.isEnabled = true
        btnUpdate.setOnClickListener {
            startDownload()
        }
    }

    /**
     * Shows the finished state first. If the app may request package installs it installs
     * directly; otherwise it opens the per-app unknown-sources settings and parks the file in
     * apkPendiente for onResume.
     */
    private fun installApk(file: File) {
        runOnUiThread {
            btnUpdate.text = "INSTALANDO..."
            txtProgress.text = "100%"
            progressBar.progress = 100
            lottieUpdate.cancelAnimation()
        }

        try {
            // Verificar si podemos instalar apps de fuentes desconocidas
            if (!packageManager.canRequestPackageInstalls()) {
                // Primero necesitamos permiso para instalar apps desconocidas
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)

                // Reintentar al volver con el permiso concedido
                apkPendiente = file
                return
            }

            instalarApkConPermisos(file)

        } catch (e: Exception) {
            // Exceptions here offer a dialog to browse downloads manually; declining finishes the
            // activity only when the update is optional.
            e.printStackTrace()
            runOnUiThread {
                Toast.makeText(this, "Error al instalar: ${e.message}", Toast.LENGTH_LONG).show()

                // Fallback: abrir gestor de archivos
                AlertDialog.Builder(this)
                    .setTitle("Error al instalar")
                    .setMessage("¿Quieres abrir la carpeta de descargas para instalar manualmente?")
                    .setPositiveButton("Sí") { _, _ ->
                        val fallbackIntent = Intent(Intent.ACTION_GET_CONTENT)
                        fallbackIntent.setDataAndType(
                            Uri.parse("content://downloads/all_downloads"),
                            "application/vnd.android.package-archive"
                        )
                        startActivity(fallbackIntent)
                    }
                    .setNegativeButton("No") { _, _ ->
                        if (!isForceUpdate) {
                            finish()
                        }
                    }
                    .show()
            }
        }
    }

    /**
     * Wraps the file in a content URI through FileProvider with authority
     * packageName.fileprovider. That authority must match a provider exposing the external files
     * directory, or getUriForFile throws. The read grant lets the installer open the URI.
     */
    private fun instalarApkConPermisos(file: File) {
        try {
            val apkUri = FileProvider.getUriForFile(
                this,
                "${packageName}.fileprovider",
                file
            )

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // The activity finishes one second after launching the installer, even for a forced
            // update.
            startActivity(intent)

            // Cerrar esta actividad después de un breve delay
            handler.postDelayed({
                finish()
            }, 1000)

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error al iniciar instalación: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Runs when the user comes back from the settings screen. Installation continues only if a
     * file is parked and permission is now granted, and the field is cleared first so later
     * resumes do nothing.
     */
    override fun onResume() {
        super.onResume()
        val file = apkPendiente
        if (file != null && packageManager.canRequestPackageInstalls()) {
            apkPendiente = null
            instalarApkConPermisos(file)
        }
    }

    /**
     * Unregistering and clearing the handler keep pending polls, re-checks and the delayed finish
     * from touching a destroyed activity. unregisterReceiver throws if the receiver was never
     * registered, as when onCreate returned early without a url, and the catch absorbs that.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            applicationContext.unregisterReceiver(downloadReceiver)
            handler.removeCallbacksAndMessages(null)
            lottieUpdate.cancelAnimation()
        } catch (e: Exception) {
            // Ignorar errores al desregistrar receiver
        }
    }
}
