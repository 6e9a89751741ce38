// Stand-in backend: the calls of the party branches and red-flag branches (issue 13).
package stubserver;

import static stubserver.StubServer.ok;

class Branches {
	static void routes(StubServer s) {
		s.route("api/PartyDepart/Get", r -> ok(s.find("partyDeparts", r.i("id"))));
	}
}
