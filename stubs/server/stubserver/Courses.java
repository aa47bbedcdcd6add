package stubserver;

/** The stand-in server's paths for teachers, courses, timetables and teachers' videos (see StubServer). */
final class Courses {

    private Courses() {
    }

    static void register() {
    }
}
