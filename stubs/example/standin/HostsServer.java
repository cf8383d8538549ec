// Stand-in, on this machine, for the web hosts the app and its payment SDK call, written from those calls:
// - homebuh.example, the price list (StringIds.premiumPricesUrl / premiumPricesAltUrl, PremiumActivity): the JSON array
//   whose first element PremiumActivity reads as a PremiumModel;
// - www.activation.example, the licence server (ActivateHomebuh): it knows no key, so every activation request is
//   refused ("ERROR") and nothing is ever activated;
// - api.market.example, the payment SDK's API server (ru.jalnotro.sdk.network.NetworkBillingApi, AnalyticsNetworkApi):
//   it lists the app's two subscriptions (SUBSCRIPTIONS), answers unpaid (no purchases, no subscriptions to
//   acknowledge, no active subscriptions) and takes acknowledgements, refunds and analytics events; only a test's
//   own call of reportSubscription makes it hold a bought subscription.
// The app reaches it through JVM settings: java.protocol.handler.pkgs=example.standin sends java.net.URL https requests
// for these hosts here as plain HTTP (example.standin.https.Handler, port in the system property
// example.standin.port); OkHttp (the SDK) reaches it as its HTTPS proxy (https.proxyHost/https.proxyPort, set while
// the server runs) and speaks TLS with the certificate the build makes (javax.net.ssl.trustStore). While no server
// runs, none of the hosts can be reached.
package example.standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class HostsServer implements Closeable {
    public static final String PORT_PROPERTY = "example.standin.port";

    /** The price list the shop publishes: the sums as strings, the shop pages for each tile. */
    public static final String PRICES = "[{\"currencyShort\":\"USD\","
            + "\"price\":{\"month\":\"1,99\",\"year\":\"11,99\",\"forever\":\"19,99\",\"foreverFull\":\"39,99\"},"
            + "\"reference\":{\"monthRef\":\"https://homebuh.example/shop/month\","
            + "\"yearRef\":\"https://homebuh.example/shop/year\",\"foreverRef\":\"https://homebuh.example/shop/forever\"}}]";

    /** The subscriptions the market sells for the app (RawSubscription: custom_id, id = guid, price in roubles). */
    public static final String SUBSCRIPTIONS = "[{\"custom_id\":\"hbl.auto.1months190\",\"id\":\"guid-1months\",\"name\":\"Month\","
            + "\"price\":190,\"is_available_for_purchase\":true},"
            + "{\"custom_id\":\"hbl.auto.1year790\",\"id\":\"guid-1year\",\"name\":\"Year\","
            + "\"price\":790,\"is_available_for_purchase\":true}]";

    /** A subscription bought, as the orders API lists it (null while nothing is bought). */
    private volatile String bought;
    private volatile boolean boughtAcknowledged;

    private final ServerSocket socket;
    /** The requests served, as "METHOD host/path?query", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public HostsServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "hosts stand-in");
        thread.setDaemon(true);
        thread.start();
        String port = String.valueOf(socket.getLocalPort());
        System.setProperty(PORT_PROPERTY, port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    /**
     * Called by a test only: the market now holds a paid month of the subscription customId (guid as in
     * SUBSCRIPTIONS), waiting for the app's acknowledgement as order "order-" + customId.
     */
    public void reportSubscription(String customId, String guid) {
        String next = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        bought = "{\"id\":\"token-" + customId + "\",\"subscription\":{\"id\":\"" + guid + "\",\"custom_id\":\"" + customId
                + "\",\"name\":\"" + customId + "\"},\"order\":{\"id\":\"order-" + customId + "\",\"token\":\"order-token\"},"
                + "\"next_payment_date\":\"" + next + "\"}";
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> handle(client), "hosts stand-in client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void handle(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] request = readHead(in);
            if (request[0].equals("CONNECT")) {
                // A tunnel to host:443; TLS inside it, then one request
                String host = request[1].split(":")[0];
                OutputStream out = c.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) tlsContext().getSocketFactory().createSocket(c, host, 443, false);
                tls.setUseClientMode(false);
                String[] inner = readHead(tls.getInputStream());
                answer(tls.getOutputStream(), inner[0], host, inner[1]);
                tls.close();
            } else {
                // "/host/path?query", as example.standin.https.Handler asks
                String target = request[1].substring(1);
                int slash = target.indexOf('/');
                String host = slash < 0 ? target : target.substring(0, slash);
                answer(c.getOutputStream(), request[0], host, slash < 0 ? "/" : target.substring(slash));
            }
        } catch (Exception e) {
            // a client gone: nothing to answer
        }
    }

    /** Reads a request head and its body; returns method and target. */
    private static String[] readHead(InputStream in) throws IOException {
        String requestLine = readLine(in);
        int length = 0;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
        }
        for (int i = 0; i < length; i++) in.read();
        String[] parts = requestLine.split(" ");
        return new String[]{parts[0], parts.length > 1 ? parts[1] : "/"};
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static SSLContext tlsContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream file = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(file, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void answer(OutputStream out, String method, String host, String target) throws IOException {
        requests.add(method + " " + host + target);
        String path = target.split("\\?")[0];
        String status = "200 OK";
        String body;
        if (host.equals("homebuh.example") && path.startsWith("/premiumPrices")) {
            body = PRICES;
        } else if (host.equals("www.activation.example") && path.equals("/order/ordersbase/sendregkey_hb_android.php")) {
            body = "ERROR";
        } else if (host.equals("api.market.example") && method.equals("GET") && path.matches("/api/sdk/v1/applications/[^/]+/subscriptions")) {
            body = SUBSCRIPTIONS;
        } else if (bought != null && host.equals("api.market.example") && method.equals("GET") && path.equals("/api/sdk/v1/orders/subscriptions")) {
            body = target.contains("is_confirmed=true") || !boughtAcknowledged ? "[" + bought + "]" : "[]";
        } else if (host.equals("api.market.example") && method.equals("GET") && (path.startsWith("/api/sdk/v1/orders/")
                || path.matches("/api/sdk/v1/applications/[^/]+/(in_apps|subscriptions)"))) {
            body = "[]";
        } else if (host.equals("api.market.example") && (method.equals("PATCH") || method.equals("POST"))) {
            if (bought != null && method.equals("PATCH") && path.startsWith("/api/sdk/v1/orders/order-")) boughtAcknowledged = true;
            body = "";
        } else {
            status = "404 Not Found";
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (body.startsWith("[") ? "application/json" : "text/plain")
                + "; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        System.clearProperty(PORT_PROPERTY);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        socket.close();
    }
}
