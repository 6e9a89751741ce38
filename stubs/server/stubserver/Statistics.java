// Stand-in backend: the calls of the theme supervision and meeting statistics.
package stubserver;

import static stubserver.StubServer.between;
import static stubserver.StubServer.is;
import static stubserver.StubServer.page;
import static stubserver.StubServer.under;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class Statistics {
	static void routes(StubServer s) {
		// 主题监管：当月（及类型）的主题，各计所选部门下开过该主题会议的支部数
		s.route("api/Activity/GetProjectCountByPage", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : s.where("themes", under("ThemeDate", r.p("month")), is("TypeID", r.p("type")))) {
				Set<Integer> met = new HashSet<Integer>();
				for (JSONObject m : s.where("meetings", is("ThemeID", "" + t.getInt("ID")), under("DepartCode", r.p("departcode")))) {
					met.add(m.getInt("PartyDepartID"));
				}
				rows.add(new JSONObject().put("ID", t.getInt("ID")).put("Title", t.optString("Title"))
						.put("AddDeptName", t.optString("AddDeptName")).put("Num", met.size()));
			}
			return page(r, rows);
		});
		s.route("api/Activity/GetThemePartyList", r -> page(r, Activities.meetings(s, r, is("ThemeID", r.p("themeid")))));

		// 会议统计：有支部的各部门，支部数、开过会的支部数、未开会的支部数、开会率
		s.route("api/Activity/GetDeptMeetingCountByPage", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : s.where("departs", under("Code", r.p("departcode")))) {
				List<JSONObject> branches = s.where("partyDeparts", b -> b.optString("DepartCode").equals(d.optString("Code")));
				if (branches.isEmpty()) {
					continue;
				}
				int met = 0;
				for (JSONObject b : branches) {
					met += held(s, r, b) ? 1 : 0;
				}
				rows.add(new JSONObject().put("Name", d.getString("Name")).put("Code", d.getString("Code"))
						.put("AllNum", branches.size()).put("Num", met).put("NoMeetBrachNum", branches.size() - met)
						.put("Percent", met * 100 / branches.size()));
			}
			return page(r, rows);
		});
		s.route("api/Activity/GetNoMeetBracnchListByPage", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject b : s.where("partyDeparts", under("DepartCode", r.p("departcode")))) {
				if (!held(s, r, b)) {
					List<JSONObject> one = new ArrayList<JSONObject>();
					one.add(b);
					JSONObject rate = Activities.rate(s, r, one);
					rows.add(new JSONObject().put("ID", b.getInt("ID")).put("Name", b.getString("Name"))
							.put("MemberNum", rate.getInt("MemberNum")).put("MeetingNum", rate.getInt("MeetingTimes"))
							.put("Percent", rate.getInt("Percent")).put("Description", b.optString("Description")));
				}
			}
			return page(r, rows);
		});
	}

	/** Whether the branch held a meeting between the request's starttime and endtime. */
	static boolean held(StubServer s, StubServer.Req r, JSONObject branch) throws JSONException {
		return !s.where("meetings", is("PartyDepartID", "" + branch.getInt("ID")),
				between("AccDate", r.p("starttime"), r.p("endtime"))).isEmpty();
	}
}
