package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the network printer (a device that can't be had here). Plain, on loopback: TCP on
 * 9000 answers each JSON command with {token, cmd = request + 8000, status, data}, computed from
 * its own state; UDP on 6000 answers the discovery request on 6001; a print job (cmd 1201) is
 * fetched from each of its URLs, and the reply says whether every fetch succeeded. Bluetooth: a
 * peer under Robolectric's Bluetooth shadows, found by the phone's discovery as "P-<sn>".
 */
public class StandInPrinter {

    public String name = "JP-1050";
    public String sn;
    public String mac = "00:11:22:33:44:55";
    /** The Bluetooth address of the printer's Bluetooth side. */
    public String btMac = "00:11:22:33:44:56";
    public String ip = "127.0.0.1";
    /** The code the app sends for the printer's password (1101 data.mac, 1107 token); null: no password. */
    public String code;
    public int ipmode = 0;
    public String mask = "255.255.255.0", gw = "127.0.0.1", dns = "127.0.0.1";
    public int status = 0, ink = 80;
    public String softwareVersion = "1.0.0";
    public int firmwareProgress = 0;
    /** Every command received, and the bytes of every file a print job fetched, in order. */
    public final List<JSONObject> received = new ArrayList<>();
    public final List<byte[]> fetched = new ArrayList<>();

    private final int tcpPort, udpPort, replyPort;
    private ServerSocket server;
    private DatagramSocket udp;
    private final List<Socket> sessions = new ArrayList<>();
    private Thread tcpThread, udpThread;
    private volatile boolean running;

    public StandInPrinter(String sn) {
        this(sn, 9000, 6000, 6001);
    }

    public StandInPrinter(String sn, int tcpPort, int udpPort, int replyPort) {
        this.sn = sn;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.replyPort = replyPort;
    }

    public StandInPrinter start() throws Exception {
        running = true;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), tcpPort));
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort));
        tcpThread = thread("printer-tcp", this::acceptLoop);
        udpThread = thread("printer-udp", this::udpLoop);
        return this;
    }

    /** Switched off: stops listening and drops its connections; start() switches it on again. */
    public void stop() {
        running = false;
        try { server.close(); } catch (Exception ignored) { }
        udp.close();
        synchronized (sessions) {
            for (Socket s : sessions) {
                try { s.close(); } catch (Exception ignored) { }
            }
            sessions.clear();
        }
        try {
            tcpThread.join(2000);
            udpThread.join(2000);
        } catch (InterruptedException ignored) {
        }
    }

    /** Sets the 4-digit password: the printer keeps its code, the MD5 hex of it; null: none. */
    public StandInPrinter password(String password) throws Exception {
        if (password == null) {
            code = null;
            return this;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        code = hex.toString();
        return this;
    }

    /**
     * The Bluetooth side, under Robolectric's shadows (call it on the main thread): a device named
     * "P-" + sn at btMac that answers each discovery the phone starts with ACTION_FOUND, while
     * this printer runs. The GATT answers (the panel's writes and reads) are a separate file beside
     * this one, attached to the returned device.
     */
    public BluetoothDevice startBluetooth(final Context context) {
        final BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        final BluetoothDevice device = adapter.getRemoteDevice(btMac);
        shadowOf(device).setName("P-" + sn);
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            boolean answered;

            @Override
            public void run() {
                if (!running) return;
                boolean discovering = adapter.isDiscovering();
                if (discovering && !answered) {
                    context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, "P-" + sn)
                            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
                }
                answered = discovering;
                main.postDelayed(this, 200);
            }
        });
        return device;
    }

    public synchronized List<Integer> receivedCmds() {
        List<Integer> cmds = new ArrayList<>();
        for (JSONObject o : received) cmds.add(o.optInt("cmd"));
        return cmds;
    }

    private static Thread thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                synchronized (sessions) { sessions.add(s); }
                thread("printer-session", () -> session(s));
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Messages come with no delimiter: each complete JSON object in the stream is one command. */
    private void session(Socket s) {
        try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            StringBuilder buf = new StringBuilder();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
                int end;
                while ((end = objectEnd(buf)) > 0) {
                    JSONObject req = new JSONObject(buf.substring(0, end));
                    buf.delete(0, end);
                    out.write(answer(req).toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    if (req.optInt("cmd") == 1111 && firmwareProgress == 1) firmware(out, req);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static int objectEnd(StringBuilder b) {
        int depth = 0;
        boolean str = false;
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            if (str) {
                if (c == '\\') i++;
                else if (c == '"') str = false;
            } else if (c == '"') str = true;
            else if (c == '{') depth++;
            else if (c == '}' && --depth == 0) return i + 1;
        }
        return -1;
    }

    synchronized JSONObject answer(JSONObject req) throws Exception {
        received.add(req);
        int cmd = req.optInt("cmd");
        String token = req.optString("token", "");
        JSONObject in = req.optJSONObject("data");
        JSONObject data = new JSONObject();
        int st = 0;
        boolean authorised = code == null || code.equals(token);
        switch (cmd) {
            case 1101: // connect: data.mac carries the password code
                authorised = code == null || (in != null && code.equals(in.optString("mac")));
                if (authorised) token = code == null ? "" : code;
                break;
            case 1107: // token check
                break;
            case 1104: // new password: data.token is the 4 digits; the code becomes their MD5 hex
                if (authorised) password(in.optString("token"));
                break;
            case 1106:
                if (authorised) name = in.optString("name");
                break;
            case 1110:
                data.put("software_version", softwareVersion);
                break;
            case 1111: // firmware update from data.url: 1 downloading now; firmware() sends the rest
                if (authorised) {
                    firmwareProgress = 1;
                    data.put("progress", 1).put("error", 0);
                }
                break;
            case 1112:
                data.put("ipmode", ipmode).put("ip", ip).put("mask", mask).put("gw", gw).put("dns", dns);
                break;
            case 1103:
                if (authorised) {
                    ipmode = in.optInt("ipmode");
                    if (ipmode == 1) {
                        ip = in.optString("ip", ip);
                        mask = in.optString("mask", mask);
                        gw = in.optString("gw", gw);
                        dns = in.optString("dns", dns);
                    }
                }
                break;
            case 1201: // print job: fetch every URL
                if (authorised) {
                    JSONArray urls = in.optJSONArray("url");
                    int failed = 0;
                    int count = urls == null ? (in.has("url") ? 1 : 0) : urls.length();
                    for (int i = 0; i < count; i++) {
                        byte[] body = fetch(urls == null ? in.optString("url") : urls.optString(i));
                        if (body == null) failed++;
                        else fetched.add(body);
                    }
                    data.put("id", in.optString("id"));
                    data.put("error", count == 0 || failed > 0 ? 2 : 0);
                    data.put("value", count - failed);
                }
                break;
            case 1252:
                break;
            case 1253:
                data.put("ink", ink);
                break;
            default:
                st = 1; // unknown command
        }
        if (!authorised) st = 2;
        data.put("status", status).put("name", name).put("mac", mac).put("ip", ip).put("auth", code == null ? 0 : 1);
        return new JSONObject().put("token", token).put("cmd", cmd + 8000).put("status", st).put("data", data);
    }

    /**
     * The update after the 9111 "downloading" reply, on the same link: the package is fetched from
     * data.url, then 9111 progress 2 (verifying) and 3 (done, restarting) follow a second apart;
     * the package's text is the new software version. A failed fetch sends error 2 instead.
     */
    private void firmware(OutputStream out, JSONObject req) throws Exception {
        byte[] pkg = fetch(req.getJSONObject("data").optString("url"));
        for (int p = 2; p <= 3; p++) {
            Thread.sleep(1000);
            synchronized (this) {
                firmwareProgress = pkg == null ? 0 : p;
                if (p == 3 && pkg != null) softwareVersion = new String(pkg, StandardCharsets.UTF_8).trim();
            }
            JSONObject data = new JSONObject().put("progress", firmwareProgress).put("error", pkg == null ? 2 : 0);
            out.write(new JSONObject().put("token", req.optString("token")).put("cmd", 9111).put("status", 0)
                    .put("data", data).toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (pkg == null) return;
        }
    }

    private static byte[] fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) out.write(b, 0, n);
                return out.toByteArray();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Discovery: a request that names no sn, or this printer's sn, gets this printer's details. */
    private void udpLoop() {
        byte[] buf = new byte[1024];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                JSONObject req = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                JSONObject in = req.optJSONObject("data");
                String wanted = in == null ? "" : in.optString("sn", "");
                if (!wanted.isEmpty() && !wanted.equals(sn)) continue;
                JSONObject data = new JSONObject().put("name", name).put("mac", mac).put("ip", ip).put("sn", sn)
                        .put("auth", code == null ? 0 : 1).put("ipmode", ipmode).put("type", 2)
                        .put("printer_status", status);
                byte[] reply = new JSONObject().put("cmd", req.optInt("cmd") + 8000).put("data", data)
                        .toString().getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, p.getAddress(), replyPort));
            } catch (Exception e) {
                if (!running) return;
            }
        }
    }
}
