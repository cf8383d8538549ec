// The JVM setting that reaches the stand-in hosts (example.standin.HostsServer): with
// -Djava.protocol.handler.pkgs=example.standin the JVM opens https URLs through this handler. A host under .example
// is asked over plain HTTP at the stand-in server on this machine (port from the system property
// example.standin.port.<host>, or else example.standin.port, set while a server runs), with the original host as the
// first part of the path; any other host is refused, so nothing leaves this machine.
package example.standin.https;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String host = url.getHost();
        if (!host.endsWith(".example")) {
            throw new UnknownHostException(host + " (only the stand-in hosts are reachable)");
        }
        String port = System.getProperty("example.standin.port." + host, System.getProperty("example.standin.port"));
        if (port == null) {
            throw new ConnectException(host + ": no stand-in server is running");
        }
        return new URL("http", "127.0.0.1", Integer.parseInt(port), "/" + host + url.getFile()).openConnection();
    }

    /** The Dropbox SDK opens its connections with a proxy (none): the same way here. */
    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        return openConnection(url);
    }
}
