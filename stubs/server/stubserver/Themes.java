// Stand-in backend: the calls of the party themes and the meeting report.
package stubserver;

import static stubserver.StubServer.fields;
import static stubserver.StubServer.is;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.under;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Themes are published by departments for a month; a branch claims up to three themes of this month, one each on the
 * 5th, 15th and 25th. The branch's open report (reports.Status 0) is that of its earliest claim not yet reported; its
 * steps: attendees and sign-in sheet (StepStatus 1), fee payers (isPay), three photos (IsFinishHCTP), summary
 * (StepStatus 3), then Report submits it (Status 1) and adds it to the meetings of the branch.
 */
class Themes {
	static final int MAX_CLAIMS = 3;

	static void routes(StubServer s) {
		s.route("api/Theme/GetThemeSettingListByPage", r -> {
			List<JSONObject> rows = s.where("themes", under("DepartCode", r.p("_deptCode")),
					t -> t.optString("ThemeDate").startsWith(r.p("themeDate")), is("TypeID", r.p("typeId")));
			Collections.reverse(rows);
			JSONObject p = page(r, rows);
			return ok(new JSONObject().put("list", p.get("Data")).put("RecordCount", rows.size())).put("RecordCount", rows.size());
		});
		s.route("api/Theme/AddOrUpdate", r -> {
			JSONObject me = s.profile(r.me());
			JSONObject f = fields(r, "ID", "Title", "ThemeDate", "Content", "TypeID", "TypeName", "AddDate");
			if (f.optString("Title").isEmpty()) {
				return msg(400, "请输入标题");
			}
			if (s.find("themes", f.optInt("ID")) == null) {
				f.put("AddDeptName", me.getString("DepartName")).put("DepartCode", me.getString("DepartCode"));
			}
			return ok(s.save("themes", f).getInt("ID"));
		});
		s.route("api/Theme/Get", r -> {
			JSONObject t = s.find("themes", r.i("id"));
			if (t == null) {
				return msg(404, "主题不存在");
			}
			return ok(new JSONObject().put("model", t).put("files", new JSONArray(s.files("theme", t.getInt("ID")))));
		});
		s.page("Pages/Theme/ThemeSetting/phoneinfo.html", "themes", "theme");

		// ---- claims ----
		s.route("api/Theme/GetThemeSettingListCurr", r -> {
			JSONObject branch = branch(s, r);
			List<String> days = new ArrayList<String>();
			for (JSONObject c : claims(s, branch)) {
				days.add(c.getString("PlanDay"));
			}
			JSONArray list = new JSONArray();
			for (JSONObject t : s.where("themes", is("ThemeDate", month()),
					t -> branch.optString("DepartCode").startsWith(t.optString("DepartCode")))) {
				JSONObject c = claim(s, branch, t.getInt("ID"));
				JSONObject rep = c == null ? null : report(s, c);
				list.put(new JSONObject(t.toString()).put("IsRL", c == null ? 0 : 1).put("PlanDay", c == null ? "" : c.getString("PlanDay"))
						.put("IsReport", rep != null && rep.optInt("Status") == 1 ? 1 : 0));
			}
			return ok(new JSONObject().put("list", list).put("planDateStr", String.join(";", days))
					.put("maxcount", MAX_CLAIMS).put("rlcont", days.size()));
		});
		s.route("api/Theme/Renling", r -> {
			JSONObject branch = branch(s, r);
			JSONObject t = s.find("themes", r.i("id"));
			if (t == null || !t.optString("ThemeDate").equals(month())) {
				return msg(400, "只能认领本月的主题");
			}
			if (claim(s, branch, t.getInt("ID")) != null) {
				return msg(400, "该主题已认领");
			}
			if (claims(s, branch).size() >= MAX_CLAIMS) {
				return msg(400, "本月认领次数已满");
			}
			String refused = dayRefused(s, branch, r.p("planDate"));
			if (refused != null) {
				return msg(400, refused);
			}
			s.save("claims", new JSONObject().put("ThemeID", t.getInt("ID")).put("PartyDepartID", branch.getInt("ID"))
					.put("PlanDay", r.p("planDate")).put("PlanDate", month() + "-" + r.p("planDate")));
			return msg(200, "认领成功");
		});
		s.route("api/Theme/UpdateRenling", r -> {
			JSONObject branch = branch(s, r);
			JSONObject c = claim(s, branch, r.i("id"));
			if (c == null) {
				return msg(400, "该主题未认领");
			}
			if (closed(s, c)) {
				return msg(400, "该主题已上报");
			}
			String refused = r.p("planDate").equals(c.getString("PlanDay")) ? null : dayRefused(s, branch, r.p("planDate"));
			if (refused != null) {
				return msg(400, refused);
			}
			// 更改日期后之前填报的信息清除
			drop(s, report(s, c));
			c.put("PlanDay", r.p("planDate")).put("PlanDate", c.getString("PlanDate").substring(0, 8) + r.p("planDate"));
			return msg(200, "更改成功");
		});
		s.route("api/Theme/CancleRenling", r -> {
			JSONObject branch = branch(s, r);
			JSONObject c = claim(s, branch, Integer.parseInt(r.tail.isEmpty() ? r.p("id") : r.tail));
			if (c == null) {
				return msg(400, "该主题未认领");
			}
			if (closed(s, c)) {
				return msg(400, "该主题已上报");
			}
			drop(s, report(s, c));
			s.delete("claims", c.getInt("ID"));
			return msg(200, "取消成功");
		});

		// ---- the open report and its steps ----
		s.route("api/Theme/GetReportParams", r -> {
			JSONObject branch = branch(s, r);
			JSONObject open = open(s, branch);
			JSONObject d = new JSONObject().put("maxcount", MAX_CLAIMS).put("rlcont", claims(s, branch).size())
					.put("IsFinishHCTP", open != null && s.files("meetingreport", open.getInt("ID")).size() >= 3 ? 1 : 0)
					.put("isPay", open != null && !open.optString("PayIDs").isEmpty() ? 1 : 0);
			if (open != null) {
				d.put("NosubMeetingReport", open);
			}
			return ok(d);
		});
		s.route("api/Theme/GetPerson", r -> {
			JSONObject rep = mine(s, r, r.i("id"));
			JSONArray list = new JSONArray();
			for (JSONObject m : s.where("members", is("PartyID", rep.getString("PartyDepartID")))) {
				list.put(new JSONObject().put("PID", m.getInt("ID")).put("PName", m.getString("MemberName"))
						.put("ISCH", ids(rep, "PersonIDs").contains(m.getString("ID")) ? 1 : 0));
			}
			return ok(new JSONObject().put("SignUrl", rep.optString("SignUrl")).put("list", list));
		});
		s.route("api/Theme/UploadWorkbookImg", r -> ok(s.upload(r)));
		s.route("api/Theme/SaveOrUpdateCHRY", r -> {
			JSONObject rep = mine(s, r, r.i("MRID"));
			if (r.p("personids").isEmpty() || r.p("SignUrl").isEmpty()) {
				return msg(400, "请选择参会人员并上传签到图片");
			}
			rep.put("PersonIDs", r.p("personids")).put("SignUrl", r.p("SignUrl")).put("StepStatus", Math.max(1, rep.getInt("StepStatus")));
			return msg(200, "保存成功");
		});
		s.route("api/Theme/GetPartyDuesPerson", r -> {
			JSONObject rep = mine(s, r, r.i("id"));
			JSONArray list = new JSONArray();
			for (JSONObject m : s.where("members", is("PartyID", rep.getString("PartyDepartID")))) {
				list.put(new JSONObject().put("PID", m.getInt("ID")).put("Pname", m.getString("MemberName"))
						.put("IsPay", ids(rep, "PayIDs").contains(m.getString("ID")) ? 1 : 0));
			}
			return ok(list);
		});
		s.route("api/Theme/SaveOrUpdatePayRY", r -> {
			JSONObject rep = mine(s, r, r.i("MRID"));
			if (rep.getInt("StepStatus") < 1 || r.p("personids").isEmpty()) {
				return msg(400, "请选择已缴纳党费的人员");
			}
			rep.put("PayIDs", r.p("personids"));
			return msg(200, "保存成功");
		});
		s.route("api/Theme/AddMeetingReportSummary", r -> {
			JSONObject rep = mine(s, r, r.i("ID"));
			if (r.p("Content").length() < 150 || rep.optString("PayIDs").isEmpty()
					|| s.files("meetingreport", rep.getInt("ID")).size() < 3) {
				return msg(400, "请先完成前面的步骤并填写不少于150字的总结");
			}
			rep.put("Title", r.p("Title")).put("Content", r.p("Content")).put("AccDate", r.p("AccDate")).put("StepStatus", 3);
			return msg(200, "保存成功");
		});
		s.route("api/Theme/Report", r -> {
			JSONObject rep = mine(s, r, r.i("id"));
			if (rep.getInt("StepStatus") != 3) {
				return msg(400, "请先填写会议总结");
			}
			rep.put("Status", 1);
			JSONObject branch = s.find("partyDeparts", rep.getInt("PartyDepartID"));
			s.save("meetings", new JSONObject().put("Title", rep.getString("Title")).put("ThemeID", rep.getInt("ThemeID"))
					.put("PartyDepartID", branch.getInt("ID")).put("Name", branch.getString("Name"))
					.put("DepartCode", branch.getString("DepartCode"))
					.put("AccDate", rep.getString("AccDate").substring(0, Math.min(10, rep.getString("AccDate").length())))
					.put("Num", ids(rep, "PersonIDs").size()));
			return msg(200, "上报成功");
		});
	}

