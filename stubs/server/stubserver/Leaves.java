// Stand-in backend: the calls of the leave, contacts and the organisation and person pickers.
package stubserver;

import static stubserver.StubServer.between;
import static stubserver.StubServer.has;
import static stubserver.StubServer.is;
import static stubserver.StubServer.legacyPage;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Leaves {
	static void routes(StubServer s) {
		// 请假申请：model 为整条记录的 JSON
		s.route("Leave/Save", r -> {
			s.save("leaves", new JSONObject(r.p("model")));
			return msg(200, "保存成功");
		});
		// 我的请假：本人的申请，按日期、关键字、类型、状态筛选，新的在前
		s.route("Leave/GetPageList", r -> {
			List<JSONObject> rows = newestFirst(s.where("leaves", is("PerID", r.p("perid")), has("Reason", r.p("like")),
					between("BeginDate", r.p("begindate"), r.p("enddate")), is("LType", r.p("ltype")), is("Audit", r.p("state"))));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject row : rows) {
				out.add(new JSONObject(row.toString()).put("LType", typeName(s, row.optString("LType"))));
			}
			return page(r, out);
		});
		// 请假审核列表（旧接口）：审核人部门及下级的申请，Result 0 待审核、1 已审核
		s.route("035", r -> {
			String dept = s.profile(r.me()).getString("DepartCode");
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject row : newestFirst(s.where("leaves", StubServer.under("DeptCode", dept),
					between("BeginDate", r.p("BeginDate"), r.p("EndDate"))))) {
				if ((row.optInt("Audit") != 0) == (r.i("Result") != 0)) {
					out.add(new JSONObject().put("ID", row.getInt("ID")).put("PersName", row.optString("PerName"))
							.put("TakePersName", row.optString("TakePersName")).put("DeptName", row.optString("DeptName"))
							.put("LeaveDate", row.optString("BeginDate") + " 至 " + row.optString("EndDate"))
							.put("ReasonContent", row.optString("Reason")).put("Result", row.optInt("Audit")));
				}
			}
			return legacyPage(r, out);
		});
		// 审核（旧接口）：Result 1 通过、2 驳回
		s.route("033", r -> {
			JSONObject row = s.find("leaves", r.i("ID"));
			if (row == null || row.optInt("Audit") != 0 || (r.i("Result") != 1 && r.i("Result") != 2)) {
				return msg(400, "该申请不能审核");
			}
			row.put("Audit", r.i("Result")).put("AuditName", r.me().getString("Name"))
					.put("AuditDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			return msg(200, "审核成功");
		});
		// 通讯录（旧接口）：部门的人员，按姓名拼音排序
		s.route("020", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject u : bySpell(s.where("users", is("DepartID", r.p("DeptId"))))) {
				out.add(person(s, u));
			}
			return legacyPage(r, out);
		});
		// 替班人员（旧接口）：按姓名查
		s.route("040", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject u : bySpell(s.where("users", has("Name", r.p("Name"))))) {
				out.add(person(s, u));
			}
			return legacyPage(r, out);
		});
		// 人员信息：字段在顶层
		s.route("User/Get", r -> {
			for (JSONObject u : s.rows("users")) {
				if (u.getInt("UserId") == r.i("id")) {
					return s.profile(u);
				}
			}
			throw new StubServer.Status(404);
		});
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		rows.sort(Comparator.comparingInt((JSONObject row) -> row.optInt("ID")).reversed());
		return rows;
	}

	private static String typeName(StubServer s, String id) throws JSONException {
		for (JSONObject dic : s.rows("dics")) {
			JSONArray items = dic.getString("Code").equals("LType") ? dic.getJSONArray("ItemList") : new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).optString("ID").equals(id)) {
					return items.getJSONObject(i).getString("Name");
				}
			}
		}
		return id;
	}

	// 一个人在旧接口里的样子
	private static JSONObject person(StubServer s, JSONObject u) throws JSONException {
		return new JSONObject().put("PersId", u.getInt("UserId")).put("PersName", u.getString("Name")).put("Name", u.getString("Name"))
				.put("Sex", u.optInt("Sex")).put("Mobile", u.optString("Mobile")).put("Post", u.optString("Post"))
				.put("Political", u.optString("Political")).put("HeadImg", u.optString("HeadImg")).put("AddTime", u.optString("AddTime"))
				.put("DepartName", s.find("departs", u.getInt("DepartID")).getString("Name"));
	}

	private static List<JSONObject> bySpell(List<JSONObject> rows) {
		Collections.sort(rows, Comparator.comparing((JSONObject u) -> spell(u.optString("Name"))));
		return rows;
	}

	private static String spell(String name) {
		StringBuilder b = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] p = PinyinHelper.toHanyuPinyinStringArray(c);
			b.append(p != null && p.length > 0 ? p[0].replaceAll("\\d", "") : String.valueOf(c));
		}
		return b.toString();
	}
}
