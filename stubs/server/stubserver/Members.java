// Stand-in backend: the calls of the party members and party fees (issue 14).
package stubserver;

class Members {
	static void routes(StubServer s) {
	}
}
