/*
 * Empty marker interface for API classes; BaseApiImpl implements it.
 */
package app.net.api;

public interface ApiBase {
}
