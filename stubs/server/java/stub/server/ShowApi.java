// Stand-in for the app's backend server: video works ("show"), their likes and comments, follows and fans.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class ShowApi {
    private final Store st;

    ShowApi(Server s) {
        st = s.store;
        s.on("api/index/show_list", r -> {
            String q = r.str("keywords");
            return r.page("show_list", cards(r.viewer(), w -> w.getIntValue("status") == 1 && w.getString("name").contains(q)));
        });
        s.on("api/show/my_show_list", r -> {
            JSONObject v = r.viewer();
            return r.page("data", v == null ? new ArrayList<>() : cards(v, w -> w.getIntValue("user_id") == v.getIntValue("user_id")));
        });
        s.on("api/show/my_show_fav_list", r -> {
            JSONObject v = r.viewer();
            return r.page("data", v == null ? new ArrayList<>() : cards(v, w -> faved(v.getIntValue("user_id"), w)));
        });
        s.on("api/show/user_show_list", r -> {
            int b = r.num("b_user_id");
            return r.page("data", cards(r.viewer(), w -> w.getIntValue("user_id") == b && w.getIntValue("status") == 1));
        });
        s.on("api/show/user_show_fav_list", r -> {
            int b = r.num("b_user_id");
            return r.page("data", cards(r.viewer(), w -> faved(b, w) && w.getIntValue("status") == 1));
        });
        s.on("api/show/view", r -> {
            JSONObject v = r.viewer();
            JSONObject w = show(r);
            w.put("hits", w.getIntValue("hits") + 1);
            JSONObject data = card(w, v);
            data.put("comments", Store.where(st.comments, "show_id", w.get("show_id")).size());
            data.put("is_user_fav", v != null && st.follows(v.getIntValue("user_id"), w.getIntValue("user_id")) ? 1 : 0);
            JSONObject o = new JSONObject();
            o.put("data", data);
            return o;
        });
        s.on("api/show/add", r -> {
            int uid = r.uid();
            if (r.str("video").isEmpty()) throw new Server.Fail(1, "请上传视频");
            if (r.str("name").isEmpty()) throw new Server.Fail(1, "请输入标题");
            JSONObject w = new JSONObject();
            w.put("show_id", st.next());
            w.put("user_id", uid);
            w.put("name", r.str("name"));
            w.put("img", r.str("img"));
            w.put("video", r.str("video"));
            w.put("hits", 0);
            w.put("favs", 0);
            w.put("status", 0);
            w.put("add_time", Store.now());
            st.shows.add(w);
            return Server.msg("发布成功，等待审核");
        });
        s.on("api/show/fav_add", r -> {
            int uid = r.uid();
            JSONObject w = show(r);
            if (!st.showFavs.add(uid + ":" + w.getIntValue("show_id"))) throw new Server.Fail(1, "已经点赞过了");
            w.put("favs", w.getIntValue("favs") + 1);
            return Server.msg("点赞成功");
        });
        s.on("api/show/fav_delete", r -> {
            int uid = r.uid();
            JSONObject w = show(r);
            if (!st.showFavs.remove(uid + ":" + w.getIntValue("show_id"))) throw new Server.Fail(1, "尚未点赞");
            w.put("favs", Math.max(0, w.getIntValue("favs") - 1));
            return Server.msg("已取消点赞");
        });
        s.on("api/show/user_fav_add", r -> {
            int uid = r.uid();
            int b = Store.need(st.clients, "user_id", r.num("b_user_id"), "用户不存在").getIntValue("user_id");
            if (b == uid) throw new Server.Fail(1, "不能关注自己");
            if (!st.follows.add(uid + ":" + b)) throw new Server.Fail(1, "已经关注过了");
            return Server.msg("关注成功");
        });
        s.on("api/show/user_fav_delete", r -> {
            if (!st.follows.remove(r.uid() + ":" + r.num("b_user_id"))) throw new Server.Fail(1, "尚未关注");
            return Server.msg("已取消关注");
        });
        s.on("api/show/show_comment_list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : Store.reversed(Store.where(st.comments, "show_id", r.num("show_id")))) {
                JSONObject o = Store.copy(c);
                JSONObject u = st.client(c.getIntValue("user_id"));
                o.put("user_img", u.getString("user_img"));
                o.put("user_nick", nick(u));
                list.add(o);
            }
            JSONObject o = r.page("data", list);
            o.put("count", list.size());
            return o;
        });
        s.on("api/show/fav_comment_add", r -> {
            int uid = r.uid();
            JSONObject w = show(r);
            if (r.str("name").trim().isEmpty()) throw new Server.Fail(1, "请输入评论内容");
            JSONObject c = new JSONObject();
            c.put("comment_id", st.next());
            c.put("show_id", w.getIntValue("show_id"));
            c.put("user_id", uid);
            c.put("name", r.str("name"));
            c.put("add_time", Store.now());
            st.comments.add(c);
            return Server.msg("评论成功");
        });
        // whom I / b_user follow, and my / b_user's fans
        s.on("api/users/my_fav_list", r -> fans(r, r.uid(), false));
        s.on("api/users/user_fav_list", r -> fans(r, r.num("b_user_id"), false));
        s.on("api/users/my_fan_list", r -> fans(r, r.uid(), true));
        s.on("api/users/user_fan_list", r -> fans(r, r.num("b_user_id"), true));
    }

    private JSONObject show(Server.Req r) {
        return Store.need(st.shows, "show_id", r.num("show_id"), "作品不存在");
    }

    private boolean faved(int uid, JSONObject w) {
        return st.showFavs.contains(uid + ":" + w.getIntValue("show_id"));
    }

    private static String nick(JSONObject u) {
        String n = u.getString("user_nick");
        return n == null || n.isEmpty() ? u.getString("user_name") : n;
    }

    /** Newest first. */
    private List<JSONObject> cards(JSONObject viewer, Predicate<JSONObject> which) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject w : Store.reversed(st.shows)) if (which.test(w)) list.add(card(w, viewer));
        return list;
    }

    private JSONObject card(JSONObject w, JSONObject viewer) {
        JSONObject o = Store.copy(w);
        JSONObject u = st.client(w.getIntValue("user_id"));
        o.put("user_img", u.getString("user_img"));
        o.put("user_nick", nick(u));
        o.put("is_fav", viewer != null && faved(viewer.getIntValue("user_id"), w) ? 1 : 0);
        int status = w.getIntValue("status");
        o.put("status_name", status == 1 ? "已通过" : status == 0 ? "审核中" : "未通过");
        return o;
    }

    /** Fan rows: the users uid follows (fans=false) or who follow uid; is_fav = does the viewer follow the row. */
    private JSONObject fans(Server.Req r, int uid, boolean fans) {
        JSONObject viewer = r.viewer();
        List<JSONObject> list = new ArrayList<>();
        for (String f : Store.reversed(new ArrayList<>(st.follows))) {
            String[] ab = f.split(":");
            if (!ab[fans ? 1 : 0].equals(String.valueOf(uid))) continue;
            JSONObject row = AccountApi.card(st, st.client(Integer.parseInt(ab[fans ? 0 : 1])));
            if (viewer != null && row.getIntValue("user_id") != viewer.getIntValue("user_id")) {
                row.put("is_fav", st.follows(viewer.getIntValue("user_id"), row.getIntValue("user_id")) ? 1 : 0);
            }
            list.add(row);
        }
        return r.page("data", list);
    }
}
