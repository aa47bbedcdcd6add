package stubserver;

/** The stand-in server's paths for Q\&A, search and users' pages (see StubServer). */
final class Questions {

    private Questions() {
    }

    static void register() {
    }
}
