/*
 * Thin static facade over e_2 in which every method passes its arguments straight through and
 * returns e_2's result unchanged. That covers the scope, context, start mode and block, plus the
 * mask and marker for b. It adds no checks and keeps no state.
 */
package R3;

// Static entry points that forward to e_2.
public final class d_2 {
    public static final m0_2 a(F_2 scope, kotlin.coroutines.g_2 context, I_2 start,
            L3.p_2<? super F_2, ? super kotlin.coroutines.d_2<? super E3.t_2>, ? extends Object> block) {
        return e_2.a(scope, context, start, block);
    }

    public static m0_2 b(F_2 scope, kotlin.coroutines.g_2 context, I_2 start, L3.p_2 block, int mask, Object marker) {
        return e_2.b(scope, context, start, block, mask, marker);
    }

    public static final <T> Object c(kotlin.coroutines.g_2 context,
            L3.p_2<? super F_2, ? super kotlin.coroutines.d_2<? super T>, ? extends Object> block,
            kotlin.coroutines.d_2<? super T> continuation) {
        return e_2.c(context, block, continuation);
    }
}