	static String month() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	/** The branch of the logged-in user; 403 for a user without one. */
	static JSONObject branch(StubServer s, StubServer.Req r) throws JSONException {
		JSONObject b = s.find("partyDeparts", r.me().optInt("PartyDepartID"));
		if (b == null) {
			throw new StubServer.Status(403);
		}
		return b;
	}

	/** The branch's claims of this month. */
	static List<JSONObject> claims(StubServer s, JSONObject branch) throws JSONException {
		return s.where("claims", is("PartyDepartID", branch.getString("ID")), c -> c.optString("PlanDate").startsWith(month()));
	}

	static JSONObject claim(StubServer s, JSONObject branch, int themeId) throws JSONException {
		List<JSONObject> c = s.where("claims", is("PartyDepartID", branch.getString("ID")), is("ThemeID", "" + themeId));
		return themeId <= 0 || c.isEmpty() ? null : c.get(0);
	}

	static String dayRefused(StubServer s, JSONObject branch, String day) throws JSONException {
		if (!Arrays.asList("05", "15", "25").contains(day)) {
			return "请选择5日、15日或25日";
		}
		for (JSONObject c : claims(s, branch)) {
			if (c.getString("PlanDay").equals(day)) {
				return "该日期已认领其他主题";
			}
		}
		return null;
	}

