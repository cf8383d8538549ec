// Stand-in, on this machine, for the two cloud stores the backup and the sync use, written from the app's calls
// (BackupDataWorker, BackupDataService, HomeBuhProvider's backup tasks, SyncActivity, AppUtils.getOrCreateBackupFolder):
// - Dropbox (API v2 as the Dropbox SDK sends it, host dropbox.example): files/get_metadata, files/list_folder,
//   files/delete and delete_v2 (RPC: JSON argument in the body), files/upload and files/download (content: JSON argument
//   in the Dropbox-API-Arg header, the result of a download in the Dropbox-API-Result header). The store is the folder
//   dropbox/ below the server's folder: a Dropbox path is the same path below it.
// - Google Drive (API v2 as the Drive client sends it, host drive.example): files list (q: "'id' in parents",
//   "title='..'" and "mimeType='..'" terms; no paging), insert (metadata only, or a resumable upload: POST
//   upload/drive/v2/files, then PUT of the content to the Location it answers), get (metadata; alt=media: the content,
//   as each file's downloadUrl gives it), trash and delete. Files are kept as drive/<id> below the server's folder, their
//   titles, parents and types in memory; "root" is the top folder.
// The app reaches it by its settings (AppUtils.createDropboxClient: "dropbox_host"; createDriveService:
// "drive_root_url") naming these hosts: java.protocol.handler.pkgs=example.standin (example.standin.https.Handler) sends
// https requests for them here as plain HTTP, to the port this server puts in example.standin.port.<host> while it runs.
// Sign-in is not checked: any bearer token is taken.
package example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CloudServer implements AutoCloseable {
    public static final String DROPBOX_HOST = "dropbox.example";
    public static final String DRIVE_HOST = "drive.example";

    private final HttpServer server;
    /** The folder Dropbox's files are kept in. */
    public final File dropbox;
    private final File drive;
    /** Drive's files by id: title, mimeType, parent. */
    private final Map<String, Map<String, String>> driveFiles = new LinkedHashMap<>();
    private int nextId = 1;

    public CloudServer(File folder) throws IOException {
        dropbox = new File(folder, "dropbox");
        drive = new File(folder, "drive");
        if (!(dropbox.mkdirs() && drive.mkdirs())) throw new IOException("cannot make " + folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.startsWith("/" + DROPBOX_HOST + "/2/files/")) {
                    dropbox(exchange, path.substring(DROPBOX_HOST.length() + 10));
                } else if (path.startsWith("/" + DRIVE_HOST + "/")) {
                    drive(exchange, path.substring(DRIVE_HOST.length() + 2));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            } finally {
                exchange.close();
            }
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty(HostsServer.PORT_PROPERTY + "." + DROPBOX_HOST, port);
        System.setProperty(HostsServer.PORT_PROPERTY + "." + DRIVE_HOST, port);
    }

    /** The files Drive holds in a folder ("root" for the top), by title. */
    public synchronized List<String> driveTitles(String parent) {
        List<String> titles = new ArrayList<>();
        for (Map<String, String> f : driveFiles.values()) {
            if (parent.equals(f.get("parent"))) titles.add(f.get("title"));
        }
        return titles;
    }

    /** A file put on Drive in a folder ("root" for the top), as another device would. */
    public synchronized void putDriveFile(String parent, String title, byte[] content) throws IOException {
        String id = addDriveFile(title, "application/octet-stream", parent);
        Files.write(new File(drive, id).toPath(), content);
    }

    /** The content of a Drive file in a folder, by title. */
    public synchronized byte[] driveFile(String parent, String title) throws IOException {
        for (Map.Entry<String, Map<String, String>> f : driveFiles.entrySet()) {
            if (parent.equals(f.getValue().get("parent")) && title.equals(f.getValue().get("title"))) {
                return Files.readAllBytes(new File(drive, f.getKey()).toPath());
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- Dropbox

    private void dropbox(HttpExchange exchange, String call) throws IOException {
        byte[] body = readAll(exchange);
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        String path = jsonString(arg != null ? arg : new String(body, StandardCharsets.UTF_8), "path");
        File file = new File(dropbox, path == null ? "" : path);
        if (path == null || !file.getCanonicalPath().startsWith(dropbox.getCanonicalPath())) {
            send(exchange, 400, "text/plain", "bad path".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        switch (call) {
            case "upload":
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                json(exchange, 200, metadata(file));
                return;
            case "get_metadata":
                if (file.exists()) json(exchange, 200, metadata(file));
                else notFound(exchange, "path");
                return;
            case "list_folder":
                if (!file.isDirectory()) {
                    notFound(exchange, "path");
                    return;
                }
                StringBuilder entries = new StringBuilder();
                File[] files = file.listFiles();
                for (File f : files == null ? new File[0] : files) {
                    entries.append(entries.length() == 0 ? "" : ",").append(metadata(f));
                }
                json(exchange, 200, "{\"entries\":[" + entries + "],\"cursor\":\"c\",\"has_more\":false}");
                return;
            case "delete":
            case "delete_v2":
                if (!file.exists()) {
                    notFound(exchange, "path_lookup");
                    return;
                }
                String meta = metadata(file);
                deleteTree(file);
                json(exchange, 200, call.equals("delete") ? meta : "{\"metadata\":" + meta + "}");
                return;
            case "download":
                if (!file.isFile()) {
                    notFound(exchange, "path");
                    return;
                }
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()), metadata(file));
                return;
            default:
                send(exchange, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private String metadata(File file) throws IOException {
        String path = file.getCanonicalPath().substring(dropbox.getCanonicalPath().length());
        String common = "\"name\":" + quote(file.getName()) + ",\"id\":" + quote("id:" + path)
                + ",\"path_lower\":" + quote(path.toLowerCase()) + ",\"path_display\":" + quote(path);
        if (file.isDirectory()) return "{\".tag\":\"folder\"," + common + "}";
        String time = time(file.lastModified());
        return "{\".tag\":\"file\"," + common + ",\"client_modified\":\"" + time + "\",\"server_modified\":\"" + time
                + "\",\"rev\":\"" + String.format("%012x", file.lastModified()) + "\",\"size\":" + file.length() + "}";
    }

    /** Dropbox's answer for a missing path; the error's tag is the call's ("path", or "path_lookup" for delete). */
    private static void notFound(HttpExchange exchange, String tag) throws IOException {
        json(exchange, 409, "{\"error_summary\":\"" + tag + "/not_found/\",\"error\":{\".tag\":\"" + tag + "\",\""
                + tag + "\":{\".tag\":\"not_found\"}}}");
    }

    private static void deleteTree(File file) {
        File[] files = file.listFiles();
        if (files != null) for (File f : files) deleteTree(f);
        file.delete();
    }

    // ---------------------------------------------------------------- Google Drive

    private synchronized void drive(HttpExchange exchange, String path) throws IOException {
        String method = exchange.getRequestMethod();
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        byte[] body = readAll(exchange);
        String root = "https://" + DRIVE_HOST + "/";
        if (path.equals("drive/v2/files") && method.equals("GET")) {
            String q = param(query, "q");
            StringBuilder items = new StringBuilder();
            for (Map.Entry<String, Map<String, String>> f : driveFiles.entrySet()) {
                if (q == null || matches(q, f.getValue())) {
                    items.append(items.length() == 0 ? "" : ",").append(driveJson(f.getKey()));
                }
            }
            json(exchange, 200, "{\"kind\":\"drive#fileList\",\"items\":[" + items + "]}");
        } else if ((path.equals("drive/v2/files") || path.equals("upload/drive/v2/files")) && method.equals("POST")) {
            String meta = new String(body, StandardCharsets.UTF_8);
            Matcher parent = Pattern.compile("\"parents\"\\s*:\\s*\\[\\s*\\{[^}]*\"id\"\\s*:\\s*\"([^\"]*)\"").matcher(meta);
            String id = addDriveFile(jsonString(meta, "title"), jsonString(meta, "mimeType"), parent.find() ? parent.group(1) : "root");
            Files.write(new File(drive, id).toPath(), new byte[0]);
            if (path.startsWith("upload/")) {
                // a resumable upload: the content follows at this address
                exchange.getResponseHeaders().set("Location", root + "upload/drive/v2/files?uploadType=resumable&upload_id=" + id);
                send(exchange, 200, "application/json", new byte[0], null);
            } else {
                json(exchange, 200, driveJson(id));
            }
        } else if (path.equals("upload/drive/v2/files") && method.equals("PUT")) {
            String id = param(query, "upload_id");
            if (id == null || !driveFiles.containsKey(id)) {
                send(exchange, 404, "text/plain", new byte[0], null);
                return;
            }
            Files.write(new File(drive, id).toPath(), body);
            json(exchange, 200, driveJson(id));
        } else if (path.startsWith("drive/v2/files/")) {
            String[] parts = path.substring(15).split("/");
            String id = parts[0];
            if (!driveFiles.containsKey(id)) {
                json(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + id + "\"}}");
            } else if (method.equals("DELETE")) {
                driveFiles.remove(id);
                new File(drive, id).delete();
                send(exchange, 204, "application/json", new byte[0], null);
            } else if (parts.length > 1 && parts[1].equals("trash")) {
                json(exchange, 200, driveJson(id));
            } else if ("media".equals(param(query, "alt"))) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(drive, id).toPath()), null);
            } else {
                json(exchange, 200, driveJson(id));
            }
        } else {
            send(exchange, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private String addDriveFile(String title, String mimeType, String parent) {
        String id = "f" + nextId++;
        Map<String, String> f = new LinkedHashMap<>();
        f.put("title", title == null ? "Untitled" : title);
        f.put("mimeType", mimeType == null ? "application/octet-stream" : mimeType);
        f.put("parent", parent);
        driveFiles.put(id, f);
        return id;
    }

    /** The terms of a files.list query the app sends: the parent, one or more titles, one or more types. */
    private static boolean matches(String q, Map<String, String> f) {
        Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(q);
        if (parent.find() && !parent.group(1).equals(f.get("parent"))) return false;
        for (String field : new String[]{"title", "mimeType"}) {
            Matcher m = Pattern.compile(field + "\\s*=\\s*'([^']*)'").matcher(q);
            boolean any = false, found = false;
            while (m.find()) {
                any = true;
                found |= m.group(1).equals(f.get(field));
            }
            if (any && !found) return false;
        }
        return true;
    }

    private String driveJson(String id) {
        Map<String, String> f = driveFiles.get(id);
        File content = new File(drive, id);
        return "{\"kind\":\"drive#file\",\"id\":" + quote(id) + ",\"title\":" + quote(f.get("title"))
                + ",\"mimeType\":" + quote(f.get("mimeType")) + ",\"parents\":[{\"id\":" + quote(f.get("parent")) + "}]"
                + ",\"modifiedDate\":\"" + time(content.lastModified()) + "\",\"fileSize\":\"" + content.length() + "\""
                + ",\"downloadUrl\":" + quote("https://" + DRIVE_HOST + "/drive/v2/files/" + id + "?alt=media") + "}";
    }

    // ---------------------------------------------------------------- HTTP and JSON

    /** The request's body (the Drive client sends its JSON gzip-encoded). */
    private static byte[] readAll(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body, String dropboxResult) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (dropboxResult != null) exchange.getResponseHeaders().set("Dropbox-API-Result", dropboxResult);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    @Override
    public void close() {
        System.clearProperty(HostsServer.PORT_PROPERTY + "." + DROPBOX_HOST);
        System.clearProperty(HostsServer.PORT_PROPERTY + "." + DRIVE_HOST);
        server.stop(0);
    }
}
