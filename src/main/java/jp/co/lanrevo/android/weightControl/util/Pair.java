/*
 * Holds two public, mutable values of independent types, set by the constructor and replaceable
 * directly.
 */
package jp.co.lanrevo.android.weightControl.util;

public class Pair<T1, T2> {
    public T1 first;
    public T2 second;
    public Pair(final T1 first, final T2 second) {
        this.first = first;
        this.second = second;        
    }
}
