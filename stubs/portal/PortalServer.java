/*
 * Stands in for the company portal's REST server (the "rest/..." calls, "upload.do" and the
 * files it serves) that the app reaches through its BASE_URL/PAD_URL settings
 * (http://localhost:8088/). It runs in this JVM on the JDK's HTTP server, keeps its state in
 * memory, seeded from portal-data.json beside it, and answers in the app's envelope
 * {"status","data","errorcode","errordescription"}. The REST work is in PortalRest.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * A request is first logged under the class lock, and the log keeps only the newest 200 entries. A
 * GET under files/ is then served from the kept byte map, while upload.do and rest/ paths are
 * answered inside that same lock, so their changes to the shared state, files and sessions happen
 * one at a time. For rest/ paths, the URL-decoded segments and the bbsuserid are handed to
 * PortalRest, whose Reply is sent as JSON with its HTTP code. The bbsuserid comes from matching
 * the _qyc and JSESSIONID cookies against the sessions login() issued. Upload problems come back
 * with HTTP 200 and errorcode "400", a RuntimeException becomes a 500 envelope, and seed() runs
 * when the state is first needed and on reset().
 */
public class PortalServer {

    public static final int PORT = 8088;
    public static final String BASE_URL = "http://localhost:" + PORT + "/";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final int MAX_REQUESTS = 200;

    private static PortalServer running;

    /** The state: a copy of portal-data.json that the REST calls change. */
    static JsonObject state;
    /** Kept files by name: the seeded ones and the uploaded ones. */
    static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** JSESSIONID -> bbsuserid, for the sessions login() issued. */
    static final Map<String, String> sessions = new HashMap<String, String>();
    private static final List<String> requestLog = new ArrayList<String>();

    private final HttpServer server;
    private final ExecutorService executor;

