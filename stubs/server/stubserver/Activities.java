// Stand-in backend: the calls of the branch information, meetings, community service and rectification.
package stubserver;

import static stubserver.StubServer.between;
import static stubserver.StubServer.has;
import static stubserver.StubServer.is;
import static stubserver.StubServer.msg;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.under;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Activities {
	static void routes(StubServer s) {
		// 支部信息：partyOrDept 0 为下级部门，1 为支部；到会率按所选月份内的会议计算
		s.route("api/Activity/GetBracnchInfoListByPage", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String code = r.p("departcode");
			if (r.i("partyOrDept") == 0) {
				for (JSONObject d : s.where("departs", under("Code", code))) {
					if (d.getString("Code").length() == code.length() + 3) {
						rows.add(rate(s, r, s.where("partyDeparts", under("DepartCode", d.getString("Code"))))
								.put("DeptName", d.getString("Name")).put("DeptCode", d.getString("Code")).put("DeptId", d.getInt("ID")));
					}
				}
			} else {
				for (JSONObject b : s.where("partyDeparts", under("DepartCode", code))) {
					List<JSONObject> one = new ArrayList<JSONObject>();
					one.add(b);
					rows.add(rate(s, r, one).put("DeptName", b.getString("Name")).put("DeptCode", b.getString("DepartCode"))
							.put("DeptId", b.getInt("ID")));
				}
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject row : rows) {
				int p = row.getInt("Percent");
				int state = r.i("state");
				if (r.p("state").isEmpty() || state == -1 || (state == 100 ? p == 100 : state == 60 ? p >= 60 && p < 100 : p < 60)) {
					out.add(row);
				}
			}
			return page(r, out);
		});
		s.route("api/Activity/GetMeetingListByPage", r -> page(r, meetings(s, r, m -> true)));
		// 会议页：会议自己的日期、支部和参会人数
		s.route("Pages/ActivityManagement/MeetingInfo/phoneinfo.html", r -> {
			JSONObject m = s.find("meetings", r.i("id"));
			if (m == null) {
				throw new StubServer.Status(404);
			}
			return "<html><head><meta charset=\"utf-8\"></head><body><h1>" + m.getString("Title") + "</h1><p>" + m.getString("AccDate")
					+ "</p><p>" + m.getString("Name") + "</p><p>参会人数：" + m.getInt("Num") + "</p></body></html>";
		});

		s.route("api/SocialEvent/GetListByPage", r -> page(r, s.where("socialEvents", under("DepartCode", r.p("departcode")),
				between("AddDate", r.p("startdate"), r.p("enddate")))));
		s.route("api/SocialEvent/Get", r -> ok(new JSONObject().put("Model", s.find("socialEvents", r.i("id")))
				.put("Files", new JSONArray(s.files("SocialEvent", r.i("id"))))));
		s.route("api/SocialEvent/AddOrUpdate", r -> ok(s.save("socialEvents", StubServer.fields(r, "ID", "Title", "Content",
				"PartyDepartID", "PartyDepartName", "DepartCode", "AddUser", "AddDate")).getInt("ID")));

		// 支部整改：登录用户所在支部的问题
		// 本支部的问题，按日期、部门（支部所在部门）查
		s.route("api/Activity/GetMyProblem", r -> {
			JSONObject branch = Themes.branch(s, r);
			return page(r, s.where("problems", is("PartyDepartID", branch.getString("ID")),
					between("AddTime", r.p("startdate"), r.p("enddate")), row -> branch.optString("DepartCode").startsWith(r.p("departcode"))));
		});
		s.route("api/Activity/AddOrUpdate", r -> {
			JSONObject f = StubServer.fields(r, "ID", "Problem", "Goal", "Measure");
			if (s.find("problems", f.optInt("ID")) == null) {
				f.put("PartyDepartID", r.me().getInt("PartyDepartID")).put("AddTime", now());
			}
			return ok(s.save("problems", f).getInt("ID"));
		});
		s.route("api/Activity/DeleteProblem", r -> {
			s.delete("problems", r.i("pid"));
			return msg(200, "删除成功");
		});
		s.route("api/Activity/GetProblemAndProgress", r -> {
			JSONObject p = new JSONObject(s.find("problems", r.i("pid")).toString());
			return ok(p.put("Data", new JSONArray(s.where("progresses", is("ProblemID", "" + r.i("pid"))))));
		});
		s.route("api/Activity/GetProgress", r -> ok(new JSONObject().put("Progress", s.find("progresses", r.i("pid")))
				.put("Files", new JSONArray(s.files("problemprogress", r.i("pid"))))));
		s.route("api/Activity/AddOrUpdateProblemProgress", r -> ok(s.save("progresses",
				StubServer.fields(r, "ID", "ProblemID", "Report").put("AddTime", now())).getInt("ID")));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The meetings under departcode between starttime and endtime, title holding key, newest first. */
	static List<JSONObject> meetings(StubServer s, StubServer.Req r, java.util.function.Predicate<JSONObject> more) throws JSONException {
		List<JSONObject> out = s.where("meetings", under("DepartCode", r.p("departcode")),
				between("AccDate", r.p("starttime"), r.p("endtime")), has("Title", r.p("key")), more);
		out.sort((a, b) -> b.optString("AccDate").compareTo(a.optString("AccDate")));
		return out;
	}

	/** Members, meetings in the request's dates and attendance rate (attendees over members, in %) of the branches. */
	static JSONObject rate(StubServer s, StubServer.Req r, List<JSONObject> branches) throws JSONException {
		int members = 0, times = 0, came = 0, expected = 0;
		for (JSONObject b : branches) {
			int n = s.where("members", is("PartyID", "" + b.getInt("ID"))).size();
			members += n;
			for (JSONObject m : s.where("meetings", is("PartyDepartID", "" + b.getInt("ID")),
					between("AccDate", r.p("starttime"), r.p("endtime")))) {
				times++;
				came += m.optInt("Num");
				expected += n;
			}
		}
		return new JSONObject().put("MemberNum", members).put("MeetingTimes", times)
				.put("Percent", expected == 0 ? 0 : Math.min(100, came * 100 / expected));
	}
}
