package app.net.api;

/**
 * Description   : Registration.
 */
public interface RegistrationApi {
}
