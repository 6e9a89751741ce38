// Stand-in backend: the calls of the party branches and red-flag branches.
package stubserver;

import static stubserver.StubServer.fields;
import static stubserver.StubServer.has;
import static stubserver.StubServer.is;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.under;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Branches {
	static void routes(StubServer s) {
		s.route("api/PartyDepart/Get", r -> ok(s.find("partyDeparts", r.i("id"))));
		// 支部管理列表（GetListByPage）与红旗支部列表、支部选择（GetListByPageApp）
		for (String path : new String[] {"api/PartyDepart/GetListByPage", "api/PartyDepart/GetListByPageApp"}) {
			s.route(path, r -> {
				String flag = r.p("flagType");
				return page(r, s.where("partyDeparts", under("DepartCode", r.p("departcode")), has("Name", r.p("key")),
						is("PartyType", r.p("PartyDepartType")),
						// 是/否的选择（1/0，-1全部）；没有它时IsRedFlag=1只列红旗支部，0列全部
						flag.isEmpty() ? is("IsRedFlag", r.p("IsRedFlag"))
								: row -> flag.equals("-1") || flag.equals(row.optString("IsRedFlag", "0"))));
			});
		}
		s.route("api/PartyDepart/AddOrUpdate", r -> {
			JSONObject f;
			JSONObject depart;
			JSONObject type;
			if (!r.p("model").isEmpty()) {
				// 红旗支部表单：整条记录在model里，DepartID是部门编码，PartyType是类型名称
				f = new JSONObject(r.p("model"));
				String code = f.optString("DepartID");
				String typeName = f.optString("PartyType").trim();
				depart = first(s.where("departs", row -> row.optString("Code").equals(code)));
				type = first(types(s, row -> row.optString("Name").equals(typeName)));
				f.put("Name", f.optString("Name").trim());
				f.put("Description", f.optString("Description").trim());
				f.put("TypeName", typeName);
			} else {
				f = fields(r, "ID", "DepartID", "Name", "PartyInfomationer", "Contact", "PartyType", "Description", "HeadImg");
				int id = f.optInt("PartyType");
				depart = s.find("departs", f.optInt("DepartID"));
				type = first(types(s, row -> row.optInt("ID") == id));
			}
			if (f.optString("Name").isEmpty()) {
				return msg(400, "请输入支部名称");
			}
			if (depart != null) {
				f.put("DepartID", depart.getInt("ID")).put("DepartCode", depart.getString("Code")).put("DepartName", depart.getString("Name"));
			}
			if (type != null) {
				f.put("PartyType", type.getInt("ID")).put("TypeName", type.getString("Name"));
			}
			return msg(200, "保存成功").put("Data", s.save("partyDeparts", f).getInt("ID"));
		});
		s.route("api/PartyDepart/UploadHeadImg", r -> ok(s.upload(r)));
	}

	// 字典PartyType中符合条件的项
	private static List<JSONObject> types(StubServer s, java.util.function.Predicate<JSONObject> test) throws Exception {
		JSONArray items = first(s.where("dics", row -> row.optString("Code").equals("PartyType"))).getJSONArray("ItemList");
		List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		for (int i = 0; i < items.length(); i++) {
			if (test.test(items.getJSONObject(i))) {
				out.add(items.getJSONObject(i));
			}
		}
		return out;
	}

	private static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}
}
