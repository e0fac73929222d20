/*
 * Static forwarding methods: each of the six passes its arguments unchanged to a method of the
 * same name on superclass j_2, except a, which forwards to h_2.a, and each returns that call's
 * result, so callers can reach these through e_2 alone.
 */
package Q3;

import L3.l_2;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class e_2 extends j_2 {
    public static d_2 a(Iterator it) {
        return h_2.a(it);
    }

    public static Iterable c(d_2 sequence) {
        return j_2.c(sequence);
    }

    public static d_2 d(d_2 sequence, int i) {
        return j_2.d(sequence, i);
    }

    /**
     * g declares IOException only because j_2.g may throw it; the nine arguments are forwarded in
     * the same order.
     */
    public static String g(d_2 sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, l_2 transform, int flags, Object marker) throws IOException {
        return j_2.g(sequence, separator, prefix, postfix, limit, truncated, transform, flags, marker);
    }

    public static d_2 h(d_2 sequence, l_2 function) {
        return j_2.h(sequence, function);
    }

    public static List j(d_2 sequence) {
        return j_2.j(sequence);
    }
}
