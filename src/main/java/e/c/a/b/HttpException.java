package e.c.a.b;

/**
 * A failed request: the HTTP status (or -1) and its message.
 */
public class HttpException extends Exception {
    public final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }
}
