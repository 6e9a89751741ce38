// Stand-in backend: the calls of the party branches and red-flag branches (issue 13).
package stubserver;

class Branches {
	static void routes(StubServer s) {
	}
}
