/*
 * Holds the shared state of one room session and builds the task queues that connect it. The
 * initial queue runs three task items in order: an HTTP enter-room request, a master server login,
 * then a room server login; the chat queue holds only a chat server login. Each task subscribes a
 * consumer from app.room.callbacks and passes itself, and those consumers reach this object
 * through the task's public sdkContext field. Later tasks read fields filled by earlier steps:
 * handleEnterRoomConfigParams sets the room info, partner config, current user, token and master
 * address, and masterLoginModel must be set before the room and chat tasks run. Servers and view
 * models are created on first access and destroyed and nulled in release.
 */
package com.baijiayun.brtm;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.BRTMSDKTaskQueue;
import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.listener.IBRTMDocumentListener;
import com.baijiayun.brtm.listener.IBRTMRoomListener;
import com.baijiayun.brtm.listener.IBRTMShapeListener;
import com.baijiayun.brtm.listener.IBRTMUserListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMIpAddress;
import com.baijiayun.brtm.models.BRTMRoomServerAdditionUserModel;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.chatresponse.BRTMResChatLoginModel;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginModel;
import com.baijiayun.brtm.models.room.BRTMFeatureConfig;
import com.baijiayun.brtm.models.room.BRTMLoginModel;
import com.baijiayun.brtm.models.room.BRTMRoomInfo;
import com.baijiayun.brtm.models.room.LPEnterRoomNative;
import com.baijiayun.brtm.network.BRTMChatServer;
import com.baijiayun.brtm.network.BRTMMasterServer;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.baijiayun.brtm.network.BRTMWebServer;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.viewmodels.BRTMChatViewModel;
import com.baijiayun.brtm.viewmodels.BRTMDocumentViewModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;
import com.baijiayun.brtm.viewmodels.BRTMOnlineUserViewModel;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

import app.room.callbacks.ChatLoginConsumer;
import app.room.callbacks.EnterRoomConsumer;
import app.room.callbacks.EnterRoomErrorConsumer;
import app.room.callbacks.MasterLoginConsumer;
import app.room.callbacks.MasterServerFailureListener;
import app.room.callbacks.RoomLoginConsumer;
import app.room.callbacks.RoomServerErrorConsumer;

