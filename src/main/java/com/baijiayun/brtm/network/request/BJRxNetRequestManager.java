package com.baijiayun.brtm.network.request;

import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import e.c.a.b.h_2;
import e.c.a.b.k;
import e.c.a.b.l;
import e.c.a.b.m;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * POST requests as Observables: the call runs when subscribed, an HTTP error status ends the
 * stream with e.c.a.b.m, and the body is read as the asked class (or the whole response as l).
 */
public class BJRxNetRequestManager {
    private final h_2 config;
    private final Gson gson;

    public BJRxNetRequestManager(h_2 config, BRTMJsonUtils.LPShortResultTypeAdapter shortResultTypeAdapter) {
        this.config = config;
        this.gson = new GsonBuilder().registerTypeAdapter(BRTMShortResult.class, shortResultTypeAdapter).create();
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> rx_newPostCall(String url, k body, Map<String, String> headers, Class<T> clazz) {
        return Observable.fromCallable(() -> {
            Request.Builder request = new Request.Builder().url(url).post(body.body);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            Response response = config.client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new m(response.code(), response.message());
            }
            if (clazz == l.class) {
                return (T) new l(response);
            }
            return gson.fromJson(response.body().string(), clazz);
        });
    }

    public Observable<l> rx_newPostCall(String url, k body, Map<String, String> headers) {
        return rx_newPostCall(url, body, headers, l.class);
    }
}
