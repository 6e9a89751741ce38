// Stand-in backend: the calls of the learning materials and their attachments (issue 18).
package stubserver;

class Learning {
	static void routes(StubServer s) {
	}
}
