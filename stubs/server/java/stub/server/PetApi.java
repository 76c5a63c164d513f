// Stand-in for the app's backend server: a client's pets and the breed list.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class PetApi {
    private final Store st;

    PetApi(Server s) {
        st = s.store;
        s.on("api/pet/pet_list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : Store.where(st.pets, "user_id", r.uid())) {
                JSONObject o = Store.copy(p);
                o.put("cat_name", Store.find(st.petCats, "cat_id", p.get("cat_id")).getString("cat_name"));
                list.add(o);
            }
            return r.page("data", list);
        });
        // breeds of one kind (cat_id 1 dog, 2 cat) grouped by index letter: [{fk, data: [{cat_id, cat_name}]}]
        s.on("api/pet/cate_list", r -> {
            r.uid();
            Map<String, List<JSONObject>> groups = new TreeMap<>();
            for (JSONObject c : Store.where(st.petCats, "parent_id", r.num("cat_id"))) {
                JSONObject item = new JSONObject();
                item.put("cat_id", c.getIntValue("cat_id"));
                item.put("cat_name", c.getString("cat_name"));
                groups.computeIfAbsent(c.getString("fk"), k -> new ArrayList<>()).add(item);
            }
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, List<JSONObject>> e : groups.entrySet()) {
                JSONObject g = new JSONObject();
                g.put("fk", e.getKey());
                g.put("data", e.getValue());
                list.add(g);
            }
            JSONObject o = new JSONObject();
            o.put("data", list);
            return o;
        });
        s.on("api/pet/add", r -> {
            JSONObject p = new JSONObject();
            p.put("pet_id", st.next());
            p.put("user_id", r.uid());
            fill(r, p);
            st.pets.add(p);
            return Server.msg("添加成功");
        });
        s.on("api/pet/edit", r -> {
            fill(r, pet(r));
            return Server.msg("修改成功");
        });
        s.on("api/pet/delete", r -> {
            st.pets.remove(pet(r));
            return Server.msg("删除成功");
        });
    }

    private JSONObject pet(Server.Req r) {
        JSONObject p = Store.find(st.pets, "pet_id", r.num("pet_id"));
        if (p == null || p.getIntValue("user_id") != r.uid()) throw new Server.Fail(1, "宠物不存在");
        return p;
    }

    private void fill(Server.Req r, JSONObject p) {
        Store.need(st.petCats, "cat_id", r.num("cat_id"), "请选择萌宠品种");
        p.put("nick", r.str("nick"));
        p.put("cat_id", r.num("cat_id"));
        p.put("sex", r.num("sex"));
        p.put("parent_id", r.num("parent_id"));
        p.put("birthday", r.str("birthday"));
        p.put("head_portrait", r.str("head_portrait"));
    }
}
