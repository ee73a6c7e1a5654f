package stubserver;

/** An error answer of the stand-in account server: its code, message and (002) errorExtend. */
final class Fail extends RuntimeException {
    final int status, code;
    final Object extend;

    /** With the HTTP status of the path's convention (002: 400, 001: 200, OAuth: 400). */
    Fail(int code, String message) {
        this(0, code, message);
    }

    Fail(int status, int code, String message) {
        super(message);
        this.status = status;
        this.code = code;
        this.extend = AccountServer.map("currentTime", System.currentTimeMillis());
    }
}
