// Stand-in backend: the calls of the the old log-in, the user head image and the location upload (issue 21).
package stubserver;

class OldAccounts {
	static void routes(StubServer s) {
	}
}
