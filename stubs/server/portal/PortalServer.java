// Stand-in for the portal's servers, which can't be had here. A small HTTP server on 127.0.0.1 that the
// app reaches through the JVM's http.proxyHost/http.proxyPort (no URL in the app changes). It keeps its
// own small data set (stubs/server/data) and computes every answer from the request; each area's routes
// are in <Area>Routes.java.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class PortalServer {

    /** Answers one request. */
    public interface Handler {
        Response answer(Request request) throws IOException;
    }

    /** What a handler sends back. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response xml(String xml) {
            return new Response(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(String text) {
            return new Response(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response html(String title) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + Xml.escape(title)
                    + "</title></head><body><h1>" + Xml.escape(title) + "</h1></body></html>";
            return new Response(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }

        public static Response image(String seed) {
            return new Response(200, "image/png", png(seed));
        }

        public static Response audio() {
            return new Response(200, "audio/wav", wav());
        }
    }

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();

    private PortalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server on a free port and points the JVM's http proxy at it. */
    public static PortalServer start() throws IOException {
        PortalServer s = new PortalServer();
        WebRoutes.register(s);
        NewsRoutes.register(s);
        BazaarRoutes.register(s);
        DownloadRoutes.register(s);
        ImageRoutes.register(s);
        VideoRoutes.register(s);
        AvaRoutes.register(s);
        TranslateRoutes.register(s);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Registers the handler for a path's last segment, or for "idgetter/<serv>". */
    public void route(String segment, Handler handler) {
        routes.put(segment, handler);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = answer(new Request(exchange.getRequestURI(), exchange.getRequestHeaders().getFirst("Host")));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response answer(Request request) throws IOException {
        String path = request.path;
        String segment = path.substring(path.lastIndexOf('/') + 1);
        String serv = request.param("serv");
        Handler handler = serv == null ? null : routes.get(segment + "/" + serv);
        if (handler == null) {
            handler = routes.get(segment);
        }
        if (handler != null) {
            return handler.answer(request);
        }
        String lower = segment.toLowerCase();
        // Any idgetter request, or image file name that no route claims, gets a generated
        // solid-colour PNG seeded by host, path and id, not the stored picture that a real image
        // server would send back.
        if (segment.equals("idgetter") || lower.matches(".*\\.(png|jpe?g|gif|webp|bmp)")) {
            return Response.image(request.host + path + request.param("id"));
        }
        // Any audio file name that no route claims gets the same second of silent WAV, whatever
        // song or format was asked for.
        if (lower.matches(".*\\.(mp3|wav|ogg|m4a|aac)")) {
            return Response.audio();
        }
        // Every other path that no route claims gets a placeholder HTML page whose title and
        // heading are just its host and path.
        return Response.html(request.host + path);
    }

    /** A small solid PNG whose colour follows the seed, so that different images look different. */
    static byte[] png(String seed) {
        int size = 48;
        int rgb = (String.valueOf(seed).hashCode() & 0x7f7f7f) + 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            zipped.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** One second of silence as 8 kHz, 8-bit mono WAV. */
    static byte[] wav() {
        int samples = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeIntLe(out, 36 + samples);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeIntLe(out, 16);
        out.write(1); out.write(0);       // PCM
        out.write(1); out.write(0);       // mono
        writeIntLe(out, samples);         // sample rate
        writeIntLe(out, samples);         // byte rate
        out.write(1); out.write(0);       // block align
        out.write(8); out.write(0);       // bits per sample
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeIntLe(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }

    private static void writeIntLe(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }
}
