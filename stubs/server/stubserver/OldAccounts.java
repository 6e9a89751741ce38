// Stand-in backend: the calls of the old log-in, the user head image and the location upload.
package stubserver;

import static stubserver.StubServer.msg;
import static stubserver.StubServer.ok;

import org.json.JSONObject;

class OldAccounts {
	static void routes(StubServer s) {
		// 旧登录（GET 023）：与 api/User/Login 同样的回答
		s.route("023", r -> {
			JSONObject u = s.user(r.p("userloginname"));
			if (u == null || !u.getString("Password").equals(r.p("password"))) {
				throw new StubServer.Status(400);
			}
			return s.login(u);
		});
		s.route("custom/User/HeadImg", r -> {
			JSONObject up = s.upload(r);
			r.me().put("HeadImg", up.getString("path"));
			return ok(up);
		});
		s.route("Location/Save", r -> {
			s.save("locations", StubServer.fields(r, "gpslon", "gpslat", "baidulon", "baidulat", "imei", "adddate")
					.put("UserId", r.me().getInt("UserId")));
			return msg(200, "");
		});
	}
}
