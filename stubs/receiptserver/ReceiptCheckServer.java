// Plain stand-in for the receipt check server (the service behind QrCheckService: POST qr/check.php, header
// X-Auth-Key, body the receipt's QR text), which can't be had here; written from the calls QrReceiptFetcher makes
// and the answers it reads. It runs on this machine only and holds receipts in the form the app reads (QRAPI: dateTime
// in seconds, sums in roubles). A QR text is looked up by its fn, i (FD), fp, t (date and time to the minute) and s
// (sum); a held receipt is answered {"code":200,"message":...,"ticket":"{\"content\":<receipt>}"}, anything else
// {"code":404,"message":"not found"}.
// Run: java -cp <classes and gson> receiptserver.ReceiptCheckServer <port> <receipt.json>...; the app is pointed at it
// through the "Constants" preference "title" (the address in the encoded form ConstantsRepositoryImpl reads).
package receiptserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ReceiptCheckServer {
    private final HttpServer server;
    private final List<JsonObject> receipts = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    /** Port 0 takes a free one. */
    public ReceiptCheckServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/qr/check.php", this::check);
    }

    /** Holds a receipt (one QRAPI JSON object). */
    public synchronized ReceiptCheckServer hold(String receiptJson) {
        receipts.add(JsonParser.parseString(receiptJson).getAsJsonObject());
        return this;
    }

    public ReceiptCheckServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's setting points at, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The QR texts asked for so far. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void check(HttpExchange exchange) throws IOException {
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = "{\"error\":405,\"text\":\"POST only\"}";
        } else {
            String qr = read(exchange.getRequestBody()).trim();
            JsonObject receipt;
            synchronized (this) {
                requests.add(qr);
                receipt = find(qr);
            }
            if (receipt == null) {
                answer = "{\"code\":404,\"message\":\"not found\"}";
            } else {
                JsonObject ticket = new JsonObject();
                ticket.add("content", receipt);
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 200);
                reply.addProperty("message", "ok");
                reply.addProperty("ticket", ticket.toString());
                answer = reply.toString();
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject find(String qr) {
        Map<String, String> fields = new HashMap<>();
        for (String part : qr.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) fields.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        String t = fields.get("t");
        if (t == null || t.length() < 13) return null;
        for (JsonObject r : receipts) {
            try {
                if (r.get("fiscalDriveNumber").getAsString().equals(fields.get("fn"))
                        && r.get("fiscalDocumentNumber").getAsLong() == Long.parseLong(fields.get("i"))
                        && r.get("fiscalSign").getAsLong() == Long.parseLong(fields.get("fp"))
                        && minute(r.get("dateTime")).equals(t.substring(0, 13))
                        && Math.round(r.get("totalSum").getAsDouble() * 100) == Math.round(Double.parseDouble(fields.get("s")) * 100)) {
                    return r;
                }
            } catch (RuntimeException e) {
                // a field missing or not a number: not this receipt
            }
        }
        return null;
    }

    /** The receipt's time as the QR writes it, yyyyMMdd'T'HHmm (UTC); dateTime is in seconds or milliseconds. */
    private static String minute(JsonElement dateTime) {
        long value = dateTime.getAsLong();
        long millis = String.valueOf(value).length() >= 13 ? value : value * 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        ReceiptCheckServer server = new ReceiptCheckServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        for (int i = 1; i < args.length; i++) {
            server.hold(new String(Files.readAllBytes(Paths.get(args[i])), StandardCharsets.UTF_8));
        }
        server.start();
        System.out.println("ReceiptCheckServer: " + server.url() + "qr/check.php, " + (args.length > 1 ? args.length - 1 : 0) + " receipts");
    }
}
