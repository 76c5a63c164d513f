// Stand-in for the app's backend server: examination reports that merchants upload for checked orders.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ReportApi {
    private final Store st;

    ReportApi(Server s) {
        st = s.store;
        // the client's reports
        s.on("api/Users/report_list", r -> {
            int uid = r.uid();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject rep : Store.reversed(st.reports)) {
                JSONObject og = Store.find(st.orderGoods, "order_goods_id", rep.get("order_goods_id"));
                if (Store.find(st.orders, "order_id", og.get("order_id")).getIntValue("user_id") == uid) list.add(rep);
            }
            return r.page("data", list);
        });
        s.on("api/Userssupplier/report_list", r -> {
            JSONObject m = r.merchant();
            return r.page("data", Store.reversed(Store.where(st.reports, "merchant_id", m.get("user_id"))));
        });
        // the merchant's checked rows that have no report yet
        s.on("api/Userssupplier/order_goods_can_report_list", r -> {
            JSONObject m = r.merchant();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject og : Store.reversed(st.orderGoods)) {
                if (MerchantApi.owns(m, og) && og.getIntValue("status") == 2
                        && Store.find(st.reports, "order_goods_id", og.get("order_goods_id")) == null) {
                    list.add(OrderApi.row(s, og, true));
                }
            }
            return r.page("data", list);
        });
        // imgs arrive joined by ";" ("url1;url2") and are kept as sent
        s.on("api/Userssupplier/order_goods_report_add", r -> {
            JSONObject m = r.merchant();
            JSONObject og = Store.find(st.orderGoods, "order_goods_id", r.num("order_goods_id"));
            if (og == null || !MerchantApi.owns(m, og) || og.getIntValue("status") != 2) throw new Server.Fail(1, "该订单不能上传报告");
            if (r.str("name").isEmpty()) throw new Server.Fail(1, "请输入报告名称");
            JSONObject rep = new JSONObject();
            rep.put("report_id", st.next());
            rep.put("merchant_id", m.getIntValue("user_id"));
            rep.put("order_goods_id", og.getIntValue("order_goods_id"));
            rep.put("order_sn", og.getString("order_sn"));
            rep.put("name", r.str("name"));
            rep.put("memo", r.str("memo"));
            rep.put("imgs", r.str("imgs"));
            rep.put("add_time", Store.now());
            st.reports.add(rep);
            return Server.msg("上传成功");
        });
    }
}
