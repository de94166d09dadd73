/*
 * Builds the HTTP calls a room client makes and returns each one as an RxJava Observable over a
 * shared BJRxNetRequestManager that getNewInstance configures. Room entry posts JSON to
 * rtmEndPoint, while the document calls (remarks, images, transcoding progress, upload) post to
 * bjyEndPoint, so setBjyEndPoint must run before any of them builds its URL. The room-entry,
 * rxDoPostRequest and upload observables subscribe on the io scheduler and deliver on the Android
 * main thread. rxDoPostRequest also passes results through WebServerResultHandler, and checkResult
 * turns a non-zero errNo into a thrown BRTMError.
 */
package com.baijiayun.brtm.network;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.network.request.BJRxNetRequestManager;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMUtils;

import e.d.r0.command.RemarkInfoMapper;
import e.d.r0.command.WebServerResultHandler;

import e.c.a.b.HttpClientConfig;
import e.c.a.b.HttpRequestBody;
import e.c.a.b.HttpResponse;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BRTMWebServer {
    /**
     * The only errNo value treated as success; analyticsResponse reports any other value as an
     * error.
     */
    private static final int CODE_SUCCESS = 0;
    private Context context;
    public BJRxNetRequestManager mRxNetRequestManager;
    private String rtmEndPoint;
    /**
     * Base URL for the document calls, null until setBjyEndPoint runs and then stored with
     * "appapi/" already appended.
     */
    private String bjyEndPoint;

    private BRTMWebServer(Context context, HttpClientConfig config, String endPoint) {
        this.context = context;
        this.rtmEndPoint = endPoint;
        mRxNetRequestManager = new BJRxNetRequestManager(config, new BRTMJsonUtils.LPShortResultTypeAdapter());
    }

    /**
     * Returns the exception instead of throwing it, so checkResult decides what to do: a null
     * response gives a NullPointerException, a non-zero errNo gives a BRTMError carrying that code
     * and message, and null means success.
     */
    private RuntimeException analyticsResponse(BRTMShortResult response) {
        if (response == null) {
            return new NullPointerException("response is null.");
        } else {
            if (response.errNo != CODE_SUCCESS) {
                return new BRTMError(response.errNo, response.message);
            }
        }
        return null;
    }

    /**
     * A new map is built for every request, with the value of the http.agent system property as
     * User-Agent; that value is null if the property is unset.
     */
    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("User-Agent", System.getProperty("http.agent"));
        return header;
    }

    /**
     * The logging flag is read from BRTMLogger.enableLog once, when the instance is created, so
     * changing it later does not affect this client.
     */
    public static BRTMWebServer getNewInstance(Context context, String endPoint) {
        HttpClientConfig.Builder builder = new HttpClientConfig.Builder();
        builder.cacheDir = context.getCacheDir();
        builder.logRequests = BRTMLogger.enableLog;
        builder.cacheSize = 10000L;
        builder.writeTimeout = 30;
        builder.connectTimeout = 30;
        builder.readTimeout = 30;
        builder.retryOnConnectionFailure = true;
        HttpClientConfig config = new HttpClientConfig(builder);
        return new BRTMWebServer(context, config, endPoint);
    }

    /**
     * The URL goes through BRTMUtils.getTransFormUrl and the body is parsed as BRTMShortResult.
     * Only results that the WebServerResultHandler filter accepts reach the subscriber.
     */
    private Observable<BRTMShortResult> rxDoPostRequest(String url, HttpRequestBody requestBody) {
        return mRxNetRequestManager.rx_newPostCall(BRTMUtils.getTransFormUrl(url), requestBody, getHeader(),
                BRTMShortResult.class).filter(new WebServerResultHandler(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike rxDoPostRequest, this does not transform the URL, filter results or set schedulers,
     * so the caller picks the threads.
     */
    private Observable<HttpResponse> rxDoPostRequestFull(String url, HttpRequestBody requestBody) {
        return mRxNetRequestManager.rx_newPostCall(url, requestBody, getHeader(), HttpResponse.class);
    }

    /**
     * Returns true or throws; it never returns false.
     */
    public boolean checkResult(BRTMShortResult response) {
        RuntimeException exception = analyticsResponse(response);
        if (exception != null) {
            throw exception;
        }
        return true;
    }

    /**
     * 进入教室
     */
    public Observable<JsonObject> getObservableOfEnterRoom(BRTMConfig entranceInfo) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sig", entranceInfo.sig);
        jsonObject.addProperty("platform", "Android");
        jsonObject.addProperty("version", "0.1.2");
        jsonObject.addProperty("user_role", entranceInfo.userInfo.userRole.getRole());
        jsonObject.addProperty("user_name", entranceInfo.userInfo.userName);
        jsonObject.addProperty("user_avatar", entranceInfo.userInfo.userAvatar);
        jsonObject.addProperty("user_id", entranceInfo.userInfo.getUserId());
        jsonObject.addProperty("app_id", BRTMRoom.sAppId);
        jsonObject.addProperty("room_id", entranceInfo.roomId);
        jsonObject.addProperty("network", BRTMUtils.getNetworkType(context).getType());

        // The path is appended to rtmEndPoint as given. There is no getTransFormUrl and no result
        // filter, so the caller receives the raw JSON reply.
        String endPoint = rtmEndPoint + "/vrm/api/rmc/room/enter";
        RequestBody content = RequestBody.create(HttpRequestBody.JSON, jsonObject.toString());
        HttpRequestBody requestBody = new HttpRequestBody(content);
        return mRxNetRequestManager.rx_newPostCall(endPoint, requestBody, getHeader(), JsonObject.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取ppt批注信息。
     */
    public Observable<BRTMRemarkInfoModel> requestDocumentRemark(String fid, String roomId, String token) {

        Map<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("room_id", roomId);
        params.put("token", token);
        String url = bjyEndPoint + "doc/getPPTRemark";
        // The filtered short result is then converted by RemarkInfoMapper into a
        // BRTMRemarkInfoModel.
        return rxDoPostRequest(url, HttpRequestBody.form(params)).map(RemarkInfoMapper.INSTANCE);
    }

    public Observable<BRTMShortResult> requestDocumentImages(String roomId, String token, String fileId) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);
        // The "fids" key carries the single fileId passed in.
        params.put("fids", fileId);
        String url = bjyEndPoint + "doc/getImage";
        return rxDoPostRequest(url, HttpRequestBody.form(params));
    }

    /**
     * 获取ppt转码信息
     */
    public Observable<BRTMShortResult> requestTransferProgress(String roomId
            , String token, String fileId) {

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("fids", fileId);
        params.put("room_id", roomId);
        String url = bjyEndPoint + "doc/getProgress";
        return rxDoPostRequest(url, HttpRequestBody.form(params));
    }

    /**
     * 上传文件
     */
    public Observable<HttpResponse> requestUploadDocumentWithProgress(String classToken, String localPath,
                                                    boolean hasAction, boolean isStaticPPT) {
        // The file is not checked here; OkHttp reads it only when the request body is written.
        File file = new File(localPath);
        Map<String, String> params = new HashMap<>();
        params.put("token", classToken);
        //ppt_animation 是否有动态效果
        if (!isStaticPPT && hasAction) {
            params.put("ppt_animation", "1");
        }
        //上传动态图请求参数改变
        MediaType mediaType = null;
        if (isStaticPPT) {
            mediaType = HttpRequestBody.OCTET_STREAM;
        } else {
            mediaType = HttpRequestBody.PPTX;
        }
        //构建multipart表单请求体
        String boundary = UUID.randomUUID().toString();
        ArrayList<MultipartBody.Part> parts = new ArrayList<>();
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                // Each parameter becomes a form field with no filename and no content type.
                parts.add(MultipartBody.Part.createFormData(key, null, RequestBody.create(null, params.get(key))));
            }
        }
        if (!TextUtils.isEmpty("Filedata")) {
            RequestBody fileBody = RequestBody.create(mediaType, file);
            // The file goes in the "Filedata" field under its own name, typed by the media type
            // chosen above.
            parts.add(MultipartBody.Part.createFormData("Filedata", file.getName(), fileBody));
        }
        // MultipartBody.FORM sends multipart/form-data with the random UUID boundary.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(boundary).setType(MultipartBody.FORM);
        for (MultipartBody.Part part : parts) {
            multipartBuilder.addPart(part);
        }
        MultipartBody multipartBody = multipartBuilder.build();
        HttpRequestBody requestBody = new HttpRequestBody(multipartBody);
        String url = bjyEndPoint + "doc/upload";
        // This uses the rx_newPostCall overload that takes no response class, and the result is
        // typed as HttpResponse.
        return mRxNetRequestManager.rx_newPostCall(BRTMUtils.getTransFormUrl(url), requestBody, getHeader()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void setBjyEndPoint(String bjyEndPoint) {
        // concat adds no separator, so a base of "host/" becomes "host/appapi/" and the upload
        // goes to "host/appapi/doc/upload". A null argument throws.
        this.bjyEndPoint = bjyEndPoint.concat("appapi/");
    }
}
