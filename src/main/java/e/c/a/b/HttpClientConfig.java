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

    public HttpClientConfig(a builder) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(builder.e, TimeUnit.SECONDS)
                .readTimeout(builder.f, TimeUnit.SECONDS)
                .writeTimeout(builder.g, TimeUnit.SECONDS)
                .retryOnConnectionFailure(builder.i);
        if (builder.c != null) {
            okBuilder.cache(new Cache(builder.c, builder.b));
        }
        if (builder.a) {
            okBuilder.addInterceptor(chain -> {
                Log.d("BJNetwork", chain.request().method() + " " + chain.request().url());
                return chain.proceed(chain.request());
            });
        }
        client = okBuilder.build();
    }

    /**
     * a: log requests; b: cache size in bytes; c: cache directory; e, f, g: connect, read and write
     * timeouts in seconds; i: retry on connection failure.
     */
    public static class a {
        public boolean a;
        public long b;
        public File c;
        public int e;
        public int f;
        public int g;
        public boolean i;
    }
}