	static JSONObject report(StubServer s, JSONObject claim) throws JSONException {
		List<JSONObject> r = s.where("reports", is("ClaimID", claim.getString("ID")));
		return r.isEmpty() ? null : r.get(0);
	}

	static boolean closed(StubServer s, JSONObject claim) throws JSONException {
		JSONObject r = report(s, claim);
		return r != null && r.optInt("Status") == 1;
	}

	/** Removes an open report with its photos. */
	static void drop(StubServer s, JSONObject report) throws JSONException {
		if (report != null && report.optInt("Status") == 0) {
			for (JSONObject f : s.files("meetingreport", report.getInt("ID"))) {
				s.delete("files", f.getInt("ID"));
			}
			s.delete("reports", report.getInt("ID"));
		}
	}

	/** The branch's open report: that of its earliest claim not yet reported (made when first asked for). */
	static JSONObject open(StubServer s, JSONObject branch) throws JSONException {
		JSONObject first = null;
		for (JSONObject c : s.where("claims", is("PartyDepartID", branch.getString("ID")))) {
			JSONObject r = report(s, c);
			if (r != null && r.optInt("Status") == 0) {
				return r;
			}
			if (r == null && (first == null || c.getString("PlanDate").compareTo(first.getString("PlanDate")) < 0)) {
				first = c;
			}
		}
		if (first == null) {
			return null;
		}
		JSONObject t = s.find("themes", first.getInt("ThemeID"));
		return s.save("reports", new JSONObject().put("ClaimID", first.getInt("ID")).put("ThemeID", first.getInt("ThemeID"))
				.put("PartyDepartID", branch.getInt("ID")).put("Title", t.getString("Title")).put("Content", "")
				.put("StepStatus", 0).put("Status", 0).put("SignUrl", "").put("PersonIDs", "").put("PayIDs", "")
				.put("AccDate", first.getString("PlanDate")));
	}

	/** The open report of the user's branch with this ID; 404 for any other. */
	static JSONObject mine(StubServer s, StubServer.Req r, int id) throws JSONException {
		JSONObject rep = s.find("reports", id);
		if (rep == null || rep.optInt("Status") != 0 || rep.getInt("PartyDepartID") != branch(s, r).getInt("ID")) {
			throw new StubServer.Status(404);
		}
		return rep;
	}

	static List<String> ids(JSONObject report, String field) {
		return report.optString(field).isEmpty() ? new ArrayList<String>() : Arrays.asList(report.optString(field).split(";"));
	}
}
