// Stand-in for the app's PHP backend and its Qiniu upload/media hosts (see GUIDE §4, shared/endpoints.md): an HTTP proxy that serves every host itself.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Listens on one loopback port as the JVM's http and https proxy. Plain requests arrive in absolute form;
 * a CONNECT is answered, TLS is ended with the build's self-signed key and the plain bytes go on to the
 * inner HttpServer, which routes by host: the upload host, the media host, else the API (on {@code s=}).
 */
public final class StubServer {
    static final String UPLOAD_HOST = "upload.media.example";
    static final String MEDIA_HOST = "media.example";

    private static StubServer instance;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Backend backend;
    private final Map<String, byte[]> files = new HashMap<>();
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private int innerPort;
    private SSLContext ssl;
    private final AtomicInteger answering = new AtomicInteger();
    private volatile long lastAnswer;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    private StubServer(Backend backend) {
        this.backend = backend;
    }

    /** Starts the server once per JVM and points the proxy properties at it. */
    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
            StubServer s = new StubServer(new Backend(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
            int port = s.listen();
            String host = s.loopback.getHostAddress();
            System.setProperty("http.proxyHost", host);
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("https.proxyHost", host);
            System.setProperty("https.proxyPort", String.valueOf(port));
            System.setProperty("http.nonProxyHosts", "");
            System.out.println("[stub-server] listening on " + host + ":" + port);
            instance = s;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** True when no request is being answered and none has been for the given time. */
    public boolean quietFor(long millis) {
        return answering.get() == 0 && System.currentTimeMillis() - lastAnswer >= millis;
    }

    /** The last SMS code "sent" to this phone, or null. */
    public String lastSmsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    /** The next call of this endpoint ("Student/index", any case) is answered with HTTP 500, as a broken backend's. */
    public void failNext(String endpoint) {
        failing.add(Backend.endpoint(endpoint));
    }

    /** A copy of one stored table (users, orders, lessons, fengcai, follows, uploads, ...). */
    public List<Map<String, String>> table(String name) {
        return backend.table(name);
    }

    private int listen() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null) {
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stub-http")));
        // started from a daemon thread so that the server's own dispatcher thread is a daemon too
        Thread t = daemon(http::start, "stub-start");
        t.start();
        t.join();
        innerPort = http.getAddress().getPort();
        ServerSocket front = new ServerSocket(0, 50, loopback);
        daemon(() -> {
            while (true) {
                try {
                    Socket c = front.accept();
                    daemon(() -> proxy(c), "stub-conn").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-accept").start();
        return front.getLocalPort();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private void proxy(Socket client) {
        // a request counts from the moment its connection is accepted until its bytes go on to the inner server
        answering.incrementAndGet();
        Socket from = client;
        Socket inner;
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                    break;
                }
            }
            String text = head.toString(StandardCharsets.ISO_8859_1.name());
            inner = new Socket(loopback, innerPort);
            if (text.startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.getOutputStream().flush();
                SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(client, null, client.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                from = tls;
            } else {
                inner.getOutputStream().write(head.toByteArray());
            }
        } catch (IOException | RuntimeException e) {
            close(client);
            return;
        } finally {
            lastAnswer = System.currentTimeMillis();
            answering.decrementAndGet();
        }
        Socket a = from;
        daemon(() -> copy(inner, a), "stub-pipe").start();
        copy(a, inner);
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        answering.incrementAndGet();
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (host.equals(UPLOAD_HOST)) {
                upload(ex, body);
            } else if (host.equals(MEDIA_HOST)) {
                media(ex, uri);
            } else {
                Map<String, String> q = query(uri.getRawQuery());
                if (!q.containsKey("s")) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else if (failing.remove(Backend.endpoint(q.get("s")))) {
                    send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", backend.call(q).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            lastAnswer = System.currentTimeMillis();
            answering.decrementAndGet();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Qiniu form upload: multipart fields token, key (optional), file. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int bi = type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || bi < 0) {
            json(ex, 400, Map.of("error", "multipart form expected"));
            return;
        }
        String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = "";
        String fileType = "";
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = param(headers, "name");
            if ("file".equals(name)) {
                file = data;
                fileName = param(headers, "filename");
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        fileType = line.substring(13).trim();
                    }
                }
            } else if (name != null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (!backend.validUploadToken(fields.get("token"))) {
            json(ex, 401, Map.of("error", "bad token"));
            return;
        }
        if (file == null) {
            json(ex, 400, Map.of("error", "file missing"));
            return;
        }
        String key = fields.get("key");
        if (key == null || key.isEmpty()) {
            String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
            key = "u" + System.nanoTime() + ext;
        }
        if (fileType.isEmpty() || fileType.equals("application/octet-stream")) {
            String guess = URLConnection.guessContentTypeFromName(key);
            fileType = guess != null ? guess : "application/octet-stream";
        }
        String hash;
        try {
            StringBuilder sb = new StringBuilder();
            // Hashes the file as plain lowercase hex SHA-1, while the hash Qiniu returns is its
            // etag, a URL-safe Base64 form built on SHA-1, so the two strings differ for the same
            // bytes.
            for (byte x : MessageDigest.getInstance("SHA-1").digest(file)) {
                sb.append(String.format("%02x", x));
            }
            hash = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (files) {
            files.put(key, file);
        }
        backend.recordUpload(key, fileType, String.valueOf(file.length), hash);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("key", key);
        answer.put("hash", hash);
        json(ex, 200, answer);
    }

    private static String param(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Serves an uploaded file back; a video's poster frame query gets a small JPEG. */
    private void media(HttpExchange ex, URI uri) throws IOException {
        String key = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/", "");
        byte[] data;
        synchronized (files) {
            data = files.get(key);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = backend.uploadType(key);
        // Any query starting with "vframe" gets the same blank, all-black 32 by 48 JPEG, whatever
        // the uploaded file holds and whatever format, offset or size the query asks for. Qiniu's
        // vframe instead extracts a real frame from the video at the requested offset and in the
        // requested format and size.
        if (uri.getRawQuery() != null && uri.getRawQuery().startsWith("vframe")) {
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            BufferedImage img = new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB);
            ImageIO.write(img, "jpg", jpg);
            data = jpg.toByteArray();
            type = "image/jpeg";
        }
        send(ex, 200, type, data);
    }

    private static void json(HttpExchange ex, int code, Object o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
