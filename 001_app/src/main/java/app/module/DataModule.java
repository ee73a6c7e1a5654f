package app.module;

/**
 * Held by AppContext once the user centre is first asked for.
 */
public class DataModule {
}
