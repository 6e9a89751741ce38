// Stand-in backend: the calls of the notices and the new-notice check.
package stubserver;

import static stubserver.StubServer.between;
import static stubserver.StubServer.has;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message row: ID, Title, Content, AddDate, SendID, SendName, TypeID (1 public to all but the sender, 0 to
 * Receivers), Receivers (user ids), ReadIDs (ids of the users who have read it); its files under mid "message".
 */
class Notices {
	static void routes(StubServer s) {
		s.route("api/Message/GetReceiveListByPage", r -> page(r, newest(s.where("messages", m -> receives(m, r.i("uid")),
				type(r.p("type")), read(r.p("receivestatus"), r.i("uid")), has("Title", r.p("key")),
				between("AddDate", r.p("sdate"), r.p("edate"))))));
		s.route("api/Message/GetSendListByPage", r -> page(r, newest(s.where("messages",
				m -> m.optInt("SendID") == r.i("uid"), type(r.p("type"))))));
		s.route("api/Message/GetInfo", r -> {
			JSONObject m = s.find("messages", r.i("id"));
			if (m == null) {
				throw new StubServer.Status(404);
			}
			// 读过即记为已读
			int me = r.me().getInt("UserId");
			if (receives(m, me) && !contains(m.getJSONArray("ReadIDs"), me)) {
				m.getJSONArray("ReadIDs").put(me);
			}
			List<String> names = new ArrayList<String>();
			for (JSONObject u : s.rows("users")) {
				if (m.optInt("TypeID") != 1 && contains(m.getJSONArray("Receivers"), u.getInt("UserId"))) {
					names.add(u.getString("Name"));
				}
			}
			JSONObject model = new JSONObject().put("Message", m).put("FormatAddDate", m.optString("AddDate"))
					.put("ReceverNames", String.join(",", names));
			return ok(new JSONObject().put("model", model).put("files", new JSONArray(s.files("message", m.getInt("ID")))));
		});
		// 发通知页：表单字段，接收人在userstr
		s.route("api/Message/AddOrUpdate", r -> {
			JSONObject f = StubServer.fields(r, "Title", "Content", "AddDate", "Status", "TypeID", "IsRev", "ClassID");
			return ok(store(s, r.me(), f, r.p("userstr")).getInt("ID"));
		});
		// 通知管理页：model为JSON（Subject、CreateTime…），接收人在receivers，未选人则发给全部人员
		s.route("Notice/SendMessage", r -> {
			JSONObject model = new JSONObject(r.p("model"));
			JSONObject f = new JSONObject().put("Title", model.optString("Subject")).put("Content", model.optString("Content"))
					.put("AddDate", model.optString("CreateTime")).put("Status", model.optInt("Status"))
					.put("TypeID", r.p("receivers").isEmpty() ? 1 : 0);
			return ok(store(s, r.me(), f, r.p("receivers")).getInt("ID"));
		});
		// NoticeService：这个用户有没有未读的通知
		s.route("api/Message/GetWarningInfo", r -> {
			int uid = r.i("UserId");
			return StubServer.msg(200, "").put("tz", !s.where("messages", m -> receives(m, uid), read("0", uid)).isEmpty());
		});
		s.route("api/User/GetListByPage", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject u : s.rows("users")) {
				JSONObject d = s.find("departs", u.getInt("DepartID"));
				if (d.getString("Code").startsWith(r.p("departcode")) && d.getString("Name").contains(r.p("departkey"))
						&& u.getString("Name").contains(r.p("key"))) {
					out.add(new JSONObject().put("ID", u.getInt("UserId")).put("Name", u.getString("Name"))
							.put("Location", d.getString("Name")));
				}
			}
			return page(r, out);
		});
	}

	// 发件人是登录用户；私有通知发给ids里的人
	private static JSONObject store(StubServer s, JSONObject me, JSONObject f, String ids) throws Exception {
		JSONArray receivers = new JSONArray();
		for (String id : ids.split(",")) {
			if (id.trim().matches("\\d+") && f.optInt("TypeID") != 1) {
				receivers.put(Integer.parseInt(id.trim()));
			}
		}
		f.put("SendID", me.getInt("UserId")).put("SendName", me.getString("Name")).put("Receivers", receivers)
				.put("ReadIDs", new JSONArray());
		return s.save("messages", f);
	}

	static boolean receives(JSONObject m, int uid) {
		return m.optInt("TypeID") == 1 ? m.optInt("SendID") != uid : contains(m.optJSONArray("Receivers"), uid);
	}

	// 1公开 0私有，其他值全部
	private static Predicate<JSONObject> type(String type) {
		return m -> !(type.equals("1") || type.equals("0")) || type.equals(m.optString("TypeID"));
	}

	// 0未读 1已读，其他值全部
	private static Predicate<JSONObject> read(String status, int uid) {
		return m -> !(status.equals("1") || status.equals("0"))
				|| contains(m.optJSONArray("ReadIDs"), uid) == status.equals("1");
	}

	private static boolean contains(JSONArray ids, int id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	// 新的在前
	private static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort((a, b) -> b.optString("AddDate").compareTo(a.optString("AddDate")));
		return rows;
	}
}
