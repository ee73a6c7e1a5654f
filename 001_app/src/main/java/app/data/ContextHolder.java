package app.data;

/**
 * Holds a provider that is set later; null until assigned.
 */
public class ContextHolder {
    public ContextProvider contextProvider;
}
