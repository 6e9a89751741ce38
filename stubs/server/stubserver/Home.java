// Stand-in backend: the calls of the home page, departments, dictionaries, hot news and articles (issue 12).
package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.under;

import org.json.JSONArray;

class Home {
	static void routes(StubServer s) {
		// 部门树：pcode 给出时为该部门及其下级
		StubServer.Route departs = r -> ok(new JSONArray(s.where("departs", under("Code", r.p("pcode")))));
		s.route("api/Depart/GetList", departs);
		s.route("Depart/GetList", departs);
	}
}
