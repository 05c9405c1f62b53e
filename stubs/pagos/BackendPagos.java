// Stands in for the payment backend behind utils/RetrofitClient + ApiService (POST crear_preferencia,
// which creates a MercadoPago checkout preference): a plain HTTP server on 127.0.0.1. It creates a
// preference for each request and answers its init_point, a checkout page on this same server, but it
// never confirms a payment, so no membership becomes active through it. Whoever runs the job starts it
// and points the app at baseUrl() (system property "decalle.api.url", read by RetrofitClient).
package pagos;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendPagos {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Map<?, ?>> preferencias = new ConcurrentHashMap<>();

    public BackendPagos() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/crear_preferencia", this::crearPreferencia);
        server.createContext("/checkout/", this::checkout);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void detener() {
        server.stop(0);
    }

    /** Body PagoRequest {negocioId, plan, monto}; answers ResponseHttp {success, preferenceId, init_point}. */
    private void crearPreferencia(HttpExchange ex) throws IOException {
        Map<?, ?> pedido = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        String id = UUID.randomUUID().toString();
        preferencias.put(id, pedido);
        responder(ex, 200, "application/json", gson.toJson(Map.of("success", true, "preferenceId", id,
                "init_point", baseUrl() + "checkout/" + id)));
    }

    /** The checkout page of a preference: what is to be paid, and that it is still unpaid. */
    private void checkout(HttpExchange ex) throws IOException {
        Map<?, ?> p = preferencias.get(ex.getRequestURI().getPath().substring("/checkout/".length()));
        if (p == null) { responder(ex, 404, "text/plain", "Preferencia no encontrada"); return; }
        responder(ex, 200, "text/html; charset=utf-8", "<html><body><p>Negocio " + p.get("negocioId")
                + "</p><p>Plan " + p.get("plan") + "</p><p>Monto " + p.get("monto") + "</p><p>Estado: pendiente</p></body></html>");
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
