// Stand-in backend: the calls of the notices and the new-notice check (issue 19).
package stubserver;

class Notices {
	static void routes(StubServer s) {
	}
}
