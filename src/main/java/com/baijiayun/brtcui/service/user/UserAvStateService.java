/*
 * Keeps one process-wide map of per-user audio and video state, and tells listeners when a user's
 * ability to play no longer matches the recorded play state. Availability for a user not yet
 * listed is parked in a temp map, and updateUserList rebuilds the main map from a given user list,
 * pulling parked entries in and announcing them. Enable updates add users directly, while
 * play-state updates touch only known users. Map changes happen under one static lock, and destroy
 * tears the singleton down so the next getInstance builds a fresh one.
 */
package com.baijiayun.brtcui.service.user;

import android.text.TextUtils;

import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserAvStateService {

    private static volatile UserAvStateService service;
    private static final Object LOCK = new Object();
    /**
     * Main map, keyed by user number, in the order of the last user list, with users added by
     * enable updates appended after it.
     */
    private Map<String, UserAVStateModel> avStateModels = new LinkedHashMap<>();
    /**
     * Availability received for ids not in the main map waits here until updateUserList lists that
     * id.
     */
    private Map<String, UserAVStateModel> avStateModelTemp = new LinkedHashMap<>();
    /**
     * Copy-on-write, so listeners can register or unregister while a dispatch loop runs.
     */
    private List<IUserStateChangeListener> stateChangeListeners = new CopyOnWriteArrayList<>();

    private UserAvStateService() {
    }

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * threads that skip the lock.
     */
    public static UserAvStateService getInstance() {
        if (service == null) {
            synchronized (LOCK) {
                if (service == null) {
                    service = new UserAvStateService();
                }
            }
        }
        return service;
    }

    /**
     * Empties and nulls the state, then drops the singleton. A reference held from before this
     * call must not be used again, because its maps and list are now null.
     */
    public static void destroy() {
        if (service != null) {
            synchronized (LOCK) {
                if (service != null) {
                    service.avStateModels.clear();
                    service.avStateModels = null;
                    service.avStateModelTemp.clear();
                    service.avStateModelTemp = null;
                    service.stateChangeListeners.clear();
                    service.stateChangeListeners = null;
                    service = null;
                }
            }
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while updates continue.
     */
    public List<UserAVStateModel> getAllUserAvStateModel() {
        synchronized (LOCK) {
            return new ArrayList<>(avStateModels.values());
        }
    }

    /**
     * Looks only in the main map, so an id parked in the temp map gives null.
     */
    public UserAVStateModel getUserAvStateModelByUserId(String userId) {
        return avStateModels.get(userId);
    }

    public void registerStateChangeListener(IUserStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    public void unregisterStateChangeListener(IUserStateChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    public void updateUserList(List<IUserModel> userModelList) {
        // A null or empty list returns early, so it never clears the current users.
        if (userModelList == null || userModelList.isEmpty()) {
            return;
        }
        // Rebuilds the map in input order. Users missing from the new list are dropped. Listed
        // users keep their state and take the new user model. Users waiting in the temp map move
        // in and are checked for sync.
        // If a number appears twice, the later entry replaces the earlier one with a fresh model.
        synchronized (LOCK) {
            // The copy lets each listed user be pulled out once; whatever is left in it afterwards
            // is dropped with it.
            Map<String, UserAVStateModel> copyCacheModel = new HashMap<>(avStateModels);
            avStateModels.clear();
            UserAVStateModel cachedUser;
            for (IUserModel userModel : userModelList) {
                cachedUser = copyCacheModel.remove(userModel.getNumber());
                if (cachedUser != null) {
                    cachedUser.userModel = userModel;
                    avStateModels.put(userModel.getNumber(), cachedUser);
                } else {
                    cachedUser = avStateModelTemp.remove(userModel.getNumber());
                    if (cachedUser == null) {
                        cachedUser = new UserAVStateModel(userModel);
                        avStateModels.put(userModel.getNumber(), cachedUser);
                    } else {
                        cachedUser.userModel = userModel;
                        avStateModels.put(userModel.getNumber(), cachedUser);
                        // A parked entry's availability was recorded without any callback, so
                        // listeners first hear of it here; for example, videoAvailable true with
                        // nothing playing yet fires onVideoCanPlayChanged.
                        checkSyncVideo(cachedUser);
                        checkSyncAudio(cachedUser);
                    }
                }
            }
            for (IUserStateChangeListener listener : stateChangeListeners) {
                // Each listener gets its own list copy.
                listener.onUserListChanged(new ArrayList<UserAVStateModel>(avStateModels.values()));
            }
        }
    }

    public void updateVideoAvailable(String userId, boolean videoAvailable) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // An id not ending in "0" is never stored. Instead, a throwaway model with enable true and
        // play state false is checked, so listeners get onVideoCanPlayChanged only when
        // videoAvailable is true: "71" with true fires, while "71" with false does not. This path
        // runs outside the lock.
        if (!userId.endsWith("0")) {
            UserAVStateModel model = new UserAVStateModel(userId);
            model.videoAvailable = videoAvailable;
            checkSyncVideo(model);
            return;
        }
        synchronized (LOCK) {
            UserAVStateModel model = avStateModels.get(userId);
            // For an unknown id, availability is recorded in the temp map with no callback, and
            // updateUserList announces it later.
            if (model == null) {
                model = avStateModelTemp.remove(userId);
                if (model == null) {
                    model = new UserAVStateModel(userId);
                }
                model.videoAvailable = videoAvailable;
                avStateModelTemp.put(userId, model);
            } else {
                model.videoAvailable = videoAvailable;
                checkSyncVideo(model);
            }
        }
    }

    public void updateVideoEnable(String userId, boolean enableVideo) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Unlike availability, an unknown id is added to the main map at once, with what the temp
        // map holds for it. The next updateUserList drops it unless that user is listed.
        synchronized (LOCK) {
            UserAVStateModel model = avStateModels.get(userId);
            if (model == null) {
                model = avStateModelTemp.remove(userId);
                if (model == null) {
                    model = new UserAVStateModel(userId);
                }
                avStateModels.put(userId, model);
            }
            model.enableVideo = enableVideo;
            checkSyncVideo(model);
        }
    }

    public void updateAudioAvailable(String userId, boolean audioAvailable) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Same rule as for video: a non-"0" id fires onAudioCanPlayChanged only when
        // audioAvailable is true, and nothing is stored.
        if (!userId.endsWith("0")) {
            UserAVStateModel model = new UserAVStateModel(userId);
            model.audioAvailable = audioAvailable;
            checkSyncAudio(model);
            return;
        }
        synchronized (LOCK) {
            UserAVStateModel model = avStateModels.get(userId);
            if (model == null) {
                model = avStateModelTemp.remove(userId);
                if (model == null) {
                    model = new UserAVStateModel(userId);
                }
                model.audioAvailable = audioAvailable;
                avStateModelTemp.put(userId, model);
            } else {
                model.audioAvailable = audioAvailable;
                checkSyncAudio(model);
            }
        }
    }

    public void updateAudioEnable(String userId, boolean enableAudio) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        synchronized (LOCK) {
            UserAVStateModel model = avStateModels.get(userId);
            if (model == null) {
                model = avStateModelTemp.remove(userId);
                if (model == null) {
                    model = new UserAVStateModel(userId);
                }
                avStateModels.put(userId, model);
            }
            model.enableAudio = enableAudio;
            checkSyncAudio(model);
        }
    }

    /**
     * Ids not in the main map are ignored. Listeners are told on every call, even when the value
     * did not change.
     */
    public void updateVideoPlayState(String userId, boolean playState) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        synchronized (LOCK) {
            UserAVStateModel model = avStateModels.get(userId);
            if (model != null) {
                model.videoPlayState = playState;
                for (IUserStateChangeListener listener : stateChangeListeners) {
                    listener.onVideoPlayStateChanged(model);
                }
            }
        }
    }

    public void updateAudioPlayState(String userId, boolean playState) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        synchronized (LOCK) {
            UserAVStateModel model = avStateModels.get(userId);
            if (model != null) {
                model.audioPlayState = playState;
                for (IUserStateChangeListener listener : stateChangeListeners) {
                    listener.onAudioPlayStateChanged(model);
                }
            }
        }
    }

    /**
     * Fires only on a mismatch. With enabled true, available true and play state false, it fires;
     * once updateVideoPlayState records true, the same report is silent.
     */
    private void checkSyncVideo(UserAVStateModel model) {
        if (model.needSyncVideo()) {
            for (IUserStateChangeListener listener : stateChangeListeners) {
                listener.onVideoCanPlayChanged(model);
            }
        }
    }

    /**
     * Audio counterpart of checkSyncVideo; callers hold the lock, except on the non-"0" id path.
     */
    private void checkSyncAudio(UserAVStateModel model) {
        if (model.needSyncAudio()) {
            for (IUserStateChangeListener listener : stateChangeListeners) {
                listener.onAudioCanPlayChanged(model);
            }
        }
    }

}
