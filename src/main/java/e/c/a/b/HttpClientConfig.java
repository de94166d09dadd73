/*
 * Builds an OkHttp client from a settings holder: timeouts, retry on connection failure, an
 * optional disk cache, and optional request logging. The client is built once in the constructor,
 * so later changes to the Builder's fields don't affect it.
 */
package e.c.a.b;

import android.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * HTTP client settings, and the OkHttp client made from them.
 */
public class HttpClientConfig {
    public final OkHttpClient client;

    public HttpClientConfig(Builder builder) {
        // Unset Builder fields are 0, and OkHttp treats a timeout of 0 as no timeout.
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(builder.retryOnConnectionFailure);
        // The cache is added only when a directory is given; cacheSize then caps it in bytes.
        if (builder.cacheDir != null) {
            okBuilder.cache(new Cache(builder.cacheDir, builder.cacheSize));
        }
        if (builder.logRequests) {
            // Logs each request's method and URL under the BJNetwork tag, then passes the request
            // on unchanged.
            okBuilder.addInterceptor(chain -> {
                Log.d("BJNetwork", chain.request().method() + " " + chain.request().url());
                return chain.proceed(chain.request());
            });
        }
        client = okBuilder.build();
    }

    /**
     * The settings: timeouts in seconds, cache size in bytes.
     */
    public static class Builder {
        /**
         * Plain public fields with no defaults set: false, 0 or null until a caller assigns them.
         */
        public boolean logRequests;
        public long cacheSize;
        public File cacheDir;
        public int connectTimeout;
        public int readTimeout;
        public int writeTimeout;
        public boolean retryOnConnectionFailure;
    }
}
