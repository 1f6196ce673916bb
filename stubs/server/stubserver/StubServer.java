/*
 * Replacement of the app's web server (stub server): plain JDK HTTP on 127.0.0.1 answering the calls of
 * DESIGN.md "The server contract" from an in-memory Store seeded with seed.xml.
 * Run alone: java -cp target/classes stubserver.StubServer [port]   (default 8090)
 * In tests: StubServer.start(port) ... server.store ... server.stop()
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
    static final Map<Integer, StubServer> running = new HashMap<>();
    public final Store store;
    public final int port;
    final Calls calls;
    final HttpServer http;

    StubServer(int port) throws Exception {
        store = new Store(StubServer.class.getResourceAsStream("seed.xml"));
        calls = new Calls(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** 在 127.0.0.1:port 上启动；本 JVM 里已在该端口运行则返回它 */
    public static synchronized StubServer start(int port) throws Exception {
        StubServer s = running.get(port);
        if (s == null) {
            s = new StubServer(port);
            running.put(s.port, s);
            System.out.println("stub server on http://127.0.0.1:" + s.port + "/");
        }
        return s;
    }

    public void stop() {
        synchronized (StubServer.class) {
            running.remove(port);
        }
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
    }

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "text/xml; charset=utf-8";
        byte[] out;
        try {
            byte[] in = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath().substring(1), host = ex.getRequestHeaders().getFirst("Host");
            synchronized (store) {
                calls.base = "http://" + (host == null ? "127.0.0.1:" + port : host) + "/";
                if (path.startsWith("BSkin/AppRes/")) {
                    out = file(path);
                    type = path.endsWith(".mp3") ? "audio/mpeg" : "image/png";
                } else {
                    String r = path.equals("indexrun.php") ? api(ex.getRequestURI().getRawQuery(), in, ex.getRequestHeaders().getFirst("Content-Type")) : null;
                    out = r == null ? null : r.getBytes(StandardCharsets.UTF_8);
                    if (r != null && !r.startsWith(Calls.H)) type = r.startsWith("{") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
                }
            }
            if (out == null) {
                code = 404;
                out = "not found".getBytes();
                type = "text/plain";
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** s=/Module/Controller/action/<xml>..</xml>（URL编码），或 s=/../action.html&k=v&..，或 s=/../action/pid/N.html */
    String api(String raw, byte[] in, String ctype) throws Exception {
        if (raw == null || !raw.startsWith("s=")) return null;
        String q = raw.substring(2);
        Map<String, String> p = new HashMap<>();
        int x = q.toLowerCase().indexOf("%3cxml");
        if (x < 0) x = q.indexOf("<xml");
        if (x >= 0) {
            xml(URLDecoder.decode(q.substring(x), "UTF-8"), p);
            q = q.substring(0, x);
        }
        int amp = q.indexOf('&');
        if (amp >= 0) {
            for (String kv : q.substring(amp + 1).split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
            q = q.substring(0, amp);
        }
        String[] seg = URLDecoder.decode(q, "UTF-8").split("/");
        int n = seg.length - 1;
        String name = seg[n].replace(".html", "");
        if (n >= 2 && seg[n - 1].equals("pid")) {
            p.put("pid", name);
            name = seg[n - 2];
        }
        return calls.run(name, p, ctype != null && ctype.startsWith("multipart/") ? part(in, ctype) : null);
    }

    static void xml(String s, Map<String, String> p) {
        try {
            p.putAll(Store.fields(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(s))).getDocumentElement()));
        } catch (Exception e) {
            // 值里有未转义的 & 或 < 时按标签逐个取
            Matcher m = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(s.replaceFirst("^<xml>", ""));
            while (m.find()) p.put(m.group(1), m.group(2));
        }
    }

    /** multipart 正文里第一个部分的内容 */
    static byte[] part(byte[] in, String ctype) {
        String b = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).trim(), t = new String(in, StandardCharsets.ISO_8859_1);
        int st = t.indexOf("\r\n\r\n", t.indexOf(b)) + 4, end = t.indexOf("\r\n" + b, st);
        return st < 4 || end < 0 ? null : Arrays.copyOfRange(in, st, end);
    }

    byte[] file(String path) throws IOException {
        if (store.files.containsKey(path)) return store.files.get(path);
        if (path.startsWith("BSkin/AppRes/images/")) return png(path);
        Map<String, String> l = path.startsWith("BSkin/AppRes/mp3/") ? store.find(store.langdu, "SysID", path.substring(17).replace(".mp3", "")) : null;
        if (l == null) return null;
        // 长度取最后一句的开始秒数再加几秒
        String[] ps = l.get("PContext").replace("&", "$").split("\\$");
        return silence((int) Float.parseFloat(ps[ps.length - 1].split("#")[0].trim()) + 4);
    }

    /** 占位MP3：MPEG1 Layer III 128kbps 44.1kHz 的静音帧，每帧417字节约26毫秒 */
    static byte[] silence(int seconds) {
        int n = seconds * 1000 / 26 + 1;
        byte[] b = new byte[n * 417];
        for (int i = 0; i < n; i++) {
            b[i * 417] = (byte) 0xFF; b[i * 417 + 1] = (byte) 0xFB; b[i * 417 + 2] = (byte) 0x90; b[i * 417 + 3] = 0x64;
        }
        return b;
    }

    /** 占位PNG：8x8 单色，颜色随文件名变化 */
    static byte[] png(String name) throws IOException {
        int c = name.hashCode();
        byte[] raw = new byte[8 * 25];
        for (int i = 0; i < 64; i++) {
            int o = i / 8 * 25 + 1 + i % 8 * 3;
            raw[o] = (byte) (c >> 16); raw[o + 1] = (byte) (c >> 8); raw[o + 2] = (byte) c;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] d) throws IOException {
        DataOutputStream out = new DataOutputStream(o);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        out.writeInt(d.length);
        out.write(t);
        out.write(d);
        out.writeInt((int) crc.getValue());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }
}
