/*
 * Holds a single public reference to a ContextProvider implementation.
 */
package app.data;

public class ContextHolder<V extends ContextProvider> {
    public V contextProvider;
}
