// Stand-in for the game's login and CDN servers (they are not rebuilt here), used by the start
// command and the tests. HTTPS for login.game.example and cdn.game.example plus a UDP echo, all on
// 127.0.0.1. Run: java stubs/server/GameServer.java --keystore <p12> --storepass <pw> --cdn <folder>
//     [--https-port 443] [--udp-port 0] [--full <file>]
// Prints "READY https=<port> udp=<port>" when listening; exits when standard input reaches EOF.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    static final String LOGIN = "login.game.example", CDN = "cdn.game.example";

    static Path cdnDir;
    static Path fullFile;
    // md5 -> file path, from the last scan
    static Map<String, Path> byMd5 = new HashMap<>();

    // One CDN file as listed in redirect_android.js.
    record Entry(String name, String md5, String ext, int zipSize, long size) {}

    public static void main(String[] args) {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        int udpPort;
        HttpsServer https;
        try {
            for (String k : List.of("--keystore", "--storepass", "--cdn")) {
                if (!opt.containsKey(k)) throw new IllegalArgumentException("missing " + k);
            }
            cdnDir = Paths.get(opt.get("--cdn"));
            if (!Files.isDirectory(cdnDir)) throw new IllegalArgumentException("not a folder: " + cdnDir);
            if (opt.containsKey("--full")) {
                fullFile = Paths.get(opt.get("--full"));
                if (!Files.isRegularFile(fullFile)) throw new IllegalArgumentException("not a file: " + fullFile);
            }
            InetAddress lo = InetAddress.getByName("127.0.0.1");

            // TLS from the PKCS12 keystore (key password = store password)
            char[] pw = opt.get("--storepass").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(opt.get("--keystore")))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            https = HttpsServer.create(new InetSocketAddress(lo, Integer.parseInt(opt.getOrDefault("--https-port", "443"))), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", GameServer::handle);
            https.setExecutor(Executors.newCachedThreadPool());

            DatagramSocket udp = new DatagramSocket(new InetSocketAddress(lo, Integer.parseInt(opt.getOrDefault("--udp-port", "0"))));
            udpPort = udp.getLocalPort();
            daemon(() -> echo(udp));
            https.start();
        } catch (Exception e) {
            System.err.println("GameServer: " + e);
            System.exit(1);
            return;
        }
        OUT.println("READY https=" + https.getAddress().getPort() + " udp=" + udpPort);
        // End with the starter: exit when stdin closes
        daemon(() -> {
            try {
                while (System.in.read() != -1) { }
            } catch (IOException ignored) { }
            System.exit(0);
        });
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    // UDP echo: each datagram goes back to its sender unchanged.
    static void echo(DatagramSocket s) {
        byte[] buf = new byte[65535];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                s.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
            } catch (IOException e) {
                System.err.println("GameServer udp: " + e);
            }
        }
    }

    static void handle(HttpExchange ex) {
        String host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "").replaceFirst(":\\d+$", "").toLowerCase();
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        int status;
        try {
            if (host.equals(LOGIN)) status = login(ex, method, path);
            else if (host.equals(CDN)) status = cdn(ex, method, path);
            else status = send(ex, 404, "text/plain", "not found".getBytes());
        } catch (Exception e) {
            System.err.println("GameServer: " + e);
            status = 500;
            try { send(ex, 500, "text/plain", "error".getBytes()); } catch (IOException ignored) { }
        }
        ex.close();
        OUT.println("HTTP " + method + " " + host + path + " " + status);
    }

    static int login(HttpExchange ex, String method, String path) throws IOException {
        if (method.equals("GET") && path.equals("/api/jfgame/auth")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String token = q.get("token");
            if (token == null || token.isEmpty()) {
                return send(ex, 401, "text/plain; charset=utf-8", "登录令牌无效，请重新登录".getBytes(StandardCharsets.UTF_8));
            }
            String ver = version(scan());
            String json = "{\"cdnUrl\":\"https://" + CDN + "/zhjweb/\",\"index_version\":\"" + ver
                    + "\",\"uid\":\"" + jsonEsc(q.getOrDefault("uid", "")) + "\"}";
            return send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
        if (method.equals("POST") && path.equals("/api/game_event")) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            OUT.println("EVENT " + body.replaceAll("[\r\n]+", " "));
            return send(ex, 200, "application/json", "{\"code\":0}".getBytes());
        }
        return send(ex, 404, "text/plain", "not found".getBytes());
    }

    static final Pattern REDIRECT = Pattern.compile("/zhjweb/index/[^/]+/redirect_android\\.js");
    static final Pattern ZIP = Pattern.compile("/zhjweb/resource/([0-9a-f]{32})_([^/]+)\\.zip");

    static int cdn(HttpExchange ex, String method, String path) throws Exception {
        Matcher m;
        if (method.equals("GET") && REDIRECT.matcher(path).matches()) {
            String list = scan().stream()
                    .map(e -> e.name + "|" + e.md5 + "." + e.ext + "|" + e.size + "|" + e.zipSize)
                    .collect(Collectors.joining(";"));
            String js = "window.redirect_android = \"" + list + "\";";
            return send(ex, 200, "application/javascript; charset=utf-8", js.getBytes(StandardCharsets.UTF_8));
        }
        if (method.equals("GET") && (m = ZIP.matcher(path)).matches()) {
            Path p;
            synchronized (GameServer.class) { p = byMd5.get(m.group(1)); }
            if (p == null || !ext(p).equals(m.group(2)) || !Files.isRegularFile(p)) {
                return send(ex, 404, "text/plain", "not found".getBytes());
            }
            // current bytes, even if the file changed since the scan
            byte[] zip = zip(m.group(1) + "." + m.group(2), Files.readAllBytes(p));
            return send(ex, 200, "application/zip", zip);
        }
        if (fullFile != null && path.equals("/full/" + fullFile.getFileName())
                && (method.equals("GET") || method.equals("HEAD"))) {
            return full(ex, method);
        }
        return send(ex, 404, "text/plain", "not found".getBytes());
    }

    // Raw bytes of --full; "Range: bytes=N-" gives 206.
    static int full(HttpExchange ex, String method) throws IOException {
        long len = Files.size(fullFile), from = 0;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (from >= len) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                return send(ex, 416, "text/plain", new byte[0]);
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len - from));
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        ex.sendResponseHeaders(status, len - from);
        try (InputStream in = Files.newInputStream(fullFile); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(from);
            // At about 1 MiB/s, as over a real network, so a download takes seconds and can be paused.
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; Thread.sleep(60)) {
                out.write(buf, 0, n);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return status;
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    // Lists the CDN folder (sorted by name) and refreshes the md5 map.
    static synchronized List<Entry> scan() throws IOException {
        List<Entry> list = new ArrayList<>();
        Map<String, Path> map = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(cdnDir)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path p : files) {
            String name = cdnDir.relativize(p).toString().replace(File.separatorChar, '/');
            String ext = ext(p);
            // skip names the app can't use or that would break the list's separators
            if (ext.isEmpty() || ext.contains("_") || name.matches(".*[;|=\"].*")) continue;
            byte[] data = Files.readAllBytes(p);
            String md5 = md5(data);
            list.add(new Entry(name, md5, ext, zip(md5 + "." + ext, data).length, data.length));
            map.put(md5, p);
        }
        list.sort(Comparator.comparing(Entry::name));
        byMd5 = map;
        return list;
    }

    // First 10 hex chars of the md5 over the "name|md5" lines.
    static String version(List<Entry> list) {
        StringBuilder sb = new StringBuilder();
        for (Entry e : list) sb.append(e.name).append('|').append(e.md5).append('\n');
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8)).substring(0, 10);
    }

    static String ext(Path p) {
        String n = p.getFileName().toString();
        int i = n.lastIndexOf('.');
        return i < 0 ? "" : n.substring(i + 1);
    }

    static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // A zip with one entry and a fixed time, so the same bytes give the same size.
    static byte[] zip(String entryName, byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            ZipEntry e = new ZipEntry(entryName);
            e.setTimeLocal(LocalDateTime.of(2000, 1, 1, 0, 0));
            zos.putNextEntry(e);
            zos.write(data);
            zos.closeEntry();
        }
        return bos.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    static String jsonEsc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }
}
