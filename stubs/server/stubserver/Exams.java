package stubserver;

/** The stand-in server's paths for mock-exam videos, review orders and ratings (see StubServer). */
final class Exams {

    private Exams() {
    }

    static void register() {
    }
}
