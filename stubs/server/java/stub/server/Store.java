// Stand-in for the app's backend server: its in-memory data, seeded from seed.json on the classpath.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Rows are fastjson objects keyed as the app reads them. "{base}" in the seed becomes the server's
 * own address, so every image URL points back at it. Callers hold the lock on this object.
 */
final class Store {
    final JSONObject seed;
    // seeded
    final List<JSONObject> clients, merchants, stores, goodsCats, goods, articleCats, articles, jfCats, jfGoods,
            petCats, pets, shows, comments, orders, orderGoods, goodsFavs, reports, jfOrders;
    final JSONObject banners, singles;
    final int signIntegral;
    // made by the calls
    final List<JSONObject> carts = new ArrayList<>(), pointsLog = new ArrayList<>(), signs = new ArrayList<>();
    /** "userId:articleId", "userId:showId", "follower:followed" */
    final Set<String> articleFavs = new LinkedHashSet<>(), showFavs = new LinkedHashSet<>(), follows = new LinkedHashSet<>();
    /** log_id -> user_id */
    final Map<Integer, Integer> clientLogs = new HashMap<>(), merchantLogs = new HashMap<>();
    /** mobile -> last SMS code sent and not yet used */
    final Map<String, String> codes = new HashMap<>();
    private int seq = 1000;

    Store(String base) throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the classpath");
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
        }
        clients = list("clients");
        merchants = list("merchants");
        stores = list("stores");
        goodsCats = list("goods_cats");
        goods = list("goods");
        articleCats = list("article_cats");
        articles = list("articles");
        jfCats = list("jf_cats");
        jfGoods = list("jf_goods");
        petCats = list("pet_cats");
        pets = list("pets");
        shows = list("shows");
        comments = list("comments");
        orders = list("orders");
        orderGoods = list("order_goods");
        goodsFavs = list("goods_favs");
        reports = list("reports");
        jfOrders = list("jf_orders");
        banners = seed.getJSONObject("banners");
        singles = seed.getJSONObject("singles");
        signIntegral = seed.getIntValue("sign_integral");
        for (Object f : seed.getJSONArray("follows")) follows.add((String) f);
        for (Object f : seed.getJSONArray("show_favs")) showFavs.add((String) f);
        for (Object f : seed.getJSONArray("article_favs")) articleFavs.add((String) f);
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : seed.getJSONArray(key)) l.add((JSONObject) o);
        return l;
    }

    int next() {
        return ++seq;
    }

    /** The first row whose key equals value (compared as text, so 3 and "3" match). */
    static JSONObject find(List<JSONObject> l, String key, Object value) {
        for (JSONObject o : l) if (Objects.equals(String.valueOf(o.get(key)), String.valueOf(value))) return o;
        return null;
    }

    /** find, or a code-1 answer with msg. */
    static JSONObject need(List<JSONObject> l, String key, Object value, String msg) {
        JSONObject o = find(l, key, value);
        if (o == null) throw new Server.Fail(1, msg);
        return o;
    }

    static List<JSONObject> where(List<JSONObject> l, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : l) if (Objects.equals(String.valueOf(o.get(key)), String.valueOf(value))) out.add(o);
        return out;
    }

    /** A goods row's "imgs" URLs as the detail pages read them: [{img_url}]. */
    static JSONArray imgList(JSONObject goods) {
        JSONArray list = new JSONArray();
        for (Object url : goods.getJSONArray("imgs")) {
            JSONObject i = new JSONObject();
            i.put("img_url", url);
            list.add(i);
        }
        return list;
    }

    static JSONObject copy(JSONObject o) {
        return new JSONObject(new java.util.LinkedHashMap<>(o));
    }

    static <T> List<T> reversed(List<T> l) {
        List<T> out = new ArrayList<>(l);
        java.util.Collections.reverse(out);
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static JSONArray ints(String csv) {
        JSONArray a = new JSONArray();
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) a.add(Integer.parseInt(s.trim()));
        }
        return a;
    }

    /** A new session for a client (merchant=false) or merchant; the login answer. */
    JSONObject login(JSONObject user, boolean merchant, String msg) {
        int logId = next();
        (merchant ? merchantLogs : clientLogs).put(logId, user.getIntValue("user_id"));
        JSONObject o = Server.msg(msg);
        o.put("user_id", user.getIntValue("user_id"));
        o.put("log_id", logId);
        return o;
    }

    /** Checks and uses up the SMS code sent to mobile. */
    void takeCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) throw new Server.Fail(1, "验证码错误");
        codes.remove(mobile);
    }

    JSONObject client(int id) {
        return find(clients, "user_id", id);
    }

    boolean follows(int follower, int followed) {
        return follows.contains(follower + ":" + followed);
    }

    int countFollows(int uid, boolean fans) {
        int n = 0;
        for (String f : follows) if (f.split(":")[fans ? 1 : 0].equals(String.valueOf(uid))) n++;
        return n;
    }
}
