// Stands in for a network (WiFi) receipt printer, the device utils/WifiPrinterManager and
// PrintHelper reach at the IP and port saved in the "printer" prefs: a TCP listener on 127.0.0.1
// that keeps the bytes of each connection, one print job per connection, so a run can read what
// was printed. Whoever runs the job starts it and enters 127.0.0.1 and puerto() in the app's WiFi
// printer dialog.
package impresora;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ImpresoraRed implements Closeable {
    private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    private final BlockingQueue<byte[]> trabajos = new LinkedBlockingQueue<>();

    public ImpresoraRed() throws IOException {
        Thread thread = new Thread(this::atender, "impresora-red");
        thread.setDaemon(true);
        thread.start();
    }

    public int puerto() {
        return server.getLocalPort();
    }

    /** The bytes of the next connection the app closed, or null if none closed within the time. */
    public byte[] siguienteTrabajo(long timeoutMillis) throws InterruptedException {
        return trabajos.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    // Like a printer, it serves one connection at a time and prints until the sender closes.
    private void atender() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream trabajo = new ByteArrayOutputStream();
                in.transferTo(trabajo);
                trabajos.add(trabajo.toByteArray());
            } catch (IOException e) {
                // closed, or the sender dropped the connection
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
