/*
 * Supplies a shared do-nothing implementation: b() returns one a_3, whose a method ignores its
 * arguments and returns the single a_2, and that a_2's a method always returns false.
 */
package x1;

public class a_2<R> implements b_2<R> {
    static final a_2<?> a = new a_2<>();
 
    private static final c_2<?> b = new a_3<>();
 
    public static <R> c_2<R> b() {
        //noinspection unchecked
        return (c_2<R>) b;
    }
 
    public static class a_3<R> implements c_2<R> {
 
        @Override
        public b_2<R> a(final e1.a_2 cardAction, boolean triggerNow) {
            //noinspection unchecked
            return (b_2<R>) a_2.a;
        }
 
    }
 
    @Override
    public boolean a(final Object event, final b_2.a_2 context) {
        return false;
    }
}
