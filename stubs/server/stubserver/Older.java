package stubserver;

/** The stand-in server's paths that only the older version's screens call (see StubServer). */
final class Older {

    private Older() {
    }

    static void register() {
    }
}
