// Stand-in backend: the calls of the home page, dictionaries, hot news and articles (issue 12).
package stubserver;

class Home {
	static void routes(StubServer s) {
	}
}
