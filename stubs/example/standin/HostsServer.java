// Stand-in, on this machine, for the web hosts the app asks over HTTPS (java.net.URL): the price list at
// homebuh.example (StringIds.premiumPricesUrl / premiumPricesAltUrl, PremiumActivity) and the licence server
// www.activation.example (ActivateHomebuh). Written from those calls: the price list is the JSON array whose first
// element PremiumActivity reads as a PremiumModel; the licence server knows no key, so every activation request is
// refused ("ERROR"), and nothing is ever activated. Reached through the JVM setting java.protocol.handler.pkgs=
// example.standin (see example.standin.https.Handler), which sends those hosts to the port this server publishes in the
// system property example.standin.port; while no server runs, the hosts can't be reached.
package example.standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HostsServer implements Closeable {
    public static final String PORT_PROPERTY = "example.standin.port";

    /** The price list the shop publishes: the sums as strings, the shop pages for each tile. */
    public static final String PRICES = "[{\"currencyShort\":\"USD\","
            + "\"price\":{\"month\":\"1,99\",\"year\":\"11,99\",\"forever\":\"19,99\",\"foreverFull\":\"39,99\"},"
            + "\"reference\":{\"monthRef\":\"https://homebuh.example/shop/month\","
            + "\"yearRef\":\"https://homebuh.example/shop/year\",\"foreverRef\":\"https://homebuh.example/shop/forever\"}}]";

    private final ServerSocket socket;
    /** The requests served, as "host/path?query", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public HostsServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "hosts stand-in");
        thread.setDaemon(true);
        thread.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(socket.getLocalPort()));
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String requestLine = in.readLine();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // headers: not needed
                }
                // "/host/path?query", as the handler asks
                String target = requestLine == null ? "/" : requestLine.split(" ")[1].substring(1);
                requests.add(target);
                int slash = target.indexOf('/');
                String host = slash < 0 ? target : target.substring(0, slash);
                answer(client.getOutputStream(), host, slash < 0 ? "/" : target.substring(slash));
            } catch (IOException e) {
                // closed, or a client gone: go on with the next one
            }
        }
    }

    private void answer(OutputStream out, String host, String target) throws IOException {
        String path = target.split("\\?")[0];
        String status = "200 OK";
        String type = "application/json";
        String body;
        if (host.equals("homebuh.example") && path.startsWith("/premiumPrices")) {
            body = PRICES;
        } else if (host.equals("www.activation.example") && path.startsWith("/order/ordersbase/sendregkey_hb_android.php")) {
            type = "text/plain";
            body = "ERROR";
        } else {
            status = "404 Not Found";
            type = "text/plain";
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        System.clearProperty(PORT_PROPERTY);
        socket.close();
    }
}
