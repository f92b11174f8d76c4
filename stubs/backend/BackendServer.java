/*
 * Stand-in for the app's backend server (the real one cannot be had). A small working server for
 * tests and the start command: JDK HTTP server on 127.0.0.1, state in memory, uploaded files under
 * the data folder, the app's envelope {"code","message","data"} (code "0" ok, "-1" failure or no
 * more pages), and a websocket that pushes messages to a user.
 *
 * Requests: path relative to baseUrl() (e.g. POST user/loginByEmail4Android), any method; query,
 * x-www-form-urlencoded, multipart/form-data (every file part is an upload) or a JSON body. Paged
 * lists answer {currentPage,totalPage,itemCountInPage,totalItem,data} by pageNum (1-based); a page
 * past the end answers code "-1". Files: file/download, file/download4Tiku, file/download4Share
 * ?filename= (GET or POST) answer the stored bytes with Content-Length.
 *
 * The user of a request without a user id parameter (wechat/pay/getOrder, tiku/exam/getUserExams,
 * getUserExamDetails, catalog upload) is the one of its session id (the sid of the login reply,
 * sent as header "sid" or "token", cookie "sid" or parameter "sid"); a request with none is taken
 * as the last user who logged in. tiku/exam/getModel {id} (a position in the catalog) reads the
 * catalog of parameter examCatalogId or catalogId, else the one of the last tiku/exam/joinExam.
 *
 * Data: seed.json (class path) holds the settings and starting content. The files beside it under
 * files/ (the seed materials' texts, a bank file for each bank seed.json names, banks[].res and
 * netDbs[].res, and the pictures the test bank's questions name, e.g. ticket/1-1.png, the last two
 * written by scripts/stand_in_files.py) are served under their names when no upload holds the name;
 * any other name answers 404.
 *
 * Push: wsUrl() + <uid>, i.e. ws://127.0.0.1:<own free port>/websocket/<uid>; text frames
 * {"type":..,"data":..} with type "comment" (Comment), "check" (CheckDetail), "verify" (Bookmsg),
 * "book" (Bookmsg of conversation "0", an admin reply) or "exam" (ExamDetail). Messages for a
 * user not connected wait for the connection, except "book", which tiku/msgs/getMsgs hands out
 * instead. Every text frame the client sends is a heartbeat, answered
 * {"type":"heartbeat","data":"pong"}.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {
    private final File filesDir;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Push push;
    private final Api api;
    private final AtomicInteger uploadSeq = new AtomicInteger();

    private BackendServer(File dataDir, int port) throws IOException {
        filesDir = new File(dataDir, "files");
        if (!filesDir.isDirectory() && !filesDir.mkdirs()) throw new IOException("cannot create " + filesDir);
        JSONObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not on the class path");
            seed = JSON.parseObject(new String(Req.readAll(in), StandardCharsets.UTF_8));
        }
        api = new Api(this, seed);
        push = new Push(port == 0 ? 0 : port + 1);
        push.start();
        try {
            if (!push.started.await(10, TimeUnit.SECONDS)) throw new IOException("websocket did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1; uploads are kept under dataDir/files. */
    public static BackendServer start(File dataDir) throws IOException {
        return new BackendServer(dataDir, 0);
    }

    /** Start command: [port|0] [dataDir]; prints the base and websocket URLs (port+1 when a port is given) and serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("backend").toFile();
        BackendServer s = new BackendServer(dir, port);
        System.out.println(s.baseUrl());
        System.out.println(s.wsUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + push.getPort() + "/websocket/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            push.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last code "mailed" to an address (new device, password reset); no mail is sent. */
    public String lastCodeSentTo(String address) {
        synchronized (api) {
            return api.lastCodeSentTo(address);
        }
    }

    /** The code drawn in the last user/getVerifyCode image. */
    public String lastCaptcha() {
        synchronized (api) {
            return api.lastCaptcha();
        }
    }

    /** The question error reports received through tiku/msgs/feedBack, oldest first. */
    public JSONArray feedbacks() {
        synchronized (api) {
            return api.feedbacks();
        }
    }

    /** For tests only: marks an unpaid WeChat order paid (nothing else pays one); false if none. */
    public boolean markOrderPaidForTest(String outTradeNo) {
        synchronized (api) {
            return api.markOrderPaidForTest(outTradeNo);
        }
    }

    /** Sets what tiku/resources/getSoftVersion answers. */
    public void setSoftVersion(String version, String upThings, String addr) {
        synchronized (api) {
            JSONObject v = new JSONObject(true);
            v.put("version", version);
            v.put("upThings", upThings);
            v.put("addr", addr);
            api.softVersion = v;
        }
    }

    /** An admin reply to a user (conversation "0"), as a "book" push or through tiku/msgs/getMsgs. */
    public void adminReply(String uid, String content) {
        synchronized (api) {
            api.adminReply(uid, content);
        }
    }

    /** Sends a text frame to the user's connections now, or when the user connects. */
    public void push(String uid, String json) {
        pushOrQueue(uid, json);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Object out;
            String p = r.path.toLowerCase();
            if (p.equals("file/download") || p.equals("file/download4tiku") || p.equals("file/download4share")) {
                out = download(r, p.endsWith("4share"));
            } else if (p.startsWith("protocol/")) {
                String page = api.protocolPage(r.path);
                out = page == null ? null : new Api.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html;charset=UTF-8");
            } else {
                Api.Handler h = api.routes.get(p);
                if (h == null) {
                    out = null;
                } else {
                    synchronized (api) {
                        out = h.handle(r);
                    }
                }
            }
            if (out == null) {
                answer(ex, 404, envelope(Api.fail("no such path: " + r.path)), "application/json;charset=UTF-8");
            } else if (out instanceof Api.Raw) {
                answer(ex, 200, ((Api.Raw) out).bytes, ((Api.Raw) out).type);
            } else {
                Api.Reply reply = (Api.Reply) out;
                if (reply.setSid != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + reply.setSid + "; Path=/");
                answer(ex, 200, envelope(reply), "application/json;charset=UTF-8");
            }
        } catch (Exception e) {
            answer(ex, 500, envelope(Api.fail("server error: " + e)), "application/json;charset=UTF-8");
        } finally {
            ex.close();
        }
    }

    private Object download(Req r, boolean share) throws IOException {
        String name = r.str("filename");
        File f = name == null ? null : new File(filesDir, safeName(name));
        byte[] bytes = f == null ? null : f.isFile() ? Files.readAllBytes(f.toPath()) : shipped(name);
        if (bytes == null) return null;
        if (share) {
            synchronized (api) {
                api.countDownload(name);
            }
        }
        return new Api.Raw(bytes, "application/octet-stream");
    }

    /** A file shipped beside seed.json under files/, or null. */
    private static byte[] shipped(String name) throws IOException {
        if (name.contains("..")) return null;
        try (InputStream in = BackendServer.class.getResourceAsStream("files/" + name)) {
            return in == null ? null : Req.readAll(in);
        }
    }

    private static byte[] envelope(Api.Reply reply) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        m.put("code", reply.code);
        m.put("message", reply.message);
        m.put("data", reply.data);
        return JSON.toJSONString(m, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String safeName(String name) {
        String n = new File(name).getName();
        if (n.isEmpty() || n.startsWith(".")) throw new IllegalArgumentException("bad file name");
        return n;
    }

    /** Keeps an uploaded file under a new name (the original extension kept) and returns the name. */
    String storeUpload(String originalName, byte[] bytes) {
        String ext = "";
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        if (dot >= 0 && originalName.substring(dot + 1).matches("[A-Za-z0-9]{1,8}")) ext = originalName.substring(dot);
        String name = "f" + Api.millis() + "_" + uploadSeq.incrementAndGet() + ext;
        try {
            Files.write(new File(filesDir, name).toPath(), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return name;
    }

    // ---------------------------------------------------------------- websocket

    void pushOrQueue(String uid, String json) {
        synchronized (push) {
            if (!pushIfConnected(uid, json)) push.waiting.computeIfAbsent(uid, k -> new ArrayList<>()).add(json);
        }
    }

    boolean pushIfConnected(String uid, String json) {
        boolean sent = false;
        synchronized (push) {
            for (WebSocket c : push.byUser.getOrDefault(uid, new ArrayList<>())) {
                if (c.isOpen()) {
                    c.send(json);
                    sent = true;
                }
            }
        }
        return sent;
    }

    private final class Push extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        final Map<String, List<WebSocket>> byUser = new HashMap<>();
        final Map<String, List<String>> waiting = new HashMap<>();

        Push(int port) {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String path = handshake.getResourceDescriptor();
            int q = path.indexOf('?');
            if (q >= 0) path = path.substring(0, q);
            String uid = path.substring(path.lastIndexOf('/') + 1);
            conn.setAttachment(uid);
            synchronized (this) {
                byUser.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(conn);
                List<String> queued = waiting.remove(uid);
                if (queued != null) for (String m : queued) conn.send(m);
            }
        }

        @Override
        public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
            List<WebSocket> list = byUser.get((String) conn.getAttachment());
            if (list != null) list.remove(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            conn.send("{\"type\":\"heartbeat\",\"data\":\"pong\"}");
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) started.countDown();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
