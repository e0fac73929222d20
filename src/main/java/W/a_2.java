/*
 * Supplies a shared a_2 whose a always returns false, and a shared a_3 whose a returns that same
 * instance whatever request and weak flag it gets; b returns the shared a_3.
 */
package W;

public class a_2<R> implements b_2<R> {

    static final W.a_2<?> a = new W.a_2<>();

    private static final c_2<?> b = new a_3<>();

    @SuppressWarnings("unchecked")
    public static <R> c_2<R> b() {
        return (c_2<R>) b;
    }

    @Override
    public boolean a(@SuppressWarnings("unused") Object el, @SuppressWarnings("unused") b_2.a_2 token) {
        return false;
    }

    public static class a_3<R> implements c_2<R> {

        @SuppressWarnings("unchecked")
        @Override
        public b_2<R> a(@SuppressWarnings("unused") B.a_2 request, @SuppressWarnings("unused") boolean weak) {
            return (b_2<R>) W.a_2.a;
        }
    }
}
