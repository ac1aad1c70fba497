// Stand-in for the Google Drive v3 server, which can't be had here: a loopback HTTP server that keeps files
// in memory and answers what the real Drive client sends for DriveRepository's calls: files list (spaces,
// orderBy createdTime desc), create (metadata), update with content (resumable upload, PATCH via
// X-HTTP-Method-Override), get, alt=media.
package drivestub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    /** A stored file; its content is read back as UTF-8 text. */
    public static final class StoredFile {
        String id, name, mimeType = "application/octet-stream";
        List<String> parents = Collections.singletonList("root");
        byte[] content = new byte[0];

        public String getId() { return id; }
        public String getName() { return name; }
        public String getMimeType() { return mimeType; }
        public List<String> getParents() { return parents; }
        public String getContent() { return new String(content, StandardCharsets.UTF_8); }
    }

    private static final class Upload {
        StoredFile file;
        JsonObject metadata;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    // the client asks for media under download/ and sends content under upload/
    private static final Pattern FILES = Pattern.compile("/(upload/|download/)?drive/v3/files(?:/([^/]+))?");
    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)");
    private final Gson gson = new Gson();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    private DriveServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static DriveServer start(int port) throws IOException { return new DriveServer(port); }

    public static void main(String[] args) throws Exception {
        DriveServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Drive stand-in serving at " + s.rootUrl());
        Thread.currentThread().join();
    }

    public int getPort() { return server.getAddress().getPort(); }
    /** The value for Drive.Builder.setRootUrl. */
    public String rootUrl() { return "http://127.0.0.1:" + getPort() + "/"; }
    public void stop() { server.stop(0); }

    /** The stored files in creation order. */
    public synchronized List<StoredFile> files() { return new ArrayList<>(files.values()); }
    /** Each request seen, as "METHOD /path?query", METHOD being the X-HTTP-Method-Override one if given. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    /** Puts a text/plain file in appDataFolder (as a backup made earlier); returns its id. */
    public synchronized String addFile(String name, String content) {
        StoredFile f = newFile();
        f.name = name;
        f.mimeType = "text/plain";
        f.parents = Collections.singletonList("appDataFolder");
        f.content = content.getBytes(StandardCharsets.UTF_8);
        return f.id;
    }

    private StoredFile newFile() {
        StoredFile f = new StoredFile();
        f.id = UUID.randomUUID().toString().replace("-", "");
        files.put(f.id, f);
        return f;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override != null ? override.toUpperCase(Locale.ROOT) : ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath(), rawQuery = ex.getRequestURI().getRawQuery();
            requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
            Map<String, String> q = new HashMap<>();
            for (String p : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
            }
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            byte[] body = in.readAllBytes();
            Matcher m = FILES.matcher(path);
            StoredFile f = m.matches() && m.group(2) != null ? files.get(m.group(2)) : null;
            if (!m.matches() || (m.group(2) != null && f == null)) {
                error(ex, 404, "Not found: " + path);
            } else if ("upload/".equals(m.group(1)) && f != null) {
                upload(ex, method, f, q, body);
            } else if (f == null && method.equals("GET")) {
                // Only spaces and an exact orderBy of createdTime desc are read here; q, fields,
                // pageSize and pageToken are ignored and every match comes back in one page,
                // whereas Drive filters, trims fields and pages.
                list(ex, Arrays.asList(q.getOrDefault("spaces", "drive").split(",")), "createdTime desc".equals(q.get("orderBy")));
            } else if (f == null && method.equals("POST")) {
                f = newFile();
                // A POST under upload/ also ends up here and its body is taken as metadata only,
                // whereas Drive would start an upload that creates the file with content.
                applyMetadata(f, body.length == 0 ? new JsonObject() : parse(body), true);
                json(ex, 200, toJson(f));
            } else if (f != null && method.equals("GET")) {
                if ("media".equals(q.get("alt"))) send(ex, 200, f.mimeType, f.content);
                else json(ex, 200, toJson(f));
            } else {
                error(ex, 405, method + " not supported on " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** An update: first the metadata with the content announced (answered with a Location), then the
     *  content PUT there, whole or in chunks (each but the last answered 308 with the Range held). */
    private void upload(HttpExchange ex, String method, StoredFile f, Map<String, String> q, byte[] body) throws IOException {
        // Drive also accepts uploadType=media and multipart, which are refused here with 400.
        if (!"resumable".equals(q.get("uploadType"))) { error(ex, 400, "Unsupported uploadType"); return; }
        String uploadId = q.get("upload_id");
        if (uploadId == null && method.equals("PATCH")) {
            Upload u = new Upload();
            u.file = f;
            u.metadata = body.length == 0 ? new JsonObject() : parse(body);
            uploadId = UUID.randomUUID().toString();
            uploads.put(uploadId, u);
            ex.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v3/files/" + f.id
                    + "?uploadType=resumable&upload_id=" + uploadId);
            send(ex, 200, null, new byte[0]);
            return;
        }
        Upload u = uploadId == null ? null : uploads.get(uploadId);
        if (u == null || !method.equals("PUT")) { error(ex, 404, "No such upload session"); return; }
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher r = RANGE.matcher(range == null ? "bytes */*" : range.trim());
        if (!r.matches()) { error(ex, 400, "Bad Content-Range: " + range); return; }
        if (r.group(1) == null || Long.parseLong(r.group(1)) == u.received.size()) u.received.write(body);
        if (range == null || String.valueOf(u.received.size()).equals(r.group(2))) {
            uploads.remove(uploadId);
            applyMetadata(u.file, u.metadata, false);
            u.file.content = u.received.toByteArray();
            json(ex, 200, toJson(u.file));
            return;
        }
        if (u.received.size() > 0) ex.getResponseHeaders().set("Range", "bytes=0-" + (u.received.size() - 1));
        send(ex, 308, null, new byte[0]);
    }

    /** spaces=appDataFolder lists the files whose parents name it; spaces=drive the others. Oldest
     *  first, or newest first when asked for. */
    private void list(HttpExchange ex, List<String> spaces, boolean newestFirst) throws IOException {
        JsonArray found = new JsonArray();
        List<StoredFile> all = files();
        if (newestFirst) Collections.reverse(all);
        for (StoredFile f : all)
            if (spaces.contains(f.parents.contains("appDataFolder") ? "appDataFolder" : "drive")) found.add(toJson(f));
        JsonObject out = new JsonObject();
        out.addProperty("kind", "drive#fileList");
        out.addProperty("incompleteSearch", false);
        out.add("files", found);
        json(ex, 200, out);
    }

    private void applyMetadata(StoredFile f, JsonObject meta, boolean creating) {
        if (meta.has("name")) f.name = meta.get("name").getAsString();
        if (meta.has("mimeType")) f.mimeType = meta.get("mimeType").getAsString();
        // Parents in an update's metadata are silently dropped here, whereas Drive rejects them
        // and wants addParents or removeParents instead.
        if (creating && meta.has("parents")) f.parents = Arrays.asList(gson.fromJson(meta.get("parents"), String[].class));
    }

    private JsonObject parse(byte[] body) {
        return gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
    }

    private JsonObject toJson(StoredFile f) {
        // Every field is written whatever the fields parameter asks for, whereas Drive returns
        // only the listed fields, or by default just kind, id, name and mimeType, without parents.
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        o.addProperty("mimeType", f.mimeType);
        o.add("parents", gson.toJsonTree(f.parents));
        return o;
    }

    /** Errors in Google's JSON form, so the client raises GoogleJsonResponseException. */
    private void error(HttpExchange ex, int code, String message) throws IOException {
        // Only code and message are sent, without Drive's errors list of reason and domain, so a
        // caller checking a reason finds none.
        JsonObject err = new JsonObject(), out = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        out.add("error", err);
        json(ex, code, out);
    }

    private void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
