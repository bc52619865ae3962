/*
 * Declares one generic method mapping an e1.a_2 and a boolean to a b_2.
 */
package x1;

public interface c_2<R> {
 
    b_2<R> a(e1.a_2 rule, boolean onlyEnableCheck);
}
