// Stand-in for the app's backend server: merchant login and profile, the merchant's orders, checks and QR scans.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class MerchantApi {
    private final Store st;

    MerchantApi(Server s) {
        st = s.store;
        s.on("api/userssupplier/clogin_action", r -> {
            JSONObject m = Store.need(st.merchants, "user_name", r.str("mobile"), "该手机号不是商家账号");
            st.takeCode(r.str("mobile"), r.str("code"));
            return st.login(m, true, "登录成功");
        });
        s.on("api/userssupplier/logout_action", r -> {
            r.merchant();
            st.merchantLogs.remove(r.num("log_id"));
            return Server.msg("退出成功");
        });
        s.on("api/Userssupplier/users_info", r -> {
            JSONObject m = r.merchant();
            JSONObject info = new JSONObject();
            for (String k : new String[]{"user_id", "user_name", "user_nick", "user_img", "memo", "shop_name", "address", "open_time"}) {
                info.put(k, m.get(k));
            }
            int[] n = new int[3];
            for (JSONObject og : st.orderGoods) {
                int status = og.getIntValue("status");
                if (owns(m, og) && status != 0) n[status == 1 ? 0 : status == 2 ? 1 : 2]++;
            }
            info.put("order_not_used", n[0]);
            info.put("order_used", n[1]);
            info.put("order_cancel", n[2]);
            JSONObject o = new JSONObject();
            o.put("user_info", info);
            return o;
        });
        s.on("api/Userssupplier/users_info_edit_action", r -> {
            JSONObject m = r.merchant();
            for (String k : new String[]{"user_img", "user_nick", "shop_name", "address", "open_time", "memo"}) m.put(k, r.str(k));
            return Server.msg("保存成功");
        });
        // paid rows of the merchant's stores; order_status absent | 1 | 2 | "-1,3,4"
        s.on("api/Userssupplier/order_list", r -> {
            JSONObject m = r.merchant();
            List<Integer> filter = r.str("order_status").isEmpty() ? null : Store.ints(r.str("order_status")).toJavaList(Integer.class);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject og : Store.reversed(st.orderGoods)) {
                int status = og.getIntValue("status");
                if (owns(m, og) && status != 0 && (filter == null || filter.contains(status))) list.add(OrderApi.row(s, og, true));
            }
            return r.page("data", list);
        });
        s.on("api/Userssupplier/order_goods_check_action", r -> {
            JSONObject og = mine(r);
            if (og.getIntValue("status") != 1) throw new Server.Fail(1, "该订单不能核销");
            og.put("status", 2);
            og.put("check_time", Store.now());
            return Server.msg("核销成功");
        });
        // the URL inside an order's QR (Server.scanUrl): order_goods_scan/order_goods_id/N
        s.on("api/Userssupplier/order_goods_scan", r -> {
            JSONObject og = mine(r);
            JSONObject o = new JSONObject();
            o.put("data", OrderApi.row(s, og, true));
            return o;
        });
    }

    static boolean owns(JSONObject merchant, JSONObject og) {
        return merchant.getJSONArray("stores").contains(og.getIntValue("store_id"));
    }

    /** A paid row of this merchant's stores, by order_goods_id. */
    private JSONObject mine(Server.Req r) {
        JSONObject m = r.merchant();
        JSONObject og = Store.find(st.orderGoods, "order_goods_id", r.num("order_goods_id"));
        if (og == null || !owns(m, og)) throw new Server.Fail(1, "不是本店的订单");
        if (og.getIntValue("status") == 0) throw new Server.Fail(1, "订单尚未支付");
        return og;
    }
}
