/*
 * Declares one method returning a b_2 for a request and flag.
 */
package W;

public interface c_2<R> {

    b_2<R> a(B.a_2 request, boolean weak);
}
