package e.c.a.b;

/**
 * A failed request: the HTTP status (or -1) and its message.
 */
public class m extends Exception {
    public final int code;

    public m(int code, String message) {
        super(message);
        this.code = code;
    }
}
