package e.c.a.b;

/**
 * Hears of a request's progress (bytes sent of all), its response or its failure.
 */
public interface ProgressCallback extends FailureCallback {
    void onProgress(long progress, long max);

    void onResponse(HttpResponse response);
}
