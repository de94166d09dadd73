/*
 * Runs HTTP POSTs through the OkHttp client in the given config and wraps each one in an
 * Observable that emits one value or an error. Bodies are decoded by a Gson that uses the given
 * adapter for BRTMShortResult.
 */
package com.baijiayun.brtm.network.request;

import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import e.c.a.b.HttpClientConfig;
import e.c.a.b.HttpRequestBody;
import e.c.a.b.HttpResponse;
import e.c.a.b.HttpException;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * POST requests as Observables: the call runs when subscribed, an HTTP error status ends the
 * stream with HttpException, and the body is read as the asked class (or the whole response as
 * HttpResponse).
 */
public class BJRxNetRequestManager {
    private final HttpClientConfig config;
    private final Gson gson;

    public BJRxNetRequestManager(HttpClientConfig config, BRTMJsonUtils.LPShortResultTypeAdapter shortResultTypeAdapter) {
        this.config = config;
        this.gson = new GsonBuilder().registerTypeAdapter(BRTMShortResult.class, shortResultTypeAdapter).create();
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> rx_newPostCall(String url, HttpRequestBody body, Map<String, String> headers, Class<T> clazz) {
        // fromCallable waits until subscription, makes a new call for each subscriber and turns
        // anything thrown into onError. execute blocks the subscribing thread, so subscribe off
        // the main thread.
        return Observable.fromCallable(() -> {
            Request.Builder request = new Request.Builder().url(url).post(body.body);
            // headers must not be null; entries with a null value are left out.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            Response response = config.client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new HttpException(response.code(), response.message());
            }
            if (clazz == HttpResponse.class) {
                return (T) new HttpResponse(response);
            }
            // string() reads the whole body and closes it. An empty body makes Gson return null,
            // which fromCallable reports as an error.
            return gson.fromJson(response.body().string(), clazz);
        });
    }

    public Observable<HttpResponse> rx_newPostCall(String url, HttpRequestBody body, Map<String, String> headers) {
        return rx_newPostCall(url, body, headers, HttpResponse.class);
    }
}
