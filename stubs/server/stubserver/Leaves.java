// Stand-in backend: the calls of the leave, contacts and the organisation and person pickers (issue 20).
package stubserver;

class Leaves {
	static void routes(StubServer s) {
	}
}
