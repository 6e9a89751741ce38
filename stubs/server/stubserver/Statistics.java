// Stand-in backend: the calls of the theme supervision and meeting statistics (issue 16).
package stubserver;

class Statistics {
	static void routes(StubServer s) {
	}
}
