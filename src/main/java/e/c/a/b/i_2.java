package e.c.a.b;

/**
 * Hears of a request's progress (bytes sent of all), its response or its failure.
 */
public interface i_2 extends b_2 {
    void onProgress(long progress, long max);

    void onResponse(l response);
}
