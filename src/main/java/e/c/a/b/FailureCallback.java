/*
 * One method that receives the HttpException of a failed request.
 */
package e.c.a.b;

public interface FailureCallback {
    void onFailure(HttpException error);
}
