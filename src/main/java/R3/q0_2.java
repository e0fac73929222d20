/*
 * Each method hands its arguments unchanged to the same-named method of r0_2. Methods a and b
 * return r0_2's result, c and d return nothing, and the class holds no state.
 */
package R3;

import java.util.concurrent.CancellationException;

// Static entry points that forward to r0_2.
public final class q0_2 {
    public static final r_2 a(m0_2 job) {
        return r0_2.a(job);
    }

    public static r_2 b(m0_2 job, int mask, Object marker) {
        return r0_2.b(job, mask, marker);
    }

    public static final void c(kotlin.coroutines.g_2 context, CancellationException cause) {
        r0_2.c(context, cause);
    }

    public static void d(kotlin.coroutines.g_2 context, CancellationException cause, int mask, Object marker) {
        r0_2.d(context, cause, mask, marker);
    }
}
