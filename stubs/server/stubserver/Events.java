package stubserver;

/** The stand-in server's paths for events and their videos (see StubServer). */
final class Events {

    private Events() {
    }

    static void register() {
    }
}
