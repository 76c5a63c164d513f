// Stand-in for the app's backend server: SMS codes, client logins (phone, WeChat, QQ), profile.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

final class AccountApi {
    private final Store st;
    private final SecureRandom random = new SecureRandom();

    AccountApi(Server s) {
        st = s.store;
        s.on("api/common/sendCode", this::sendCode);
        s.on("api/users/clogin_action", r -> {
            st.takeCode(r.str("mobile"), r.str("code"));
            return st.login(byMobile(r.str("mobile")), false, "登录成功");
        });
        // The stand-in takes the WeChat auth code as the WeChat account's identity.
        s.on("api/users/wx_login", r -> thirdLogin("wx_openid", "wx-" + r.str("code")));
        s.on("api/users/qq_login", r -> thirdLogin("qq_openid", r.str("openid")));
        s.on("api/users/wx_register", r -> bind(r, "wx_openid"));
        s.on("api/users/qq_register", r -> bind(r, "qq_openid"));
        s.on("api/users/logout_action", r -> {
            r.user();
            st.clientLogs.remove(r.num("log_id"));
            return Server.msg("退出成功");
        });
        s.on("api/users/users_info", r -> {
            JSONObject u = r.user();
            int uid = u.getIntValue("user_id");
            JSONObject info = card(st, u);
            info.put("true_name", u.getString("true_name"));
            info.put("sex", u.getIntValue("sex"));
            info.put("birthday", u.getString("birthday"));
            info.put("goods_favs", Store.where(st.goodsFavs, "user_id", uid).size());
            int[] n = new int[4];
            for (JSONObject og : st.orderGoods) {
                if (Store.find(st.orders, "order_id", og.get("order_id")).getIntValue("user_id") != uid) continue;
                int status = og.getIntValue("status");
                n[status == 0 || status == 1 || status == 2 ? status : 3]++;
            }
            info.put("order_not_pay", n[0]);
            info.put("order_not_used", n[1]);
            info.put("order_used", n[2]);
            info.put("order_cancel", n[3]);
            JSONObject o = new JSONObject();
            o.put("user_info", info);
            return o;
        });
        s.on("api/users/users_info_edit_action", r -> {
            JSONObject u = r.user();
            for (String k : new String[]{"user_img", "user_nick", "true_name", "birthday", "memo"}) u.put(k, r.str(k));
            u.put("sex", r.num("sex"));
            return Server.msg("保存成功");
        });
        s.on("api/users/check_users_info", r -> {
            JSONObject viewer = r.viewer();
            JSONObject b = Store.need(st.clients, "user_id", r.num("b_user_id"), "用户不存在");
            JSONObject o = new JSONObject();
            o.put("user_info", card(st, b));
            o.put("is_fav", viewer != null && st.follows(viewer.getIntValue("user_id"), b.getIntValue("user_id")) ? 1 : 0);
            return o;
        });
    }

    /** type 1 client login, 2 merchant login, 4 binding a third-party account. */
    private JSONObject sendCode(Server.Req r) {
        String mobile = r.str("mobile");
        if (r.num("type") == 2 && Store.find(st.merchants, "user_name", mobile) == null) {
            throw new Server.Fail(1, "该手机号不是商家账号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(mobile, code);
        // The code is only printed to the server console, with no SMS sent, whereas a real
        // SMS-code endpoint delivers it to the phone.
        System.out.println("[SMS] " + mobile + " (type " + r.num("type") + ") code " + code);
        return Server.msg("发送成功");
    }

    /** The client with this phone, registered on first login. */
    private JSONObject byMobile(String mobile) {
        JSONObject u = Store.find(st.clients, "user_name", mobile);
        if (u == null) {
            u = new JSONObject();
            u.put("user_id", st.next());
            u.put("user_name", mobile);
            u.put("user_nick", "");
            u.put("user_img", "");
            u.put("memo", "");
            u.put("true_name", "");
            u.put("sex", 0);
            u.put("birthday", "");
            u.put("integral", 0);
            st.clients.add(u);
        }
        return u;
    }

    /** 0 with a session when openid is bound to a client, else 201 with the openid to bind. */
    private JSONObject thirdLogin(String key, String openid) {
        if (openid.isEmpty()) throw new Server.Fail(1, "授权失败");
        JSONObject u = Store.find(st.clients, key, openid);
        if (u != null) return st.login(u, false, "登录成功");
        JSONObject o = Server.msg("请绑定手机号");
        o.put("code", 201);
        o.put("openid", openid);
        return o;
    }

    private JSONObject bind(Server.Req r, String key) {
        if (r.str("openid").isEmpty()) throw new Server.Fail(1, "授权信息缺失");
        st.takeCode(r.str("mobile"), r.str("sms"));
        JSONObject u = byMobile(r.str("mobile"));
        u.put(key, r.str("openid"));
        return st.login(u, false, "绑定成功");
    }

    /** The public part of a client: what the centre page and the fan rows show. */
    static JSONObject card(Store st, JSONObject u) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"user_id", "user_name", "user_nick", "user_img", "memo"}) o.put(k, u.get(k));
        o.put("favs", st.countFollows(u.getIntValue("user_id"), false));
        o.put("fans", st.countFollows(u.getIntValue("user_id"), true));
        return o;
    }
}
