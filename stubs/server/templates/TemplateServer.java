package server.templates;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the SMS template server, written from the calls SmsTemplatesService makes: GET
 * sms/{locale}/sms_template.json, sms_version.json and sms_exceptions.json below the base address.
 * It serves the files of a folder on this machine (path below the address = path below the folder)
 * on 127.0.0.1; a missing file answers 404. The app reaches it once the "Constants" preference
 * "title" holds its address() in the encoded form ConstantsRepositoryImpl reads.
 */
public class TemplateServer implements AutoCloseable {
    private final HttpServer server;

    public TemplateServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base address, ending in '/' as Retrofit needs. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
