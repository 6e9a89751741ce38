// Stand-in backend: the calls of the party members and party fees.
package stubserver;

import static stubserver.StubServer.fields;
import static stubserver.StubServer.has;
import static stubserver.StubServer.is;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.under;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class Members {
	static void routes(StubServer s) {
		s.route("api/Member/GetMemberListByPage", r -> page(r, s.where("members", under("DepartCode", r.p("departCode")),
				has("MemberName", r.p("key")), is("PartyID", r.p("partyId")))));
		s.route("api/Member/Get", r -> ok(s.find("members", r.i("id"))));
		s.route("api/Member/UploadHeadImg", r -> ok(s.upload(r).getString("path")));
		s.route("api/Member/AddOrUpdate", r -> {
			JSONObject f = fields(r, "ID", "MemberName", "JoinDate", "Gender", "Committee", "Post", "Domicile", "PartyID",
					"DepartCode", "PhotoUrl", "Phone", "CardID");
			// 表单以 MemberDept 送支部名称，读回时为 PartyName；部门名称由编码查得
			f.put("PartyName", r.p("MemberDept"));
			for (JSONObject d : s.where("departs", is("Code", r.p("DepartCode")))) {
				f.put("DepartName", d.getString("Name"));
			}
			return ok(s.save("members", f).getInt("ID"));
		});

		// 缴费记录记在登录人的支部和部门下
		s.route("api/PartyFee/AddOrUpdate", r -> {
			JSONObject me = s.profile(r.me());
			JSONObject f = fields(r, "ID", "Amount", "FeeMoney", "MemNum", "FeeMemNum", "FeeDate");
			f.put("PartyID", me.getInt("PartyDepartID")).put("PartyName", me.getString("PartyDepartName"))
					.put("DeptCode", me.getString("DepartCode"));
			return ok(s.save("fees", f).getInt("ID"));
		});
		// 部门下的党费名单：该月有缴费记录的支部的党员
		s.route("api/PartyFee/GetFeeCountByPage", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : s.where("members", under("DepartCode", r.p("departcode")))) {
				if (!s.where("fees", is("FeeDate", r.p("month")), row -> row.optInt("PartyID") == m.optInt("PartyID")).isEmpty()) {
					rows.add(m);
				}
			}
			return page(r, rows);
		});
		// 月度党费统计：部门有下级部门时按下级部门（可下钻），否则按本部门的支部，人数由缴费记录累计
		s.route("api/PartyFeeCount/GetFeeCountByPage", r -> {
			String code = r.p("departcode");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : s.where("departs", under("Code", code), row -> row.optString("Code").length() == code.length() + 3)) {
				rows.add(count(s, r, d.getString("Name"), d.getString("Code"), under("DeptCode", d.getString("Code"))));
			}
			if (rows.isEmpty()) {
				for (JSONObject p : s.where("partyDeparts", is("DepartCode", code))) {
					rows.add(count(s, r, p.getString("Name"), "", row -> row.optInt("PartyID") == p.optInt("ID")));
				}
			}
			return page(r, rows);
		});
	}

	private static JSONObject count(StubServer s, StubServer.Req r, String name, String deptCode,
			java.util.function.Predicate<JSONObject> unit) throws Exception {
		int mem = 0;
		int fee = 0;
		for (JSONObject f : s.where("fees", unit, row -> row.optString("FeeDate").equals(r.p("month")))) {
			mem += f.optInt("MemNum");
			fee += f.optInt("FeeMemNum");
		}
		return new JSONObject().put("Name", name).put("Month", r.p("month")).put("DeptCode", deptCode)
				.put("MemNum", mem).put("FeeMem", fee).put("NoFeeMem", mem - fee);
	}
}
