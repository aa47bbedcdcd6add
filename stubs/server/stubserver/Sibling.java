package stubserver;

/** The stand-in server's paths for the sibling app com.ixrerix (see StubServer). */
final class Sibling {

    private Sibling() {
    }

    static void register() {
    }
}
