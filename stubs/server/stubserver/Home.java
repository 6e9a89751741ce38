// Stand-in backend: the calls of the home page, departments, dictionaries, hot news and articles.
package stubserver;

import static stubserver.StubServer.between;
import static stubserver.StubServer.fields;
import static stubserver.StubServer.has;
import static stubserver.StubServer.is;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.under;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Home {
	static void routes(StubServer s) {
		// 部门树：pcode 给出时为该部门及其下级
		StubServer.Route departs = r -> ok(new JSONArray(s.where("departs", under("Code", r.p("pcode")))));
		s.route("api/Depart/GetList", departs);
		s.route("Depart/GetList", departs);

		// 数据字典：每项 {Code, ItemList}
		s.route("api/DicSelect/GetAllDic", r -> ok(s.data.getJSONArray("dics")));

		// 热点新闻：isHot=1 只要热点，0 为全部
		s.route("api/HotSpot/GetListByPage", r -> page(r, newest(s.where("hotSpots", has("Title", r.p("key")),
				between("AddDate", r.p("startdate"), r.p("enddate")), is("IsHot", r.p("isHot"))))));
		s.route("api/HotSpot/AddOrUpdate", r -> save(s, "hotSpots", fields(r, "ID", "DepartID", "DepartCode", "Title", "IsHot",
				"Content", "AddDate", "AdderID", "Status", "Layer", "Patch", "ThumbPatch", "MRID")));
		s.route("api/HotSpot/UploadImg", r -> ok(s.upload(r)));
		s.page("Pages/HotSpot/HotNews/phoneinfo.html", "hotSpots", "hotspot");

		// 他山之石：行在 Data.list 里，总数为 RecordCount
		s.route("api/Photo/GetListByPage", r -> {
			JSONObject p = page(r, newest(s.where("photos", has("Title", r.p("key")),
					between("AddDate", r.p("starttime"), r.p("endtime")), is("AppMenuID", r.p("appmenuid")))));
			return p.put("Data", new JSONObject().put("list", p.get("Data")));
		});
		s.route("api/Photo/AddOrUpdate", r -> save(s, "photos", fields(r, "ID", "Title", "IsTop", "Memo", "AddDate", "Adder",
				"Patch", "ThumbPatch", "Url", "Status", "Layer", "AppMenuID", "CategoryID")));
		s.route("api/Photo/UploadPhoto", r -> ok(s.upload(r)));
		s.page("Pages/Photo/phoneinfo.html", "photos", "photo");
	}

	// 新的在前
	private static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort(Comparator.comparing((JSONObject row) -> row.optString("AddDate")).thenComparing(row -> row.optInt("ID")).reversed());
		return rows;
	}

	// 标题必填；Data 为新行的 ID
	private static JSONObject save(StubServer s, String table, JSONObject fields) throws Exception {
		if (fields.optString("Title").trim().isEmpty()) {
			return msg(400, "请输入标题");
		}
		return ok(s.save(table, fields).getInt("ID"));
	}
}
