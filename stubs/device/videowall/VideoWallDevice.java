/*
 * Stand-in for the video-wall processor that the app controls (no such device is here). It keeps
 * the device's state in memory and answers the app's TCP commands and UDP search broadcasts in
 * the shapes the app's parsers read (../shared/device-protocol.md). Plain Java, no libraries.
 *
 * By hand:  java stubs/device/videowall/VideoWallDevice.java [--port 5000] [--inputs 1,1,2,3]
 *           [--outputs 1,1,1,1] [--grid 2x2] [--udp-port 5000] [--broadcast 127.255.255.255]
 * --inputs and --outputs list each card's type (0 = empty slot); screen 1 maps the outputs onto
 * a rows x columns grid of 1920x1080 cells.
 */
package videowall;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class VideoWallDevice {
    static class Audio {
        int dmute, dgain = 50, amute, again = 50;

        String json() {
            return "{\"Mode\":0,\"Dmute\":" + dmute + ",\"Dgain\":" + dgain + ",\"Amute\":" + amute + ",\"Again\":" + again + "}";
        }
    }

    static class Card {
        int index, type, sid, videoMode = 1;
        String name = "";
        Audio audio = new Audio();
    }

    static class Rect {
        int sid, index, outch, x, y, w, h, spacing;
    }

    static class Screen {
        int index, row = 1, col = 1, subRow = 1, subCol = 1, hsp, vsp, type = 1, status, timeCycle = 10;
        String name = "";
        List<Integer> table = new ArrayList<>();
        List<Rect> rects = new ArrayList<>();
    }

    static class Window {
        int wid, sid, zindex, xSrc, x, y, w, h, wprop;

        Window copy() {
            Window c = new Window();
            c.wid = wid; c.sid = sid; c.zindex = zindex; c.xSrc = xSrc;
            c.x = x; c.y = y; c.w = w; c.h = h; c.wprop = wprop;
            return c;
        }
    }

    static class Preset {
        int index, sid;
        String name;
        List<Window> windows = new ArrayList<>();
    }

    private final List<Card> inputs = new ArrayList<>();
    private final List<Card> outputs = new ArrayList<>();
    private final TreeMap<Integer, Screen> screens = new TreeMap<>();
    private final List<Window> windows = new ArrayList<>();
    private final TreeMap<Integer, Preset> presets = new TreeMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private int current = 1;
    private int[] preview = {1, 2, 3, 4, 5, 6, 7, 8};
    private String ip = "127.0.0.1", mask = "255.0.0.0", gateway = "127.0.0.1", mac = "02:00:00:00:00:01";
    private int netPort;
    private ServerSocket server;
    private DatagramSocket udp;
    private volatile boolean running = true;

    public VideoWallDevice(int[] inputTypes, int[] outputTypes, int rows, int cols) {
        for (int i = 0; i < inputTypes.length; i++) {
            inputs.add(card(i + 1, inputTypes[i]));
        }
        for (int i = 0; i < outputTypes.length; i++) {
            outputs.add(card(i + 1, outputTypes[i]));
        }
        Screen s = new Screen();
        s.index = 1;
        s.row = s.subRow = rows;
        s.col = s.subCol = cols;
        screens.put(1, s);
        for (int i = 0; i < rows * cols && i < outputs.size(); i++) {
            map(1, i + 1, i + 1, (i % cols) * 1920, (i / cols) * 1080, 1920, 1080, 100);
        }
    }

    private static Card card(int index, int type) {
        Card c = new Card();
        c.index = index;
        c.type = type;
        return c;
    }

    /** Every command received so far, as received (without its line end). */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Listens for TCP on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int startTcp(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        netPort = server.getLocalPort();
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client), "device-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "device-accept");
        t.setDaemon(true);
        t.start();
        return netPort;
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            StringBuilder pending = new StringBuilder();
            byte[] buf = new byte[4096];
            int n;
            while (running && (n = in.read(buf)) > 0) {
                pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                int end;
                while ((end = pending.indexOf("\n")) >= 0) {
                    String line = pending.substring(0, end + 1);
                    pending.delete(0, end + 1);
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    out.write(answer(line).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // the app closed or dropped its connection
        }
    }

    /** Listens for UDP search commands on udpPort and answers by broadcasting to that port. */
    public void startUdp(int udpPort, String broadcast) throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.setBroadcast(true);
        udp.bind(new InetSocketAddress(udpPort));
        InetAddress target = InetAddress.getByName(broadcast);
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (running) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                    String reply;
                    if (text.equals("{Qnet}")) {
                        reply = answer(text + "\r\n");
                    } else if (text.startsWith("{Setnet:")) {
                        reply = closing(text + "\r\n");
                        answer(text + "\r\n");
                    } else {
                        continue;
                    }
                    byte[] data = reply.trim().getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(data, data.length, target, udpPort));
                } catch (IOException e) {
                    return;
                }
            }
        }, "device-udp");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        running = false;
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (udp != null) udp.close();
    }

    /** Applies one command line and returns the whole reply: payload lines, then the closing line. */
    public synchronized String answer(String line) {
        String cmd = line.trim();
        received.add(cmd);
        String body = cmd.replaceAll("^\\{|\\}$", "");
        int colon = body.indexOf(':');
        String name = colon < 0 ? body : body.substring(0, colon);
        String[] a = colon < 0 ? new String[0] : body.substring(colon + 1).split(",", -1);
        StringBuilder out = new StringBuilder();
        switch (name) {
            case "Qinprop": out.append(cards("Incards", inputs, false)); break;
            case "Qoutprop": out.append(cards("Outcards", outputs, true)); break;
            case "Qrect": for (Screen s : screens.values()) out.append(screen(s)).append("\r\n"); break;
            case "Qwnd": out.append(windows(windows)); break;
            case "Qpreset": out.append(presets()); break;
            case "Qnet": out.append("{\"netprop\":{\"ip\":\"" + ip + "\",\"submask\":\"" + mask + "\",\"gateway\":\"" + gateway
                    + "\",\"port\":" + (netPort == 0 ? 5000 : netPort) + ",\"mac\":\"" + mac + "\"}}\r\n"); break;
            case "Qver": out.append(versions()); break;
            case "Qinres": out.append("{\"InRes\":{\"Width\":1920,\"Height\":1080}}\r\n"); break;
            case "Wopen": {
                Window w = new Window();
                w.sid = i(a[0]); w.wid = i(a[2]); w.xSrc = i(a[3]);
                w.x = i(a[5]); w.y = i(a[6]); w.w = i(a[7]); w.h = i(a[8]);
                windows.removeIf(o -> o.wid == w.wid);
                w.zindex = windows.size() + 1;
                windows.add(w);
                break;
            }
            case "Wshut": windows.removeIf(o -> o.wid == i(a[1])); break;
            case "Wmove": for (Window w : windows) if (w.wid == i(a[1])) { w.x = i(a[2]); w.y = i(a[3]); w.w = i(a[4]); w.h = i(a[5]); } break;
            case "Wclear": windows.removeIf(o -> o.sid == i(a[0])); break;
            case "Wprop": for (Window w : windows) if (w.wid == i(a[0])) w.wprop = i(a[2]); break;
            case "Wzindex": zorder(i(a[0]), i(a[1]) == 2); break;
            case "Sx": if (screens.containsKey(i(a[0]))) current = i(a[0]); break;
            case "Screat": create(i(a[0]), i(a[1]) == 1); break;
            case "Sprop": {
                Screen s = screens.get(i(a[0]));
                if (s != null) {
                    s.row = i(a[1]); s.col = i(a[2]); s.subRow = i(a[3]); s.subCol = i(a[4]);
                    s.hsp = i(a[5]); s.vsp = i(a[6]); s.type = i(a[7]);
                }
                break;
            }
            case "Srect": if (screens.containsKey(i(a[0]))) map(i(a[0]), i(a[1]), i(a[2]), i(a[3]), i(a[4]), i(a[5]), i(a[6]), i(a[7])); break;
            case "Sclear": unmap(i(a[0])); break;
            case "Rename": rename(i(a[0]), i(a[1]), String.join(",", Arrays.copyOfRange(a, 2, a.length))); break;
            case "Psave": {
                Preset p = new Preset();
                p.sid = i(a[0]); p.index = i(a[1]);
                p.name = String.join(",", Arrays.copyOfRange(a, 2, a.length));
                for (Window w : windows) if (w.sid == p.sid) p.windows.add(w.copy());
                presets.put(p.index, p);
                break;
            }
            case "Pload": {
                Preset p = presets.get(i(a[0]));
                if (p != null) {
                    windows.removeIf(o -> o.sid == p.sid);
                    for (Window w : p.windows) windows.add(w.copy());
                }
                break;
            }
            case "Pdelete": presets.values().removeIf(p -> a.length > 1 ? p.sid == i(a[0]) : p.index == i(a[0])); break;
            case "Pplaypara": {
                Screen s = screens.get(i(a[0]));
                if (s != null) {
                    s.timeCycle = i(a[1]);
                    s.table.clear();
                    for (int k = 2; k < a.length; k++) if (!a[k].isEmpty()) s.table.add(i(a[k]));
                }
                break;
            }
            case "Pplayback": { Screen s = screens.get(i(a[0])); if (s != null) s.status = i(a[1]); break; }
            case "Preview": for (int k = 0; k < 8 && k < a.length; k++) preview[k] = i(a[k]); break;
            case "Iaudiogain": audio(inputs, a, true); break;
            case "Iaudiomute": audio(inputs, a, false); break;
            case "Oaudiomute": audio(outputs, a, false); break;
            case "Ovideomode": { Card c = find(outputs, i(a[0])); if (c != null) c.videoMode = i(a[1]); break; }
            case "Setnet": ip = a[0]; mac = a[1]; mask = a[2]; gateway = a[3]; break;
            default: break;
        }
        return out.append(closing(line)).toString();
    }

    private static String closing(String line) {
        return "{\"success\":1,\"data\":\"" + esc(line) + "\"}\r\n";
    }

    private static int i(String s) {
        return Integer.parseInt(s.trim());
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\r': b.append("\\r"); break;
                case '\n': b.append("\\n"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
            }
        }
        return b.toString();
    }

    private static String ver() {
        return "{\"hw\":\"1.0\",\"mcu\":\"1.1\",\"fpga\":\"1.2\"}";
    }

    private String cards(String key, List<Card> list, boolean out) {
        StringBuilder b = new StringBuilder("{\"" + key + "\":[");
        for (int k = 0; k < list.size(); k++) {
            Card c = list.get(k);
            if (k > 0) b.append(',');
            b.append("{\"Index\":").append(c.index);
            if (out) b.append(",\"Sid\":").append(c.sid);
            b.append(",\"Type\":").append(c.type).append(",\"Signal\":").append(c.type == 0 ? 0 : 1);
            if (out) b.append(",\"VideoMode\":").append(c.videoMode);
            b.append(",\"Name\":\"").append(esc(c.name)).append("\",\"Audio\":").append(c.audio.json())
                    .append(",\"Ver\":").append(ver()).append('}');
        }
        return b.append("]}\r\n").toString();
    }

    private String screen(Screen s) {
        StringBuilder b = new StringBuilder("{\"ScreenInfo\":{\"isCurrent\":" + (s.index == current ? 1 : 0)
                + ",\"Index\":" + s.index + ",\"Row\":" + s.row + ",\"Col\":" + s.col + ",\"SubRow\":" + s.subRow
                + ",\"SubCol\":" + s.subCol + ",\"Hspacing\":" + s.hsp + ",\"Vspacing\":" + s.vsp + ",\"Mode\":0,\"Type\":"
                + s.type + ",\"BKGvalid\":0,\"Res\":\"1920x1080\",\"Name\":\"" + esc(s.name) + "\",\"Brightness\":100,"
                + "\"ScenePollingPara\":{\"Status\":" + s.status + ",\"Index\":0,\"TimeCycle\":" + s.timeCycle
                + ",\"Num\":" + s.table.size() + ",\"Table\":" + s.table.toString().replace(" ", "") + "}},\"RectPara\":[");
        for (int k = 0; k < s.rects.size(); k++) {
            Rect r = s.rects.get(k);
            if (k > 0) b.append(',');
            b.append("{\"Sid\":").append(r.sid).append(",\"Index\":").append(r.index).append(",\"Outch\":").append(r.outch)
                    .append(",\"X\":").append(r.x).append(",\"Y\":").append(r.y).append(",\"W\":").append(r.w)
                    .append(",\"H\":").append(r.h).append(",\"Spacing\":").append(r.spacing).append('}');
        }
        return b.append("]}").toString();
    }

    private static String windows(List<Window> list) {
        StringBuilder b = new StringBuilder("{\"Windows\":[");
        for (int k = 0; k < list.size(); k++) {
            Window w = list.get(k);
            if (k > 0) b.append(',');
            b.append("{\"Wid\":").append(w.wid).append(",\"Rev\":0,\"Sid\":").append(w.sid).append(",\"Zindex\":").append(w.zindex)
                    .append(",\"xSrc\":").append(w.xSrc).append(",\"CropIndex\":0,\"X\":").append(w.x).append(",\"Y\":").append(w.y)
                    .append(",\"W\":").append(w.w).append(",\"H\":").append(w.h).append(",\"Wprop\":").append(w.wprop).append('}');
        }
        return b.append("]}\r\n").toString();
    }

    private String presets() {
        StringBuilder b = new StringBuilder("{\"Presets\":[");
        boolean first = true;
        for (Preset p : presets.values()) {
            if (!first) b.append(',');
            first = false;
            b.append("{\"Index\":").append(p.index).append(",\"Sid\":").append(p.sid).append(",\"Name\":\"").append(esc(p.name)).append("\"}");
        }
        return b.append("]}\r\n").toString();
    }

    private String versions() {
        StringBuilder b = new StringBuilder("{\"VersionInfo\":{\"ctrlcard\":" + ver() + ",\"incard\":[");
        for (int k = 0; k < inputs.size(); k++) {
            b.append(k > 0 ? "," : "").append("{\"ch\":").append(k + 1).append(',').append(ver().substring(1));
        }
        b.append("],\"outcard\":[");
        for (int k = 0; k < outputs.size(); k++) {
            b.append(k > 0 ? "," : "").append("{\"ch\":").append(k + 1).append(',').append(ver().substring(1));
        }
        return b.append("]}}\r\n").toString();
    }

    private void zorder(int wid, boolean top) {
        Window w = null;
        for (Window o : windows) if (o.wid == wid) w = o;
        if (w == null) return;
        windows.remove(w);
        if (top) windows.add(w); else windows.add(0, w);
        for (int k = 0; k < windows.size(); k++) windows.get(k).zindex = k + 1;
    }

    private void create(int sid, boolean create) {
        if (create) {
            Screen s = new Screen();
            s.index = sid;
            screens.putIfAbsent(sid, s);
        } else if (screens.containsKey(sid)) {
            unmap(sid);
            screens.remove(sid);
            windows.removeIf(o -> o.sid == sid);
            presets.values().removeIf(p -> p.sid == sid);
            if (current == sid) current = screens.firstKey();
        }
    }

    private void map(int sid, int index, int outch, int x, int y, int w, int h, int spacing) {
        for (Screen s : screens.values()) s.rects.removeIf(r -> r.outch == outch || (r.sid == sid && r.x == x && r.y == y));
        Rect r = new Rect();
        r.sid = sid; r.index = index; r.outch = outch; r.x = x; r.y = y; r.w = w; r.h = h; r.spacing = spacing;
        screens.get(sid).rects.add(r);
        Card c = find(outputs, outch);
        if (c != null) c.sid = sid;
    }

    private void unmap(int sid) {
        Screen s = screens.get(sid);
        if (s != null) s.rects.clear();
        for (Card c : outputs) if (c.sid == sid) c.sid = 0;
    }

    private void rename(int what, int index, String name) {
        if (what == 1 && screens.containsKey(index)) screens.get(index).name = name;
        if (what == 2 && presets.containsKey(index)) presets.get(index).name = name;
        Card c = what == 3 ? find(inputs, index) : what == 4 ? find(outputs, index) : null;
        if (c != null) c.name = name;
    }

    private static void audio(List<Card> list, String[] a, boolean gain) {
        Card c = find(list, i(a[0]));
        if (c == null) return;
        int v = i(a[2]);
        if (i(a[1]) == 1) {
            if (gain) c.audio.dgain = v; else c.audio.dmute = v;
        } else {
            if (gain) c.audio.again = v; else c.audio.amute = v;
        }
    }

    private static Card find(List<Card> list, int index) {
        for (Card c : list) if (c.index == index) return c;
        return null;
    }

    private static int[] types(String list) {
        return Arrays.stream(list.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    public static void main(String[] args) throws Exception {
        int port = 5000, udpPort = 5000;
        String in = "1,1,2,3,4,5,6,1,1,1", out = "1,1,1,1", grid = "2x2", broadcast = "127.255.255.255";
        for (int k = 0; k + 1 < args.length; k += 2) {
            switch (args[k]) {
                case "--port": port = Integer.parseInt(args[k + 1]); break;
                case "--udp-port": udpPort = Integer.parseInt(args[k + 1]); break;
                case "--inputs": in = args[k + 1]; break;
                case "--outputs": out = args[k + 1]; break;
                case "--grid": grid = args[k + 1]; break;
                case "--broadcast": broadcast = args[k + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[k]);
            }
        }
        String[] rc = grid.split("x");
        VideoWallDevice device = new VideoWallDevice(types(in), types(out), Integer.parseInt(rc[0]), Integer.parseInt(rc[1]));
        device.startTcp(port);
        device.startUdp(udpPort, broadcast);
        System.out.println("video-wall stand-in: TCP 127.0.0.1:" + device.netPort + ", UDP " + udpPort + " -> " + broadcast);
        Thread.currentThread().join();
    }
}
