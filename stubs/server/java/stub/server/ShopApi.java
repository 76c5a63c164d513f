// Stand-in for the app's backend server: goods, their categories and stores, goods favourites, the cart.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class ShopApi {
    private final Store st;

    ShopApi(Server s) {
        st = s.store;
        s.on("api/goods/goods_cat_son", r -> {
            JSONObject o = new JSONObject();
            o.put("data", Store.where(st.goodsCats, "parent_id", r.num("parent_id")));
            return o;
        });
        s.on("api/goods/index", r -> {
            int parent = r.num("parent_id"), cat = r.num("cat_id");
            String q = r.str("keywords");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : st.goods) {
                JSONObject c = Store.find(st.goodsCats, "cat_id", g.get("cat_id"));
                if ((parent == 0 || c.getIntValue("parent_id") == parent) && (cat == 0 || c.getIntValue("cat_id") == cat)
                        && g.getString("goods_name").contains(q)) {
                    list.add(card(st, g));
                }
            }
            return r.page("data", list);
        });
        s.on("api/goods/goods_detail", r -> {
            JSONObject viewer = r.viewer();
            JSONObject g = goods(r);
            JSONObject data = card(st, g);
            data.put("img_list", Store.imgList(g));
            data.put("spc_list", g.getJSONArray("specs"));
            data.put("store_list", stores(g));
            data.put("content", g.getString("content"));
            JSONArray links = new JSONArray();
            for (Object id : g.getJSONArray("links")) links.add(card(st, Store.find(st.goods, "goods_id", id)));
            JSONObject o = new JSONObject();
            o.put("data", data);
            o.put("is_fav", viewer != null && fav(viewer.getIntValue("user_id"), g.getIntValue("goods_id")) != null ? 1 : 0);
            o.put("link_goods_list", links);
            return o;
        });
        s.on("api/goods/goods_detail_shops", r -> {
            JSONObject o = new JSONObject();
            List<JSONObject> list = stores(goods(r));
            // city: only the stores in that city
            if (!r.str("city").isEmpty()) list.removeIf(shop -> !r.str("city").equals(shop.getString("city")));
            o.put("data", list);
            return o;
        });
        s.on("api/users/goods_fav_add", r -> {
            int uid = r.uid();
            int gid = goods(r).getIntValue("goods_id");
            if (fav(uid, gid) != null) throw new Server.Fail(1, "已经收藏过了");
            JSONObject f = new JSONObject();
            f.put("fav_id", st.next());
            f.put("user_id", uid);
            f.put("goods_id", gid);
            st.goodsFavs.add(f);
            return Server.msg("收藏成功");
        });
        s.on("api/users/goods_fav_delete_goods_id", r -> {
            JSONObject f = fav(r.uid(), r.num("goods_id"));
            if (f == null) throw new Server.Fail(1, "尚未收藏");
            st.goodsFavs.remove(f);
            return Server.msg("取消收藏成功");
        });
        s.on("api/users/goods_fav_list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject f : Store.reversed(Store.where(st.goodsFavs, "user_id", r.uid()))) {
                JSONObject o = card(st, Store.find(st.goods, "goods_id", f.get("goods_id")));
                o.put("fav_id", f.getIntValue("fav_id"));
                list.add(o);
            }
            return r.page("data", list);
        });
        s.on("api/users/goods_fav_delete", r -> {
            JSONObject viewer = r.viewer();
            if (viewer == null) throw new Server.Fail(1, "请先登录");
            JSONArray ids = Store.ints(r.str("fav_ids"));
            st.goodsFavs.removeIf(f -> f.getIntValue("user_id") == viewer.getIntValue("user_id") && ids.contains(f.getIntValue("fav_id")));
            return Server.msg("删除成功");
        });
        s.on("api/cart/add_to_cart", r -> {
            int uid = r.uid();
            JSONObject g = goods(r);
            Store.need(g.getJSONArray("specs").toJavaList(JSONObject.class), "spc_id", r.num("spc_id"), "请选择规格");
            if (!g.getJSONArray("stores").contains(r.num("store_id"))) throw new Server.Fail(1, "请选择门店");
            if (r.num("number") < 1) throw new Server.Fail(1, "数量不正确");
            JSONObject c = new JSONObject();
            c.put("cart_id", st.next());
            c.put("user_id", uid);
            c.put("goods_id", g.getIntValue("goods_id"));
            c.put("spc_id", r.num("spc_id"));
            c.put("store_id", r.num("store_id"));
            c.put("number", r.num("number"));
            st.carts.add(c);
            JSONObject o = Server.msg("加入购物车成功");
            o.put("cart_id", c.getIntValue("cart_id"));
            return o;
        });
        s.on("api/cart/index", r -> {
            List<JSONObject> list = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (JSONObject c : Store.reversed(Store.where(st.carts, "user_id", r.uid()))) {
                JSONObject row = cartRow(st, c);
                total = total.add(row.getBigDecimal("total_price"));
                list.add(row);
            }
            JSONObject o = new JSONObject();
            o.put("cart_list", list);
            o.put("total_price", total.toPlainString());
            return o;
        });
        s.on("api/cart/cart_update_number", r -> {
            List<JSONObject> rows = carts(st, r.uid(), r.str("cart_ids"));
            JSONArray numbers = Store.ints(r.str("numbers"));
            for (int i = 0; i < rows.size() && i < numbers.size(); i++) {
                if (numbers.getIntValue(i) > 0) rows.get(i).put("number", numbers.getIntValue(i));
            }
            return Server.msg("更新成功");
        });
        s.on("api/cart/cart_del", r -> {
            st.carts.removeAll(carts(st, r.uid(), r.str("cart_ids")));
            return Server.msg("删除成功");
        });
    }

    private JSONObject goods(Server.Req r) {
        return Store.need(st.goods, "goods_id", r.num("goods_id"), "商品不存在");
    }

    private JSONObject fav(int uid, int gid) {
        for (JSONObject f : st.goodsFavs) {
            if (f.getIntValue("user_id") == uid && f.getIntValue("goods_id") == gid) return f;
        }
        return null;
    }

    private List<JSONObject> stores(JSONObject g) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : g.getJSONArray("stores")) list.add(Store.find(st.stores, "store_id", id));
        return list;
    }

    /** A goods card: goods_id, img_url, cat_name, goods_name, price, sale_count, tips. */
    static JSONObject card(Store st, JSONObject g) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"goods_id", "goods_name", "price", "sale_count", "tips"}) o.put(k, g.get(k));
        o.put("img_url", g.getJSONArray("imgs").getString(0));
        o.put("cat_name", Store.find(st.goodsCats, "cat_id", g.get("cat_id")).getString("cat_name"));
        return o;
    }

    /** The user's cart rows with these ids, in the order given. */
    static List<JSONObject> carts(Store st, int uid, String ids) {
        List<JSONObject> list = new ArrayList<>();
        for (Object id : Store.ints(ids)) {
            JSONObject c = Store.find(st.carts, "cart_id", id);
            if (c != null && c.getIntValue("user_id") == uid) list.add(c);
        }
        return list;
    }

    /** A cart row as the cart and confirm pages read it; total_price is the line total. */
    static JSONObject cartRow(Store st, JSONObject c) {
        JSONObject g = Store.find(st.goods, "goods_id", c.get("goods_id"));
        JSONObject spec = Store.find(g.getJSONArray("specs").toJavaList(JSONObject.class), "spc_id", c.get("spc_id"));
        JSONObject store = Store.find(st.stores, "store_id", c.get("store_id"));
        JSONObject o = Store.copy(c);
        o.put("goods_name", g.getString("goods_name"));
        o.put("img_url", g.getJSONArray("imgs").getString(0));
        o.put("spc_memo", spec.getString("memo"));
        o.put("goods_price", spec.getString("price"));
        o.put("price", spec.getString("price"));
        o.put("shop_name", store.getString("shop_name"));
        o.put("total_price", new BigDecimal(spec.getString("price")).multiply(BigDecimal.valueOf(c.getIntValue("number"))).toPlainString());
        return o;
    }
}