import app.sdk.core.utils.storage.SharePreferenceUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BRTMSDKContextImpl implements IBRTMSDKContext {

    private Context context;
    private BRTMWebServer brtmWebServer;

    public BRTMChatServer chatServer;
    /**
     * Built by handleEnterRoomConfigParams; null before that runs, and the master, room and chat
     * tasks dereference it.
     */
    public BRTMUserModel mCurrentUser;//my model
    /**
     * Not assigned in this class; mergeConfigJson and handleEnterRoomConfigParams both dereference
     * it, so it must be set before either is called.
     */
    public LPEnterRoomNative mEnterRoomResult;
    public BRTMResRoomLoginModel mRoomLoginModel;
    public BRTMResChatLoginModel mChatLoginModel;


    public IBRTMRoomListener roomListener;
    private IBRTMDocumentListener documentListener;

    private IBRTMUserListener userListener;
    /**
     * Not assigned in this class; the room and chat tasks read their server address, proxy list
     * and user id from it, so it must be set before they run.
     */
    public BRTMLoginModel masterLoginModel;

    /**
     * Only set when the partner config has an ms entry with a non-empty wssIp; without it the
     * master task fails with an error.
     */
    private BRTMIpAddress lpIpAddressMS;//master server address
    private String mMasterIpAddress;
    private String mRoomToken;
    private String partnerId;

    private BRTMConfig brtmConfig;

    private BRTMDocumentViewModel documentVM;
    private BRTMShapeViewModel shapeVM;
    private BRTMOnlineUserViewModel userVM;
    private BRTMGlobalViewModel globalVM;
    private BRTMChatViewModel chatVM;
    private BRTMRoomServer roomServer;

    private LPEnterRoomNative.LPPartnerConfig lpPartnerConfig;
    private BRTMRoomInfo mRoomInfo;

    private BRTMRoomServerAdditionUserModel additionUserModel;
    private IBRTMShapeListener shapeListener;


    /**
     * Kept so release can stop the queue; the chat queue is not stored and is not stopped by
     * release.
     */
    private BRTMSDKTaskQueue initiateTaskQueue;
    private Disposable disposableOfEnterRoom;
    private BRTMMasterServer masterServer;

    /**
     * Indexed by BRTMConstants.DEPLOY_TYPE.getType(), so that value must be 0, 1 or 2 or the
     * lookup throws ArrayIndexOutOfBoundsException.
     */
    private final String[] brtcWebHost = {
            "https://brtc-apitest.videocloud.example",
            "https://brtc-apibeta.videocloud.example",
            "https://brtc-api.videocloud.example"};

    /**
     * Filled by makeBJYWebHosts with three entries and indexed the same way as brtcWebHost.
     */
    private String[] bjyWebHost;


    /**
     * Created on the first generated number; its preferences name includes the role the current
     * user had at that moment.
     */
    private SharePreferenceUtil sharePreferenceUtil;

    public BRTMSDKContextImpl(Context context) {
        this.context = context;
    }

    @Override
    public BRTMSDKTaskQueue createChatTaskQueue(BRTMSDKTaskQueue.LPTaskQueueListener listener) {
        // Holds the chat login only, so masterLoginModel and the session fields must already be
        // set when this queue runs.
        BRTMSDKTaskQueue taskQueue = new BRTMSDKTaskQueue(listener);
        taskQueue.addTaskItem(new TaskItemChatServer(null));
        return taskQueue;
    }

    @Override
    public BRTMSDKTaskQueue createInitialTaskQueue(BRTMSDKTaskQueue.LPTaskQueueListener listener) {
        // Order matters: the master task needs the data from enter-room, and the room task needs
        // masterLoginModel.
        this.initiateTaskQueue = new BRTMSDKTaskQueue(listener);
        initiateTaskQueue.addTaskItem(new TaskItemEnterRoom(null));
        initiateTaskQueue.addTaskItem(new TaskItemMasterServer(null));
        initiateTaskQueue.addTaskItem(new TaskItemRoomServer(null));
        return initiateTaskQueue;
    }

    @Override
    public BRTMWebServer getBrtmWebServer() {
        if (brtmWebServer == null) {
            // The "brtmUrl" entry of brtc_config, when set, takes the place of the deploy type's host.
            String brtmUrl = BRTMUtils.getBrtmUrl(context);
            brtmWebServer = BRTMWebServer.getNewInstance(context, brtmUrl != null ? brtmUrl : brtcWebHost[BRTMConstants.DEPLOY_TYPE.getType()]);
        }

        return brtmWebServer;
    }

    @Override
    public BRTMResChatLoginModel getChatLoginModel() {
        // Never returns null; because release nulls the field, the first call after release
        // returns a fresh empty model.
        if (mChatLoginModel == null) {
            mChatLoginModel = new BRTMResChatLoginModel();
        }
        return mChatLoginModel;
    }

    @Override
    public BRTMChatServer getChatServer() {
        if (chatServer == null) {
            chatServer = new BRTMChatServer();
        }
        return chatServer;
    }

    @Override
    public BRTMChatViewModel getChatVM() {
        // Each view model is built with this context on first access; release destroys and nulls
        // it, so the next call after release builds a new one.
        if (chatVM == null) {
            chatVM = new BRTMChatViewModel(this);
        }
        return chatVM;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public BRTMUserModel getCurrentUser() {
        // Null until handleEnterRoomConfigParams has run.
        return mCurrentUser;
    }

    @Override
    public IBRTMDocumentListener getDocumentListener() {
        return documentListener;
    }

    @Override
    public BRTMDocumentViewModel getDocumentVM() {
        if (documentVM == null) {
            documentVM = new BRTMDocumentViewModel(this);
        }
        return documentVM;
    }

    @Override
    public BRTMGlobalViewModel getGlobalVM() {
        if (globalVM == null) {
            globalVM = new BRTMGlobalViewModel(this);
        }
        return globalVM;
    }

    @Override
    public BRTMLoginModel getMasterServerInfo() {
        return masterLoginModel;
    }

    @Override
    public BRTMOnlineUserViewModel getOnlineUserVM() {
        if (userVM == null) {
            userVM = new BRTMOnlineUserViewModel(this);
        }
        return userVM;
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return lpPartnerConfig;
    }

    @Override
    public BRTMRoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    @Override
    public IBRTMRoomListener getRoomListener() {
        return roomListener;
    }

    @Override
    public BRTMResRoomLoginModel getRoomLoginModel() {
        return mRoomLoginModel;
    }

    @Override
    public BRTMRoomServer getRoomServer() {
        if (roomServer == null) {
            roomServer = new BRTMRoomServer();
        }
        return roomServer;
    }

    @Override
    public String getRoomToken() {
        return mRoomToken;
    }

    @Override
    public IBRTMShapeListener getShapeListener() {
        return shapeListener;
    }

    @Override
    public BRTMShapeViewModel getShapeVM() {
        if (shapeVM == null) {
            shapeVM = new BRTMShapeViewModel(this);
        }
        return shapeVM;
    }

    @Override
    public IBRTMUserListener getUserListener() {
        return userListener;
    }

    @Override
    public void initConfig(BRTMConfig brtmConfig) {
        // Must be called before the enter-room task runs, since that task sends this config with
        // its request.
        this.brtmConfig = brtmConfig;
    }

    /**
     * Android端判断Android配置是否只存在于前一个json表 如果有的话 则覆盖后一个
     */
    public void mergeConfigJson(JsonObject jsonObject) {
        // Gson returns null for a missing member, so a document without partner_config, class_data
        // or feature_config throws NullPointerException below. The input objects are changed in
        // place.
        JsonObject partnerConfigObject = jsonObject.getAsJsonObject("partner_config");
        JsonObject mobConfig = null;
        // Step one: android_config entries overwrite or extend mobile_config. For example, mobile
        // {a:1,b:2} with android {b:3} becomes {a:1,b:3}. android_config is ignored when
        // mobile_config is absent.
        if (partnerConfigObject.has("mobile_config")) {
            mobConfig = partnerConfigObject.getAsJsonObject("mobile_config");
            if (partnerConfigObject.has("android_config")) {
                JsonObject androidConfig = partnerConfigObject.getAsJsonObject("android_config");
                Set<Map.Entry<String, JsonElement>> androidMemberSet = androidConfig.entrySet();
                for (Map.Entry<String, JsonElement> entry : androidMemberSet) {
                    mobConfig.add(entry.getKey(), entry.getValue());
                }
            }
        }
        JsonObject classData = jsonObject.getAsJsonObject("class_data");
        // Step two: each merged mobile key overwrites class_data only where class_data already has
        // that key, but is always added to partner_config. Continuing the example, class_data
        // {b:0,c:5} becomes {b:3,c:5}, and partner_config gains a:1 and b:3.
        if (mobConfig != null) {
            Set<Map.Entry<String, JsonElement>> memberSet = mobConfig.entrySet();
            for (Map.Entry<String, JsonElement> entry : memberSet) {
                if (classData.has(entry.getKey())) {
                    classData.add(entry.getKey(), entry.getValue());
                }
                partnerConfigObject.add(entry.getKey(), entry.getValue());
            }
        }

        // Room info is parsed after the mobile overrides and before class_data is copied into
        // partner_config.
        mEnterRoomResult.roomInfo = BRTMJsonUtils.parseJsonObject(classData, BRTMRoomInfo.class);

        // Step three: class_data values overwrite only keys partner_config already has, so c:5
        // from the example is copied only if partner_config had a c. For a shared key the
        // precedence is android, then mobile, then class_data, then the original partner_config
        // value.
        Set<Map.Entry<String, JsonElement>> memberSet = classData.entrySet();
        for (Map.Entry<String, JsonElement> entry : memberSet) {
            if (partnerConfigObject.has(entry.getKey())) {
                partnerConfigObject.add(entry.getKey(), entry.getValue());
            }
        }

        mEnterRoomResult.partnerConfig = partnerConfigObject;
        JsonObject featureConfigObject = jsonObject.getAsJsonObject("feature_config");
        // Step four: partner_config values overwrite only keys feature_config already has, and the
        // result is parsed into the feature config.
        Set<Map.Entry<String, JsonElement>> featureMemberSet = partnerConfigObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : featureMemberSet) {
            if (featureConfigObject.has(entry.getKey())) {
                featureConfigObject.add(entry.getKey(), entry.getValue());
            }
        }
        mEnterRoomResult.featureConfig = BRTMJsonUtils.parseJsonObject(featureConfigObject, BRTMFeatureConfig.class);
    }

    @Override
    public void release() {
        // A queue still in the Initial state is left alone; any other state is stopped.
        if (initiateTaskQueue != null && initiateTaskQueue.getState() != BRTMSDKTaskQueue.TaskQueueState.Initial) {
            initiateTaskQueue.stop();
        }
        // Cancels a pending enter-room request so its consumers are not called after release.
        BRTMRxUtils.dispose(disposableOfEnterRoom);

        // Servers are destroyed and nulled so the getters build new instances on next use.
        if (roomServer != null) {
            roomServer.destroy();
            roomServer = null;
        }
        if (chatServer != null) {
            chatServer.destroy();
            chatServer = null;
        }
        if (masterServer != null) {
            masterServer.destroy();
            masterServer = null;
        }

        if (documentVM != null) {
            documentVM.destroy();
            documentVM = null;
        }
        if (globalVM != null) {
            globalVM.destroy();
            globalVM = null;
        }
        if (shapeVM != null) {
            shapeVM.destroy();
            shapeVM = null;
        }
        if (userVM != null) {
            userVM.destroy();
            userVM = null;
        }
        if (chatVM != null) {
            chatVM.destroy();
            chatVM = null;
        }
        // Only listeners and the chat login model are cleared; the user, room info, token, configs
        // and login models keep their values.
        roomListener = null;
        documentListener = null;
        shapeListener = null;
        userListener = null;
        mChatLoginModel = null;
    }

    @Override
    public void setDocumentListener(IBRTMDocumentListener documentListener) {
        this.documentListener = documentListener;
    }

    @Override
    public void setRoomListener(IBRTMRoomListener roomListener) {
        this.roomListener = roomListener;
    }

    @Override
    public void setShapeListener(IBRTMShapeListener listener) {
        this.shapeListener = listener;
    }

    @Override
    public void setUserListener(IBRTMUserListener userListener) {
        this.userListener = userListener;
    }

    public class TaskItemEnterRoom extends BRTMSDKTaskQueue.TaskItem<JsonObject> {
        /**
         * Public so the consumers given this task can reach the outer context.
         */
        public final BRTMSDKContextImpl sdkContext = BRTMSDKContextImpl.this;
        public TaskItemEnterRoom(BRTMSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void run() {
            // Goes through getBrtmWebServer, which creates brtmWebServer; makeBJYWebHosts relies
            // on that. The disposable is stored in the outer field so release can cancel it.
            disposableOfEnterRoom = getBrtmWebServer()
                    .getObservableOfEnterRoom(brtmConfig)
                    .subscribe(
                            new EnterRoomConsumer(this),
                            new EnterRoomErrorConsumer(this)
                    );
        }

        @Override
        public String getTaskName() {
            return "php-getRoomInfo";
        }
    }

    public class TaskItemMasterServer extends BRTMSDKTaskQueue.TaskItem<BRTMLoginModel> {
        public final BRTMSDKContextImpl sdkContext = BRTMSDKContextImpl.this;
        private Disposable disposableOfLogin;

        public TaskItemMasterServer(BRTMSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void onCancel() {
            // Disconnects but keeps the master server object, so a rerun reuses it.
            if (masterServer != null) {
                masterServer.disconnect();
            }
            BRTMRxUtils.dispose(disposableOfLogin);
        }

        @Override
        public void run() {
            // The server is created once and reused on later runs. The error path calls
            // roomListener without a null check, so a room listener must be set before the queue
            // runs.
            if (masterServer == null) {
                if (lpIpAddressMS == null) {
                    setError(new BRTMError(2000, "master server is null"));
                    roomListener.onError(getError());
                    return;
                } else {
                    masterServer = new BRTMMasterServer(lpIpAddressMS.url, null);
                    masterServer.setWSListener(new MasterServerFailureListener(TaskItemMasterServer.this));
                }
            }

            // An open connection is closed first so connect starts from a fresh socket.
            if (masterServer.getWSConnectionState() == app.sdk.core.network.WSConnection.WSConnectionState.Connected) {
                masterServer.disconnect();
            }
            // A failed connect records error 1001 but does not return; the subscribe and login
            // below still run.
            try {
                masterServer.connect();
            } catch (Exception e) {
                masterServer.disconnect();
                setError(BRTMError.getNewError(1001));
                e.printStackTrace();
            }
            mMasterIpAddress = masterServer.getCurrentIpAddress();

            // Subscribed before login is sent. With no error consumer, a stream error is not
            // handled here and goes to RxJava's global error handler.
            disposableOfLogin = masterServer.getObservableOfLogin().subscribe(
                    new MasterLoginConsumer(this)
            );
            // Every argument comes from fields set by handleEnterRoomConfigParams; a null
            // mRoomInfo, mCurrentUser or lpPartnerConfig throws NullPointerException here.
            masterServer.login(
                    mRoomInfo.roomId,
                    "",
                    String.valueOf(mCurrentUser.number),
                    mCurrentUser.role,
                    2,
                    mRoomInfo.linkCapability,
                    lpPartnerConfig.liveUDPForeignProxy,
                    lpPartnerConfig.liveTCPForeignProxy,
                    mRoomInfo.audioCodec,
                    mRoomInfo.webRTCType,
                    lpPartnerConfig.msConfig,
                    partnerId);
        }

        @Override
        public String getTaskName() {
            return "ms";
        }
    }

    public class TaskItemRoomServer extends BRTMSDKTaskQueue.TaskItem<BRTMResRoomLoginModel> {
        public final BRTMSDKContextImpl sdkContext = BRTMSDKContextImpl.this;

        private Disposable disposableOfLogin;
        private Disposable disposableOfTimeOut;

        public TaskItemRoomServer(BRTMSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void onCancel() {
            BRTMRxUtils.dispose(disposableOfLogin);
            BRTMRxUtils.dispose(disposableOfTimeOut);
        }

        @Override
        public void run() {
            // Reuses the room server if one exists, otherwise the getter creates it.
            BRTMRoomServer roomServer = getRoomServer();
            if (roomServer.getWSConnectionState() == app.sdk.core.network.WSConnection.WSConnectionState.Connected) {
                roomServer.disconnect();
            }
            // Primary address and backup proxy list both come from the master login result.
            roomServer.setAddress(masterLoginModel.roomServer.url);
            roomServer.setBackupIpAddrs(masterLoginModel.roomServerProxyList);

            // Describes the sending user; it is serialized to JSON and set as a common parameter
            // under signal_send_by, alongside class_id and user_id.
            additionUserModel = new BRTMRoomServerAdditionUserModel();
            additionUserModel.userId = String.valueOf(masterLoginModel.userId);
            additionUserModel.groupId = mCurrentUser.groupId;
            additionUserModel.number = mCurrentUser.number;
            additionUserModel.type = mCurrentUser.role;

            HashMap<String, Object> otherParams = new HashMap<>();
            otherParams.put("class_id", mRoomInfo.roomId);
            otherParams.put("user_id", masterLoginModel.userId);
            otherParams.put("signal_send_by", BRTMJsonUtils.toJsonObject(additionUserModel));
            roomServer.setInitCommonParams(otherParams);

            // As in the master task, a failed connect records error 1001 and the login below still
            // runs.
            try {
                roomServer.connect();
            } catch (Exception e) {
                roomServer.disconnect();
                setError(BRTMError.getNewError(1001));
                e.printStackTrace();
            }

            getGlobalVM();//make sure global vm exists

            // Subscribed before login is sent, with results delivered on the Android main thread.
            disposableOfLogin = roomServer
                    .getObservableOfLogin()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new RoomLoginConsumer(this, roomServer)
                    );
            roomServer.login(mRoomInfo.title, mCurrentUser, mRoomToken, partnerId, true);

            // The failure stream is subscribed after login is sent, also on the main thread;
            // onCancel disposes both subscriptions.
            disposableOfTimeOut = roomServer
                    .getObservableOfFailure()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new RoomServerErrorConsumer(this)
                    );
        }

        @Override
        public String getTaskName() {
            return "rs";
        }
    }

    public class TaskItemChatServer extends BRTMSDKTaskQueue.TaskItem<BRTMResChatLoginModel> {
        public final BRTMSDKContextImpl sdkContext = BRTMSDKContextImpl.this;

        private Disposable disposableOfLogin;

        public TaskItemChatServer(BRTMSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override
        public void onCancel() {
            BRTMRxUtils.dispose(disposableOfLogin);
        }

        @Override
        public void run() {
            // Assigns the outer field so release can destroy this server. Unlike the other tasks,
            // an exception from connect is not caught here.
            chatServer = getChatServer();
            if (chatServer.getWSConnectionState() == app.sdk.core.network.WSConnection.WSConnectionState.Connected) {
                chatServer.disconnect();
            }
            chatServer.setAddress(masterLoginModel.chatServer.url);
            chatServer.setBackupIpAddrs(masterLoginModel.chatServerProxyList);
            chatServer.connect();

            // Subscribed before login is sent, delivering results on the main thread.
            disposableOfLogin = chatServer.getObservableOfLogin().observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new ChatLoginConsumer(this)
            );
            chatServer.login(mRoomInfo.roomId, mCurrentUser, partnerId);
        }

        @Override
        public String getTaskName() {
            return "cs";
        }
    }

    /**
     * Keeps the given number unless it is empty or "0"; otherwise returns a number stored per
     * role, generating it once. Example: at 1,700,000,000,000 ms the time is multiplied by 1000 to
     * 1,700,000,000,000,000 and a random 0 to 999, say 42, is added, giving "1700000000000042".
     * Later calls for that role read the stored value back, so the same device keeps the same
     * number.
     */
    private String checkUserNumber(String originUserNumber) {
        if (!TextUtils.isEmpty(originUserNumber) && !originUserNumber.equals("0"))
            return originUserNumber;
        else {
            //随机生成用户number
            if (sharePreferenceUtil == null)
                sharePreferenceUtil = new SharePreferenceUtil(context, "brtm_sp_usernumber" + mCurrentUser.getRole().getRole());
            String userNumber = sharePreferenceUtil.sharedPreferences.getString("userNumber", "");
            if (TextUtils.isEmpty(userNumber)) {
                long currentTime = System.currentTimeMillis() * 1000;
                final int randomNum = new Random().nextInt(1000);
                userNumber = String.valueOf(currentTime + randomNum);
                sharePreferenceUtil.sharedPreferences.edit().putString("userNumber", userNumber).commit();
            }
            return userNumber;
        }
    }

    /**
     * Needs mEnterRoomResult set and brtmWebServer already created, since makeBJYWebHosts calls it
     * directly. Always returns null.
     */
    public final BRTMError handleEnterRoomConfigParams() {
        //config data
        lpPartnerConfig = BRTMJsonUtils.parseJsonObject(mEnterRoomResult.partnerConfig, LPEnterRoomNative.LPPartnerConfig.class);
        mRoomInfo = mEnterRoomResult.roomInfo;

        partnerId = mEnterRoomResult.partnerId;

        //User
        mCurrentUser = new BRTMUserModel();
        mCurrentUser.endType = BRTMConstants.BRTMClientType.Android;
        mCurrentUser.status = BRTMConstants.BRTMUserState.Online;
        mCurrentUser.avatar = mEnterRoomResult.userData.avatar;
        mCurrentUser.name = mEnterRoomResult.userData.name;
        mCurrentUser.groupId = mEnterRoomResult.userData.groupId;
        mCurrentUser.role = mEnterRoomResult.userData.type;

        // Must follow the role assignment above, because checkUserNumber reads the role to name
        // its preferences.
        mCurrentUser.number = checkUserNumber(mEnterRoomResult.userData.number);

        // auth
        mCurrentUser.authOrigin = mEnterRoomResult.userData.auth;

        mRoomToken = mEnterRoomResult.token;
        // When the condition fails, lpIpAddressMS keeps its previous value, which is null on a
        // first session.
        if (lpPartnerConfig != null) {
            if (lpPartnerConfig.ms != null && !TextUtils.isEmpty(lpPartnerConfig.ms.wssIp)) {
                lpIpAddressMS = new BRTMIpAddress();
                lpIpAddressMS.url = lpPartnerConfig.ms.url;
            }
        }

        // Writes a static field, so the value is shared by every context in the process.
        if (lpPartnerConfig != null && !TextUtils.isEmpty(lpPartnerConfig.livePPTWebviewUrl)) {
            BRTMConstants.BASE_ANIM_PPT_URL = lpPartnerConfig.livePPTWebviewUrl;
        }
        makeBJYWebHosts();
        return null;
    }

    private void makeBJYWebHosts() {
        // Without a private domain the fixed hosts are used; with one, each host is the domain
        // followed by ".test-", ".beta-" or "." and a shared suffix, in the same deploy-type
        // order.
        if (lpPartnerConfig == null || TextUtils.isEmpty(lpPartnerConfig.privateDomain)) {
            bjyWebHost = new String[]{
                    "https://test-www.videocloud.example/",
                    "https://beta-www.videocloud.example/",
                    "https://www.videocloud.example/"};
        } else {
            bjyWebHost = new String[]{
                    "https://"
                            .concat(lpPartnerConfig.privateDomain)
                            .concat(".test-")
                            .concat("at.videocloud.example/"),
                    "https://"
                            .concat(lpPartnerConfig.privateDomain)
                            .concat(".beta-")
                            .concat("at.videocloud.example/"),
                    "https://"
                            .concat(lpPartnerConfig.privateDomain)
                            .concat(".at.videocloud.example/")
            };
        }
        // Uses brtmWebServer directly, not through getBrtmWebServer. It must already exist, which
        // the enter-room task ensures by calling getBrtmWebServer in its run.
        // The "brtmUrl" entry of brtc_config, when set, takes the place of the document host too.
        String brtmUrl = BRTMUtils.getBrtmUrl(context);
        // The slash appended to brtmUrl matches the trailing slash every bjyWebHost entry has.
        brtmWebServer.setBjyEndPoint(
                brtmUrl != null ? brtmUrl + "/" : bjyWebHost[BRTMConstants.DEPLOY_TYPE.getType()]
        );
    }
}
