// Stand-in backend: the calls of the branch information, meetings, community service and rectification (issue 15).
package stubserver;

class Activities {
	static void routes(StubServer s) {
	}
}
