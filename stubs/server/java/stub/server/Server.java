// Stand-in for the app's backend server: answers every API path the app calls, over in-memory data.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes on the path only (any host), lower-cased; path segments after a known prefix are read as
 * key/value pairs (banner_list/pid/3). Also serves uploads (upload/NAME), a tiny PNG for any
 * static/NAME.png and each order's QR image (qrcode/ORDER_GOODS_ID.png).
 */
public class Server {
    /** One API path. Returns the payload; the server adds code 0 and a default msg. */
    interface Route {
        JSONObject handle(Req r) throws Exception;
    }

    /** Ends a call with this code and msg (101 = bad user_id/log_id). */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer http;
    private volatile int handled;
    private final Map<String, Route> routes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Store store;
    final String base;

    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(base);
        new Uploads(this);
        new AccountApi(this);
        new CommunityApi(this);
        new ShowApi(this);
        new ShopApi(this);
        new OrderApi(this);
        new PetApi(this);
        new PointsApi(this);
        new ReportApi(this);
        new MerchantApi(this);
        http.createContext("/", this::serve);
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public static Server start(int port) throws IOException {
        Server s = new Server(port);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return base;
    }

    /** How many requests have been answered (tests wait for it to settle). */
    public int handled() {
        return handled;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this phone and not yet used, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** Marks an order paid (what the payment provider's callback would do); false if nothing was unpaid. */
    public boolean markPaid(int orderId) {
        synchronized (store) {
            return OrderApi.markPaid(store, orderId);
        }
    }

    public boolean markPaid(String orderSn) {
        synchronized (store) {
            JSONObject o = Store.find(store.orders, "order_sn", orderSn);
            return o != null && OrderApi.markPaid(store, o.getIntValue("order_id"));
        }
    }

    void on(String path, Route r) {
        routes.put(path.toLowerCase(), r);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        try {
            if (path.startsWith("static/") || path.startsWith("upload/") || path.startsWith("qrcode/")) {
                byte[] data = file(path);
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                            : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", data);
                }
                return;
            }
            Req r = new Req(this, body, ex.getRequestHeaders().getFirst("Content-Type"));
            parse(ex.getRequestURI().getRawQuery(), r.p);
            if (r.type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), r.p);
            }
            JSONObject out;
            Route route = route(path, r.p);
            try {
                if (route == null) throw new Fail(404, "接口不存在: " + path);
                synchronized (store) {
                    out = route.handle(r);
                }
                out.putIfAbsent("code", 0);
                out.putIfAbsent("msg", "操作成功");
            } catch (Fail f) {
                out = new JSONObject();
                out.put("code", f.code);
                out.put("msg", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject out = new JSONObject();
            out.put("code", 500);
            out.put("msg", String.valueOf(e));
            send(ex, 500, "application/json; charset=utf-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Exact path first, then shorter prefixes whose rest is read as key/value segments. */
    private Route route(String path, Map<String, String> p) {
        String[] seg = path.split("/");
        for (int cut = seg.length; cut > 0; cut -= 2) {
            Route r = routes.get(String.join("/", Arrays.copyOf(seg, cut)).toLowerCase());
            if (r != null) {
                for (int i = cut; i + 1 < seg.length; i += 2) p.put(seg[i], seg[i + 1]);
                return r;
            }
        }
        return null;
    }

    /** Query and form body alike: URL-encoded pairs ('+' is a space). */
    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            try {
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                p.put(k, v);
            }
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
        ex.close();
        handled++;
    }

    private byte[] file(String path) throws Exception {
        String name = path.substring(path.indexOf('/') + 1);
        if (path.startsWith("upload/")) {
            synchronized (store) {
                return files.get(name);
            }
        }
        if (path.startsWith("qrcode/")) {
            return qr(scanUrl(Integer.parseInt(name.replace(".png", ""))));
        }
        if (name.endsWith(".mp4")) return new byte[0];
        // static/NAME.png: a small square whose colour follows the name
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, c.getRGB());
        return png(img);
    }

    /**
     * The URL a merchant scans from the client's QR; answers that order (see MerchantApi). It names the
     * merchant API's public host, as the real server's QR would; the app's backend setting brings it here.
     */
    String scanUrl(int orderGoodsId) {
        return "https://api.merchant.example/api/Userssupplier/order_goods_scan/order_goods_id/" + orderGoodsId;
    }

    private static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
        }
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Keeps an uploaded file and returns the URL it is served at (no '?', '&' or '#'). */
    String keep(byte[] data, String ext) {
        String name = store.next() + "." + ext;
        files.put(name, data);
        return base + "upload/" + name;
    }

    /** One request: its parameters (query, form body and path pairs) and the auth helpers. */
    static final class Req {
        final Store st;
        final byte[] body;
        final String type;
        final Map<String, String> p = new HashMap<>();

        Req(Server server, byte[] body, String type) {
            this.st = server.store;
            this.body = body;
            this.type = type == null ? "" : type;
        }

        /** The value, or "" when absent or sent as the text "null". */
        String str(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v;
        }

        int num(String k) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The client user when a pair is sent (101 if it is wrong), else null (guest). */
        JSONObject viewer() {
            if (str("user_id").isEmpty() && str("log_id").isEmpty()) return null;
            Integer uid = st.clientLogs.get(num("log_id"));
            if (uid == null || uid != num("user_id")) throw new Fail(101, "登录已失效，请重新登录");
            return Store.find(st.clients, "user_id", uid);
        }

        /** The client user; 101 without a valid pair. */
        JSONObject user() {
            JSONObject u = viewer();
            if (u == null) throw new Fail(101, "请先登录");
            return u;
        }

        int uid() {
            return user().getIntValue("user_id");
        }

        /** The merchant of a merchant pair; 101 without a valid one. */
        JSONObject merchant() {
            Integer uid = st.merchantLogs.get(num("log_id"));
            if (uid == null || uid != num("user_id")) throw new Fail(101, "登录已失效，请重新登录");
            return Store.find(st.merchants, "user_id", uid);
        }

        /** One page of rows under key, with has_next; page from 1, page_size 10 unless sent. */
        JSONObject page(String key, List<JSONObject> all) {
            int page = Math.max(1, num("page"));
            int size = num("page_size") > 0 ? num("page_size") : 10;
            int from = Math.min(all.size(), (page - 1) * size);
            int to = Math.min(all.size(), from + size);
            JSONObject out = new JSONObject();
            out.put(key, all.subList(from, to));
            out.put("has_next", to < all.size() ? 1 : 0);
            return out;
        }
    }

    /** A payload with just a msg. */
    static JSONObject msg(String msg) {
        JSONObject o = new JSONObject();
        o.put("msg", msg);
        return o;
    }

    /** Common uploads: api/common/ajax_upload_imgs (form field img, base64) and ajax_upload_video (part upfile). */
    static final class Uploads {
        Uploads(Server s) {
            s.on("api/common/ajax_upload_imgs", r -> {
                String b64 = r.str("img").replaceFirst("^data:[^,]*,", "").replace(' ', '+');
                if (b64.isEmpty()) throw new Fail(1, "请选择图片");
                byte[] data = Base64.getMimeDecoder().decode(b64);
                JSONObject o = msg("上传成功");
                o.put("img", s.keep(data, data.length > 1 && (data[0] & 0xff) == 0xff ? "jpg" : "png"));
                return o;
            });
            s.on("api/common/ajax_upload_video", r -> {
                byte[] data = part(r, "upfile");
                if (data == null) throw new Fail(1, "请选择视频");
                JSONObject o = msg("上传成功");
                o.put("video", s.keep(data, "mp4"));
                o.put("img", s.base + "static/video-" + s.store.next() + ".png");
                return o;
            });
        }

        /** The bytes of one multipart/form-data part, or null. */
        private static byte[] part(Req r, String name) {
            int b = r.type.indexOf("boundary=");
            if (b < 0) return null;
            String boundary = "--" + r.type.substring(b + 9).replace("\"", "").trim();
            String s = new String(r.body, StandardCharsets.ISO_8859_1);
            for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0 || !part.substring(0, h).contains("name=\"" + name + "\"")) continue;
                String data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
            return null;
        }
    }
}
