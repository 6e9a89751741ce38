// Stand-in backend: the calls of the party themes and the meeting report (issue 17).
package stubserver;

class Themes {
	static void routes(StubServer s) {
	}
}
