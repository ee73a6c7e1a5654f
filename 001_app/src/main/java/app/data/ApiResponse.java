/*
 * Plain data holder for a numeric response code and message text.
 */
package app.data;

public class ApiResponse {
    public int code;
    public String message;
}
