// Stand-in backend: the calls of the learning materials and their attachments.
package stubserver;

import static stubserver.StubServer.between;
import static stubserver.StubServer.fields;
import static stubserver.StubServer.has;
import static stubserver.StubServer.is;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

class Learning {
	static void routes(StubServer s) {
		// 学习资料库：公开的资料
		s.route("api/LearnData/GetListByPage", r -> page(r, newest(s.where("learnData", is("IsPublic", "1"),
				has("Title", r.p("key")), between("AddData", r.p("startdate"), r.p("enddate")), is("DataType", r.p("type"))))));
		// 我的资料库：本人的资料，公开与私有（IsPublic 0 为私有，不是“全部”）
		s.route("api/LearnData/GetListByMySelf", r -> page(r, newest(s.where("learnData",
				row -> row.optInt("AddUser") == r.me().optInt("UserId"), has("Title", r.p("key")),
				between("AddData", r.p("startdate"), r.p("enddate")), exactly("IsPublic", r.p("IsPublic"))))));
		s.route("api/LearnData/AddOrUpdate", r -> {
			if (r.p("Title").isEmpty()) {
				return msg(400, "请输入标题");
			}
			return ok(s.save("learnData", fields(r, "ID", "DepartID", "DepartCode", "Title", "IsPublic", "Content",
					"ViewCount", "DataType", "AddData", "AddUser", "Path", "Thumb", "Status")).getInt("ID"));
		});
		s.route("api/LearnData/UploadPhoto", r -> ok(s.upload(r)));
		// 资料及其附件；记下读过的人
		s.route("api/LearnData/GetInfoAndSetReadStatus", r -> {
			JSONObject row = s.find("learnData", r.i("id"));
			if (row == null) {
				return msg(404, "资料不存在");
			}
			row.put("Readers", (row.has("Readers") ? row.getJSONObject("Readers") : new JSONObject())
					.put(String.valueOf(r.me().optInt("UserId")), true));
			return ok(new JSONObject(row.toString()).put("files", new JSONArray(s.files("LearnData", row.getInt("ID")))));
		});
		// 资料页：每打开一次浏览次数加一
		for (String list : new String[] {"MyLearnData", "LearnData"}) {
			String path = "Pages/LearningData/" + list + "/phoneinfo.html";
			s.page(path, "learnData", "LearnData");
			StubServer.Route html = s.routeOf(path);
			s.route(path, r -> {
				JSONObject row = s.find("learnData", r.i("id"));
				if (row != null) {
					row.put("ViewCount", row.optInt("ViewCount") + 1);
				}
				return html.answer(r);
			});
		}
	}

	// 新的在前
	private static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort((a, b) -> b.optString("AddData").compareTo(a.optString("AddData")));
		return rows;
	}

	// 空值不筛选，"0" 也是一个值
	private static Predicate<JSONObject> exactly(String field, String value) {
		return row -> value.isEmpty() || value.equals(row.optString(field));
	}
}