    private PortalServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts the server once on port 8088 and answers the running one afterwards. Nothing is
     * reset. Under Robolectric this class may be loaded again by a sandbox class loader: the
     * server and its state then stay with the copy the system class loader holds, and this copy
     * hands every call over to it.
     */
    public static synchronized PortalServer start() {
        if (running != null) {
            return running;
        }
        Class<?> home = home();
        if (home != null) {
            call(home, "start");
            running = new PortalServer(null, null);
            return running;
        }
        try {
            HttpServer httpServer = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "portal-worker");
                t.setDaemon(true);
                return t;
            });
            httpServer.setExecutor(pool);
            httpServer.createContext("/", PortalServer::handle);
            synchronized (PortalServer.class) {
                if (state == null) {
                    seed();
                }
            }
            // The dispatcher thread takes the daemon flag of the thread that starts it, so the
            // server never keeps the JVM alive.
            Thread starter = new Thread(httpServer::start, "portal-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            running = new PortalServer(httpServer, pool);
            return running;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("portal stand-in cannot start on port " + PORT, e);
        }
    }

    /** Puts the state back to the seed; drops sessions, uploads and the request log. */
    public static synchronized void reset() {
        Class<?> home = home();
        if (home != null) {
            call(home, "reset");
            return;
        }
        seed();
    }

    /**
     * Issues a session for a user of the data and returns {_qyc value, JSESSIONID value}, the
     * cookies the app sends on member calls.
     */
    public static synchronized String[] login(String bbsuserid) {
        Class<?> home = home();
        if (home != null) {
            return (String[]) call(home, "login", bbsuserid);
        }
        if (state == null) {
            seed();
        }
        if (PortalRest.user(bbsuserid) == null) {
            throw new IllegalArgumentException("no such user in the portal data: " + bbsuserid);
        }
        String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(session, bbsuserid);
        return new String[] { bbsuserid, session };
    }

    /** A copy of the state (users, applies, topics, meetings, clubs, disks, plans, uploads). */
    public static JsonObject state() {
        return JsonParser.parseString(stateJson()).getAsJsonObject();
    }

    public static synchronized String stateJson() {
        Class<?> home = home();
        if (home != null) {
            return (String) call(home, "stateJson");
        }
        if (state == null) {
            seed();
        }
        return GSON.toJson(state);
    }

    /** The requests received since the last reset: "METHOD path?query cookie=yes|no". */
    public static synchronized List<String> requests() {
        Class<?> home = home();
        if (home != null) {
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) call(home, "requests");
            return list;
        }
        return Collections.unmodifiableList(new ArrayList<String>(requestLog));
    }

    /** The copy of this class the system class loader holds, when it is not this one. */
    private static Class<?> home() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (PortalServer.class.getClassLoader() == system) {
            return null;
        }
        try {
            Class<?> c = Class.forName(PortalServer.class.getName(), true, system);
            return c == PortalServer.class ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object call(Class<?> home, String name, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = home.getMethod(name, types);
            return m.invoke(null, (Object[]) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seed() {
        InputStream in = PortalServer.class.getResourceAsStream("portal-data.json");
        if (in == null) {
            throw new IllegalStateException("portal/portal-data.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        state.add("uploads", new JsonArray());
        files.clear();
        for (JsonElement e : state.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            String name = f.get("name").getAsString();
            if (f.has("text")) {
                files.put(name, f.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
            } else {
                files.put(name, png(Integer.parseInt(f.get("color").getAsString().substring(1), 16)));
            }
        }
        sessions.clear();
        requestLog.clear();
    }

    static String fileUrl(String name) {
        return BASE_URL + "files/" + name;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String rawPath = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String cookie = String.join(";", ex.getRequestHeaders().getOrDefault("Cookie",
                    Collections.<String>emptyList()));
            byte[] body = readAll(ex.getRequestBody());
            synchronized (PortalServer.class) {
                requestLog.add(method + " " + rawPath + (query == null ? "" : "?" + query)
                        + " cookie=" + (cookie.isEmpty() ? "no" : "yes"));
                if (requestLog.size() > MAX_REQUESTS) {
                    requestLog.remove(0);
                }
            }
            String path = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
            if (path.startsWith("files/") && "GET".equals(method)) {
                serveFile(ex, decode(path.substring("files/".length())));
                return;
            }
            Reply reply;
            synchronized (PortalServer.class) {
                if (path.equals("upload.do")) {
                    reply = "POST".equals(method)
                            ? upload(ex.getRequestHeaders().getFirst("Content-Type"), body)
                            : Reply.fail(405, "405", "不支持的请求方法");
                } else if (path.startsWith("rest/")) {
                    List<String> segments = new ArrayList<String>();
                    for (String s : path.substring("rest/".length()).split("/", -1)) {
                        segments.add(decode(s));
                    }
                    String me = member(cookie);
                    reply = new PortalRest(me).answer(method, segments, body,
                            ex.getRequestHeaders().getFirst("Content-Type"));
                } else {
                    reply = Reply.fail(404, "404", "页面不存在");
                }
            }
            send(ex, reply.code, "application/json;charset=UTF-8",
                    GSON.toJson(reply.envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(Reply.fail(500, "500",
                    "服务器错误：" + e).envelope).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The bbsuserid of a valid "_qyc=...;JSESSIONID=..." cookie pair, or null. */
    private static String member(String cookie) {
        String qyc = null;
        String session = null;
        for (String part : cookie.split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            if (key.equals("_qyc")) {
                qyc = value;
            } else if (key.equals("JSESSIONID")) {
                session = value;
            }
        }
        if (qyc == null || session == null) {
            return null;
        }
        return qyc.equals(sessions.get(session)) ? qyc : null;
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (PortalServer.class) {
            data = files.get(name);
        }
        if (data == null) {
            send(ex, 404, "text/plain;charset=UTF-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(name, data), data);
    }

    private static String contentType(String name, byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "image/gif";
        }
        if (name.endsWith(".txt")) {
            return "text/plain;charset=UTF-8";
        }
        return "application/octet-stream";
    }

    /**
     * Keeps the first file part of a multipart body and answers its address as data. The name is
     * the upload's number plus the extension of the sent file name.
     */
    private static Reply upload(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            return Reply.fail(200, "400", "请以multipart/form-data上传文件");
        }
        // ISO-8859-1 maps each byte to one char, so string positions are byte positions.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length();
            if (text.startsWith("--", headerStart)) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            if (headerEnd < 0) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, headerEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            String filename = param(headers, "filename");
            if (filename != null && !filename.isEmpty()) {
                byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
                JsonArray uploads = state.getAsJsonArray("uploads");
                int dot = filename.lastIndexOf('.');
                String name = "upload" + (uploads.size() + 1) + (dot >= 0 ? filename.substring(dot) : "");
                files.put(name, data);
                JsonObject kept = new JsonObject();
                kept.addProperty("name", name);
                kept.addProperty("filename", filename);
                kept.addProperty("field", param(headers, "name"));
                kept.addProperty("size", data.length);
                kept.addProperty("url", fileUrl(name));
                uploads.add(kept);
                return Reply.ok(new com.google.gson.JsonPrimitive(fileUrl(name)));
            }
            pos = next + 2;
        }
        return Reply.fail(200, "400", "没有收到上传的文件");
    }

    private static String param(String headers, String key) {
        String marker = key + "=\"";
        int i = 0;
        while ((i = headers.indexOf(marker, i)) >= 0) {
            char before = i == 0 ? ' ' : headers.charAt(i - 1);
            if (before == ' ' || before == ';') {
                int end = headers.indexOf('"', i + marker.length());
                return end < 0 ? null : headers.substring(i + marker.length(), end);
            }
            i += marker.length();
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** A 16x16 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        int i = 0;
        for (int y = 0; y < size; y++) {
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
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
        byte[] header = new byte[13];
        header[3] = (byte) size;
        header[7] = (byte) size;
        header[8] = 8; // bit depth
        header[9] = 2; // RGB
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** An HTTP code and the envelope to send. */
    static class Reply {
        final int code;
        final JsonObject envelope;

        Reply(int code, JsonObject envelope) {
            this.code = code;
            this.envelope = envelope;
        }

        static Reply ok(JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "0");
            o.add("data", data);
            o.addProperty("errorcode", "");
            o.addProperty("errordescription", "");
            return new Reply(200, o);
        }

        static Reply fail(int code, String errorcode, String description) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "-1");
            o.addProperty("data", "");
            o.addProperty("errorcode", errorcode);
            o.addProperty("errordescription", description);
            return new Reply(code, o);
        }
    }
}
