// Stand-in for the app's backend server: daily sign-in, points and their log, the points mall and exchanges.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class PointsApi {
    private final Store st;

    PointsApi(Server s) {
        st = s.store;
        s.on("api/Signin/index", r -> {
            JSONObject u = r.user();
            List<JSONObject> signs = Store.where(st.signs, "user_id", u.get("user_id"));
            String month = Store.today().substring(0, 8);
            List<JSONObject> thisMonth = new ArrayList<>();
            for (JSONObject sign : signs) if (sign.getString("date").startsWith(month)) thisMonth.add(sign);
            JSONObject o = new JSONObject();
            o.put("integral", u.getIntValue("integral"));
            o.put("tody_integral", st.signIntegral);
            o.put("today_is_signin", signedToday(u) ? 1 : 0);
            o.put("singin_count", signs.size());
            o.put("this_month_list", thisMonth);
            return o;
        });
        // The amount is the server's own; the integral and date the app sends are not trusted.
        s.on("api/Signin/sign_add", r -> {
            JSONObject u = r.user();
            if (signedToday(u)) throw new Server.Fail(1, "今天已经签到过了");
            JSONObject sign = new JSONObject();
            sign.put("user_id", u.getIntValue("user_id"));
            sign.put("date", Store.today());
            st.signs.add(sign);
            points(u, st.signIntegral, "每日签到");
            return Server.msg("签到成功，积分+" + st.signIntegral);
        });
        s.on("api/Signin/log_list", r -> r.page("data", Store.reversed(Store.where(st.pointsLog, "user_id", r.uid()))));
        s.on("api/Goodsintegral/goods_cat", r -> {
            JSONObject o = new JSONObject();
            o.put("data", st.jfCats);
            return o;
        });
        s.on("api/Goodsintegral/index", r -> {
            int cat = r.num("cat_id");
            String q = r.str("keywords");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : st.jfGoods) {
                if ((cat == 0 || g.getIntValue("cat_id") == cat) && g.getString("goods_name").contains(q)
                        && (r.num("is_best") == 0 || g.getIntValue("is_best") == 1)) {
                    JSONObject o = new JSONObject();
                    for (String k : new String[]{"goods_id", "goods_name", "goods_integral", "goods_number"}) o.put(k, g.get(k));
                    o.put("img_url", g.getJSONArray("imgs").getString(0));
                    list.add(o);
                }
            }
            return r.page("data", list);
        });
        s.on("api/Goodsintegral/goods_detail", r -> {
            JSONObject viewer = r.viewer();
            JSONObject g = goods(r);
            JSONObject data = new JSONObject();
            for (String k : new String[]{"goods_id", "goods_name", "goods_integral", "goods_number", "content"}) data.put(k, g.get(k));
            data.put("img_list", Store.imgList(g));
            JSONObject o = new JSONObject();
            o.put("data", data);
            // a guest may press the button (it leads to login); a user needs the points
            o.put("is_can_change", g.getIntValue("goods_number") > 0
                    && (viewer == null || viewer.getIntValue("integral") >= g.getIntValue("goods_integral")) ? 1 : 0);
            o.put("is_login", viewer == null ? 0 : 1);
            return o;
        });
        s.on("api/Goodsintegral/order_done", r -> {
            JSONObject u = r.user();
            JSONObject g = goods(r);
            int cost = g.getIntValue("goods_integral");
            if (g.getIntValue("goods_number") < 1) throw new Server.Fail(1, "库存不足");
            if (u.getIntValue("integral") < cost) throw new Server.Fail(1, "积分不足");
            g.put("goods_number", g.getIntValue("goods_number") - 1);
            points(u, -cost, "兑换" + g.getString("goods_name"));
            JSONObject o = new JSONObject();
            o.put("order_id", st.next());
            o.put("order_sn", "JF" + Store.today().replace("-", "") + o.getIntValue("order_id"));
            o.put("user_id", u.getIntValue("user_id"));
            o.put("goods_id", g.getIntValue("goods_id"));
            o.put("goods_name", g.getString("goods_name"));
            o.put("goods_img", g.getJSONArray("imgs").getString(0));
            o.put("goods_integral", cost);
            o.put("goods_number", 1);
            for (String k : new String[]{"name", "mobile", "address", "memo"}) o.put(k, r.str(k));
            o.put("add_time", Store.now());
            st.jfOrders.add(o);
            return Server.msg("兑换成功");
        });
        s.on("api/Goodsintegral/order_list", r -> r.page("data", Store.reversed(Store.where(st.jfOrders, "user_id", r.uid()))));
    }

    private JSONObject goods(Server.Req r) {
        return Store.need(st.jfGoods, "goods_id", r.num("goods_id"), "商品不存在");
    }

    private boolean signedToday(JSONObject u) {
        for (JSONObject sign : Store.where(st.signs, "user_id", u.get("user_id"))) {
            if (sign.getString("date").equals(Store.today())) return true;
        }
        return false;
    }

    /** Changes the balance and logs it (integral shown as "+5" / "-300"). */
    private void points(JSONObject u, int delta, String memo) {
        u.put("integral", u.getIntValue("integral") + delta);
        JSONObject log = new JSONObject();
        log.put("user_id", u.getIntValue("user_id"));
        log.put("memo", memo);
        log.put("integral", (delta > 0 ? "+" : "") + delta);
        log.put("add_time", Store.now());
        st.pointsLog.add(log);
    }
}
