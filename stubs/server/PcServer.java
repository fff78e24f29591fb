/*
 * Stand-in for the PC software the app talks to over TCP at Machine.socketServer (not available
 * here). Port 54321 (SocketUtil): a JSON array of OutputOld results, written and closed; or a
 * request code with no delimiter ("1001" = OutputOld.REQ_STUDENT_LIST), answered with one line
 * {"students":[SocketUser]}. Port 6655 (JdsSocketUtil): {"Method":"UpData","DeviceNo","Data":
 * [...]} ending in '&', answered {"success":...}&.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.PlatformServer.Upload;

import static server.PlatformServer.obj;
import static server.PlatformServer.str;

public final class PcServer extends Roster {
    public static final int PORT = 54321;
    public static final int JDS_PORT = 6655;
    public static final String REQ_STUDENT_LIST = "1001";
    /** How long a request without delimiter may pause before it counts as complete. */
    private static final int IDLE_MS = 300;

    private final int requestedPort;
    private final int requestedJdsPort;
    private ServerSocket socket;
    private ServerSocket jds;
    private final List<Upload> results = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public PcServer() {
        this(PORT, JDS_PORT);
    }

    /** 0 takes any free port; jdsPort -1 leaves the 6655 service out. */
    public PcServer(int port, int jdsPort) {
        this.requestedPort = port;
        this.requestedJdsPort = jdsPort;
    }

    public synchronized PcServer start() throws IOException {
        socket = listen(requestedPort, false);
        if (requestedJdsPort >= 0) {
            jds = listen(requestedJdsPort, true);
        }
        return this;
    }

    public synchronized void stop() {
        close(socket);
        close(jds);
        socket = null;
        jds = null;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public int getJdsPort() {
        return jds == null ? -1 : jds.getLocalPort();
    }

    /** Result records accepted, from both ports ("pc" = 54321, "jds" = 6655 in Upload.platform). */
    public List<Upload> results() {
        return filter(true);
    }

    /** Result records refused (student not on the roster, bad score, project not fitting the sex). */
    public List<Upload> rejected() {
        return filter(false);
    }

    /** The request codes received (e.g. "1001"), in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void clearReceived() {
        results.clear();
        requests.clear();
    }

    private List<Upload> filter(boolean accepted) {
        List<Upload> list = new ArrayList<>();
        for (Upload u : results) {
            if (u.accepted == accepted) {
                list.add(u);
            }
        }
        return list;
    }

    private ServerSocket listen(int port, final boolean jdsFraming) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client, jdsFraming);
                            }
                        }, "pc-client").start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "pc-server-" + port);
        t.setDaemon(true);
        t.start();
        return server;
    }

    private void serve(Socket client, boolean jdsFraming) {
        try {
            String text = jdsFraming ? readUntilAmpersand(client) : readMessage(client);
            String reply = jdsFraming ? jds(text) : socket(text);
            if (reply != null) {
                OutputStream out = client.getOutputStream();
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed first (the second JdsSocketUtil upload does not wait for the reply)
        } finally {
            close(client);
        }
    }

    /** An upload ("[" ...) is read to the end of stream; a request code until it pauses. */
    private static String readMessage(Socket client) throws IOException {
        client.setSoTimeout(IDLE_MS);
        InputStream in = client.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            try {
                int n = in.read(b);
                if (n < 0) {
                    break;
                }
                buf.write(b, 0, n);
            } catch (SocketTimeoutException idle) {
                String sofar = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
                if (!sofar.isEmpty() && !sofar.startsWith("[")) {
                    break;
                }
            }
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    private static String readUntilAmpersand(Socket client) throws IOException {
        client.setSoTimeout(10000);
        InputStream in = client.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '&') {
            buf.write(c);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Stores OutputOld results (no reply), or answers a request code. */
    private String socket(String text) {
        JsonElement json = PlatformServer.parse(text);
        if (json != null && json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String code = str(o, "projectCode");
                store("pc", str(o, "studentNum"), str(o, "result"), "101".equals(code) ? Boolean.TRUE : "102".equals(code) ? Boolean.FALSE : null, o);
            }
            return null;
        }
        requests.add(text);
        if (!REQ_STUDENT_LIST.equals(text)) {
            return null;
        }
        JsonArray students = new JsonArray();
        for (RosterStudent s : getRoster()) {
            students.add(obj("studentid", s.stuNum, "name", s.name, "sex", s.sexId(), "stclass", s.clazz,
                    "stclassid", String.valueOf(s.classNumber()), "school", s.school, "stgrade", s.grade, "id", s.idCard,
                    "nation", "", "icc", s.cardNum, "cstime", ""));
        }
        return ascii(obj("students", students).toString()) + "\n";
    }

    /** JdsUplodaer {Method "UpData", DeviceNo, Data:[{ExamEvent E001|E002, IDNumber, Score ...}]}. */
    private String jds(String text) {
        JsonElement json = PlatformServer.parse(text);
        JsonObject o = json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
        if (o == null || !"UpData".equals(str(o, "Method")) || !o.has("Data") || !o.get("Data").isJsonArray()) {
            return obj("success", false, "msg", "bad request").toString() + "&";
        }
        List<Upload> batch = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("Data")) {
            JsonObject d = e.getAsJsonObject();
            String event = str(d, "ExamEvent");
            batch.add(store("jds", str(d, "IDNumber"), str(d, "Score"), SuccessPlatforms.boyEvent(event), d));
        }
        return obj("success", PlatformServer.allAccepted(batch), "msg", PlatformServer.summary(batch)).toString() + "&";
    }

    private Upload store(String source, String stuNum, String score, Boolean boy, JsonObject record) {
        Upload u = PlatformServer.verdict(source, byStuNum(stuNum), stuNum, score, boy, record, null);
        results.add(u);
        return u;
    }

    /**
     * Non-ASCII characters as \\uXXXX: the app reads the reply line in the platform charset, so
     * only ASCII survives every setting.
     */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** args: [roster.json [port [jdsPort]]]; defaults no roster, 54321, 6655. */
    public static void main(String[] args) throws Exception {
        PcServer server = new PcServer(args.length > 1 ? Integer.parseInt(args[1]) : PORT,
                args.length > 2 ? Integer.parseInt(args[2]) : JDS_PORT);
        if (args.length > 0) {
            server.loadRoster(new File(args[0]));
        }
        server.start();
        System.out.println("PC stand-in on 127.0.0.1:" + server.getPort() + " and :" + server.getJdsPort()
                + ", roster " + server.getRoster().size() + " students");
    }
}
