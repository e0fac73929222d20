/*
 * Declares a boolean check of a response against an a_2 token.
 */
package W;

public interface b_2<R> {

    boolean a(R response, a_2 token);

    interface a_2 {
    }
}
