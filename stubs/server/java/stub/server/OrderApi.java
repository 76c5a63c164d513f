// Stand-in for the app's backend server: checkout, orders, payment requests and refunds.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * An order holds one order-goods row per cart row. Row status: 0 unpaid, 1 to use, 2 used,
 * 3 refund asked, 4 refunded, -1 closed. Orders stay unpaid until Server.markPaid, since the
 * payment providers' answer never reaches this stand-in.
 */
final class OrderApi {
    private static final String[] LABELS = {"待付款", "待使用", "已使用", "退款中", "已退款"};
    private final Server server;
    private final Store st;

    OrderApi(Server s) {
        server = s;
        st = s.store;
        s.on("api/cart/order_confirm", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : checkout(r)) rows.add(ShopApi.cartRow(st, c));
            JSONObject o = new JSONObject();
            o.put("cart_list", rows);
            o.put("total_price", total(rows).toPlainString());
            return o;
        });
        s.on("api/cart/order_done", r -> {
            List<JSONObject> carts = checkout(r);
            JSONObject order = new JSONObject();
            order.put("order_id", st.next());
            order.put("order_sn", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.getIntValue("order_id"));
            order.put("user_id", r.uid());
            order.put("mobile", r.str("mobile"));
            order.put("memo", r.str("memo"));
            order.put("add_time", Store.now());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : carts) {
                JSONObject row = ShopApi.cartRow(st, c);
                JSONObject og = new JSONObject();
                og.put("order_goods_id", st.next());
                og.put("order_id", order.getIntValue("order_id"));
                og.put("order_sn", order.getString("order_sn") + "-" + (rows.size() + 1));
                for (String k : new String[]{"goods_id", "spc_id", "store_id", "goods_price"}) og.put(k, row.get(k));
                og.put("goods_number", c.getIntValue("number"));
                og.put("goods_amount", row.getString("total_price"));
                og.put("status", 0);
                st.orderGoods.add(og);
                rows.add(row);
            }
            order.put("order_amount", total(rows).toPlainString());
            st.orders.add(order);
            st.carts.removeAll(carts);
            JSONObject o = Server.msg("下单成功");
            o.put("order_id", order.getIntValue("order_id"));
            o.put("order_sn", order.getString("order_sn"));
            o.put("total_price", order.getString("order_amount"));
            return o;
        });
        s.on("api/pay/pay", this::pay);
        s.on("api/users/order_list", r -> {
            int uid = r.uid();
            List<Integer> filter = r.str("order_status").isEmpty() ? null : Store.ints(r.str("order_status")).toJavaList(Integer.class);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject og : Store.reversed(st.orderGoods)) {
                if (order(og).getIntValue("user_id") == uid && (filter == null || filter.contains(og.getIntValue("status")))) {
                    list.add(row(server, og, false));
                }
            }
            return r.page("order_list", list);
        });
        s.on("api/users/order_refund", r -> {
            JSONObject viewer = r.viewer();
            JSONObject og = Store.need(st.orderGoods, "order_goods_id", r.num("order_goods_id"), "订单不存在");
            if (viewer != null && order(og).getIntValue("user_id") != viewer.getIntValue("user_id")) throw new Server.Fail(1, "订单不存在");
            if (og.getIntValue("status") != 1) throw new Server.Fail(1, "该订单不能退款");
            if (r.str("refund_account").isEmpty()) throw new Server.Fail(1, "请输入退款账号");
            og.put("status", 3);
            og.put("refund_memo", r.str("refund_memo"));
            og.put("refund_payid", r.num("refund_payid"));
            og.put("refund_account", r.str("refund_account"));
            og.put("refund_time", Store.now());
            return Server.msg("退款申请已提交");
        });
    }

    /** The user's cart rows named by cart_ids; at least one. */
    private List<JSONObject> checkout(Server.Req r) {
        List<JSONObject> carts = ShopApi.carts(st, r.uid(), r.str("cart_ids"));
        if (carts.isEmpty()) throw new Server.Fail(1, "请选择商品");
        return carts;
    }

    private static BigDecimal total(List<JSONObject> rows) {
        BigDecimal t = BigDecimal.ZERO;
        for (JSONObject row : rows) t = t.add(row.getBigDecimal("total_price"));
        return t;
    }

    private JSONObject order(JSONObject og) {
        return Store.find(st.orders, "order_id", og.get("order_id"));
    }

    /**
     * What the app hands to the payment SDKs: pay_id 1 an Alipay order string, 2 the WeChat
     * request fields. Nothing is marked paid here.
     */
    private JSONObject pay(Server.Req r) throws Exception {
        int uid = r.uid();
        JSONObject order = Store.find(st.orders, "order_sn", r.str("order_sn"));
        if (order == null || order.getIntValue("user_id") != uid) throw new Server.Fail(1, "订单不存在");
        boolean unpaid = false;
        for (JSONObject og : Store.where(st.orderGoods, "order_id", order.get("order_id"))) unpaid |= og.getIntValue("status") == 0;
        if (!unpaid) throw new Server.Fail(1, "订单已支付");
        String sn = order.getString("order_sn"), amount = order.getString("order_amount");
        JSONObject o = new JSONObject();
        if (r.num("pay_id") == 1) {
            // A real Alipay app order string carries the merchant's app_id, a sign_type and an RSA
            // signature. This one has a fixed app_id and an MD5 hex of order_sn plus amount, so
            // the Alipay SDK cannot complete a payment from it.
            o.put("data", "app_id=stand-in&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + Store.now()
                    + "&biz_content={\"out_trade_no\":\"" + sn + "\",\"total_amount\":\"" + amount + "\",\"subject\":\"订单" + sn + "\"}"
                    + "&sign=" + md5(sn + amount));
        } else if (r.num("pay_id") == 2) {
            Map<String, String> req = new TreeMap<>();
            req.put("partnerid", "stand-in");
            req.put("prepayid", "wx" + sn);
            req.put("package", "Sign=WXPay");
            req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // A real WeChat Pay app request also carries appid, and its sign is the MD5 of the
            // key=value pairs joined by & with the merchant key appended. Here it is the MD5 of
            // the TreeMap's "{k=v, ...}" text with no key.
            req.put("sign", md5(req.toString()).toUpperCase());
            o.put("data", new JSONObject(new TreeMap<String, Object>(req)));
        } else {
            throw new Server.Fail(1, "请选择支付方式");
        }
        return o;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Moves the order's unpaid rows to "to use" and counts the sales; false if none was unpaid. */
    static boolean markPaid(Store st, int orderId) {
        boolean changed = false;
        for (JSONObject og : Store.where(st.orderGoods, "order_id", orderId)) {
            if (og.getIntValue("status") != 0) continue;
            og.put("status", 1);
            og.put("pay_time", Store.now());
            JSONObject g = Store.find(st.goods, "goods_id", og.get("goods_id"));
            g.put("sale_count", g.getIntValue("sale_count") + og.getIntValue("goods_number"));
            changed = true;
        }
        return changed;
    }

    /**
     * An order-goods row. Client (merchant=false): status = label, order_status = int, with the
     * QR image and pay fields. Merchant: status = int, status_name = label, client_mobile.
     */
    static JSONObject row(Server server, JSONObject og, boolean merchant) {
        Store st = server.store;
        JSONObject order = Store.find(st.orders, "order_id", og.get("order_id"));
        JSONObject g = Store.find(st.goods, "goods_id", og.get("goods_id"));
        JSONObject spec = Store.find(g.getJSONArray("specs").toJavaList(JSONObject.class), "spc_id", og.get("spc_id"));
        JSONObject store = Store.find(st.stores, "store_id", og.get("store_id"));
        JSONObject o = new JSONObject();
        for (String k : Arrays.asList("order_goods_id", "order_sn", "goods_price", "goods_number", "goods_amount")) o.put(k, og.get(k));
        o.put("goods_name", g.getString("goods_name"));
        o.put("cat_name", Store.find(st.goodsCats, "cat_id", g.get("cat_id")).getString("cat_name"));
        o.put("img_url", g.getJSONArray("imgs").getString(0));
        o.put("spc_memo", spec.getString("memo"));
        o.put("order_time", order.getString("add_time"));
        o.put("client_memo", order.getString("memo"));
        int status = og.getIntValue("status");
        String label = status >= 0 && status < LABELS.length ? LABELS[status] : "已关闭";
        if (merchant) {
            o.put("status", status);
            o.put("status_name", label);
            o.put("client_mobile", order.getString("mobile"));
        } else {
            o.put("status", label);
            o.put("order_status", status);
            o.put("order_order_sn", order.getString("order_sn"));
            o.put("order_amount", order.getString("order_amount"));
            o.put("qrcode_url", server.base + "qrcode/" + og.getIntValue("order_goods_id") + ".png");
            o.put("shop_name", store.getString("shop_name"));
            o.put("shop_address", store.getString("address"));
        }
        return o;
    }
}
