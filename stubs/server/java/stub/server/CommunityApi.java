// Stand-in for the app's backend server: home page, banners, articles and their favourites, single pages.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class CommunityApi {
    private final Store st;

    CommunityApi(Server s) {
        st = s.store;
        s.on("api/index/index", r -> {
            JSONObject viewer = r.viewer();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : st.articles) if (a.getIntValue("home") == 1) list.add(article(a, viewer));
            JSONObject o = new JSONObject();
            o.put("index_banner_list", st.banners.getJSONArray("home"));
            o.put("index_banner_middle", st.banners.getJSONObject("middle"));
            o.put("index_article_list", list);
            return o;
        });
        // banner_list/pid/N
        s.on("api/index/banner_list", r -> {
            JSONArray list = st.banners.getJSONArray(r.str("pid"));
            JSONObject o = new JSONObject();
            o.put("data", list == null ? new JSONArray() : list);
            return o;
        });
        s.on("api/index/article_cat_son", r -> {
            JSONObject o = new JSONObject();
            o.put("data", Store.where(st.articleCats, "parent_id", r.num("parent_id")));
            return o;
        });
        s.on("api/index/article_list", r -> {
            JSONObject viewer = r.viewer();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : Store.where(st.articles, "cat_id", r.num("cat_id"))) list.add(article(a, viewer));
            return r.page("data", list);
        });
        s.on("api/index/article_detail", r -> {
            JSONObject a = Store.need(st.articles, "article_id", r.num("article_id"), "文章不存在");
            a.put("hits", a.getIntValue("hits") + 1);
            JSONObject o = new JSONObject();
            o.put("data", a);
            return o;
        });
        s.on("api/users/article_fav_add", r -> {
            int uid = r.uid();
            JSONObject a = Store.need(st.articles, "article_id", r.num("article_id"), "文章不存在");
            if (!st.articleFavs.add(uid + ":" + a.getIntValue("article_id"))) throw new Server.Fail(1, "已经收藏过了");
            a.put("thumbs", a.getIntValue("thumbs") + 1);
            return Server.msg("收藏成功");
        });
        s.on("api/users/article_fav_delete", r -> {
            if (!st.articleFavs.remove(r.uid() + ":" + r.num("article_id"))) throw new Server.Fail(1, "尚未收藏");
            return Server.msg("已取消收藏");
        });
        s.on("api/users/article_fav_list", r -> {
            JSONObject viewer = r.viewer();
            List<JSONObject> list = new ArrayList<>();
            if (viewer != null) {
                for (String f : Store.reversed(new ArrayList<>(st.articleFavs))) {
                    String[] kv = f.split(":");
                    if (kv[0].equals(viewer.getString("user_id"))) {
                        list.add(article(Store.find(st.articles, "article_id", kv[1]), viewer));
                    }
                }
            }
            return r.page("data", list);
        });
        s.on("api/common/article_info", r -> {
            String content = st.singles.getString(r.str("article_id"));
            if (content == null) throw new Server.Fail(1, "内容不存在");
            JSONObject data = new JSONObject();
            data.put("article_id", r.num("article_id"));
            data.put("content", content);
            JSONObject o = new JSONObject();
            o.put("data", data);
            return o;
        });
    }

    /** An article as the cards and the detail page read it, with is_fav for this viewer. */
    private JSONObject article(JSONObject a, JSONObject viewer) {
        JSONObject o = Store.copy(a);
        o.put("is_fav", viewer != null && st.articleFavs.contains(viewer.getIntValue("user_id") + ":" + a.getIntValue("article_id")) ? 1 : 0);
        return o;
    }
}
