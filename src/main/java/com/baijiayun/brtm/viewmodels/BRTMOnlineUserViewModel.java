/*
 * Keeps a local, role-ordered list of the room's online users and serves it through
 * IBRTMOnlineUserManager. The constructor subscribes to room-server streams for user updates,
 * paged loads, joins, leaves, searches and logout commands. Joins, paged users and search hits go
 * through addUser2Local, and leaves go through removeUserFromLocal. Both rebuild allUserList in
 * notifyUserList and push it to the user listener. Lookups by userId or number scan that list, and
 * a miss falls back to a server search whose reply arrives on a stream. Permission bits are read
 * and written as a bit array decoded from the user's authOrigin and sized by the partner config.
 */
package com.baijiayun.brtm.viewmodels;

import android.text.TextUtils;

import com.baijiayun.brtm.R;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.imodels.IUserModel;
import com.baijiayun.brtm.util.BRTMRxUtils;
import com.baijiayun.brtm.util.BRTMUserAuthUtil;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMOnlineUserManager;

import e.d.r0.handler.AuthUserSearchFilter;
import e.d.r0.handler.DefaultUserFieldsConsumer;
import e.d.r0.handler.ExternalCallSearchFilter;
import e.d.r0.handler.KickOutConsumer;
import e.d.r0.handler.OnlineUserFilter;
import e.d.r0.handler.RoomUserListMapper;
import e.d.r0.handler.UserAuthUpdateConsumer;

import com.google.gson.JsonPrimitive;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BRTMOnlineUserViewModel extends BRTMBaseViewModel implements IBRTMOnlineUserManager {

    /**
     * Page size sent with each loadMoreUser request.
     */
    public static final int SIZE_PER_PAGE = 30;

    /**
     * Holds the last user whose role is neither User nor Admin; each such user replaces the
     * previous one.
     */
    private BRTMUserModel rootUser;
    /**
     * Members with role User; the HashSet keeps one entry per equal model, so re-adding a user
     * does not duplicate it.
     */
    private final Set<BRTMUserModel> userList = Collections.synchronizedSet(new HashSet<BRTMUserModel>());
    private final Set<BRTMUserModel> adminList = Collections.synchronizedSet(new HashSet<BRTMUserModel>());
    /**
     * Snapshot read by lookups and getters; notifyUserList replaces it as a whole rather than
     * editing it, and destroy sets it to null.
     */
    private List<BRTMUserModel> allUserList = new CopyOnWriteArrayList<>();

    /**
     * Only one auth-search subscription is kept; each new setUserAuthWithIndex call that needs a
     * search disposes the previous one.
     */
    private Disposable searchUser4Auth; // 设置权限时用于查询用户

    public BRTMOnlineUserViewModel(IBRTMSDKContext brtmsdkContext) {
        super(brtmsdkContext);
        subscribe();
    }

    /**
     * Every stream below is observed on the main thread, so list changes and listener callbacks
     * run there.
     */
    private void subscribe() {
        // 用户更新
        compositeDisposable.add(
                getLPSDKContext().getRoomServer()
                        .getObservableOfUserUpdate()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new UserAuthUpdateConsumer(this)
                        )
        );

        // 加载更多用户：将返回的用户列表逐个展开
        Observable<BRTMUserModel> userObservable = getLPSDKContext().getRoomServer().getObservableOfUserMore()
                .flatMap(RoomUserListMapper.INSTANCE);
        // Paged users are filtered and given default fields before the switch to the main thread.
        // Errors are only printed, and an error ends this subscription.
        compositeDisposable.add(
                userObservable.filter(OnlineUserFilter.INSTANCE::test)
                        .doOnNext(DefaultUserFieldsConsumer.INSTANCE::accept)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                model -> addUser2Local(model),
                                Throwable::printStackTrace
                        )
        );

        // 用户进出
        compositeDisposable.add(
                getLPSDKContext().getRoomServer()
                        .getObservableOfUserIn()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(userInModel -> {
                            // Join events without a user are ignored, so the listener hears only
                            // about users that were stored.
                            if (userInModel.user != null) {
                                addUser2Local(userInModel.user);
                                if (getLPSDKContext().getUserListener() != null) {
                                    getLPSDKContext().getUserListener().onUserIn(userInModel.user);
                                }
                            }
                        })
        );
        compositeDisposable.add(
                getLPSDKContext().getRoomServer()
                        .getObservableOfUserOut()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(userOutModel -> {
                            // Leaves are matched by userId (isUseId true); a user not found
                            // locally is neither removed nor reported.
                            if (!TextUtils.isEmpty(userOutModel.userId)) {
                                BRTMUserModel user = searchUserByUserId(userOutModel.userId, true);
                                if (user != null) {
                                    removeUserFromLocal(user);
                                    if (getLPSDKContext().getUserListener() != null) {
                                        getLPSDKContext().getUserListener().onUserOut(user);
                                    }
                                }
                            }
                        })
        );

        // 用户主动查询
        compositeDisposable.add(
                getLPSDKContext().getRoomServer()
                        .getObservableOfUserSearch()
                        .filter(ExternalCallSearchFilter.INSTANCE::test)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                model -> {
                                    // Only the first search result is stored locally, while the
                                    // listener gets a copy of the full result list.
                                    if (!BRTMUtils.isEmptyList(model.result)) {
                                        addUser2Local(model.result.get(0));
                                        if (getLPSDKContext().getUserListener() != null) {
                                            List<IUserModel> list = new ArrayList<>(model.result);
                                            getLPSDKContext().getUserListener().onSearchUserResult(list);
                                        }
                                    }
                                }
                        )
        );

        // 将自己踢出房间
        compositeDisposable.add(
                getLPSDKContext().getRoomServer()
                        .getObservableOfBRTMCommandReceive(BRTMConstants.BRTM_CUSTOM_COMMAND_KEY_LOGOUT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new KickOutConsumer(this)
                        )
        );
    }

    /**
     * Routes by role. When the id matches the current user, the current-user object is stored
     * instead of the incoming model, so the list holds the same instance that searchUserByUserId
     * returns for oneself. Every call ends with a full rebuild and notification.
     */
    private void addUser2Local(BRTMUserModel model) {
        if (model.getRole() == BRTMConstants.BRTMUserRole.User) {
            if (TextUtils.equals(model.getUserId(), getLPSDKContext().getCurrentUser().userId)) {
                userList.add(getLPSDKContext().getCurrentUser());
            } else {
                userList.add(model);
            }
        } else if (model.getRole() == BRTMConstants.BRTMUserRole.Admin) {
            if (TextUtils.equals(model.getUserId(), getLPSDKContext().getCurrentUser().userId)) {
                adminList.add(getLPSDKContext().getCurrentUser());
            } else {
                adminList.add(model);
            }
        } else {
            // Any role other than User or Admin lands here.
            rootUser = model;
        }
        notifyUserList();
    }

    /**
     * Rebuilds in a fixed order: root first, then admins, then users. Order within each set
     * follows HashSet iteration. For example, root R, admins {A} and users {U1, U2} give [R, A,
     * then U1 and U2 in set order].
     */
    private void notifyUserList() {
        CopyOnWriteArrayList<BRTMUserModel> list = new CopyOnWriteArrayList<>();
        if (rootUser != null) {
            list.add(rootUser);
        }
        list.addAll(adminList);
        list.addAll(userList);
        // Swapping in a new list leaves readers that are iterating the old one unaffected.
        allUserList = list;
        if (getLPSDKContext().getUserListener() != null) {
            // The listener gets a plain ArrayList copy, not the internal list.
            getLPSDKContext().getUserListener().onUserListUpdate(new ArrayList<IUserModel>(allUserList));
        }
    }

    /**
     * Root is cleared by role alone. Any other user is removed from both sets, which does no harm
     * when it is in only one.
     */
    private void removeUserFromLocal(BRTMUserModel model) {
        if (model.getRole() == BRTMConstants.BRTMUserRole.Root) {
            rootUser = null;
        } else {
            adminList.remove(model);
            userList.remove(model);
        }
        notifyUserList();
    }

    @Override
    public void loadMoreUser() {
        // Results arrive on the user-more stream handled in subscribe.
        getLPSDKContext().getRoomServer().requestUserMore(SIZE_PER_PAGE);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clears local state; once allUserList is null, getOnlineUser returns an empty list.
        adminList.clear();
        userList.clear();
        rootUser = null;
        if (allUserList != null) {
            allUserList.clear();
            allUserList = null;
        }
    }

    @Override
    public List<IUserModel> getOnlineUser() {
        // Returns a copy, so callers can change it without touching the snapshot.
        return allUserList == null ? new ArrayList<IUserModel>() : new ArrayList<IUserModel>(allUserList);
    }

    @Override
    public IUserModel getRootUser() {
        return rootUser;
    }

    @Override
    public List<IUserModel> getBlockedUserList() {
        return null;
    }

    @Override
    public BRTMError requestKickOutUser(String userId) {
        // Looks the user up by number (isUseId false) but sends the found user's userId as the
        // target. The logout command goes out with an empty payload from the current user.
        BRTMUserModel targetUser = searchUserByUserId(userId, false);
        if (targetUser == null) {
            // 4001 means the user is not in the local list; no server search is tried here.
            return new BRTMError(4001, getLPSDKContext().getContext().getString(R.string.brtm_not_local_data));
        }
        getLPSDKContext().getRoomServer().sendBRTMCommandReq(
                BRTMConstants.BRTM_CUSTOM_COMMAND_KEY_LOGOUT,
                new JsonPrimitive(""),
                getLPSDKContext().getCurrentUser().userId,
                targetUser.userId);
        // null means the command was sent, not that the user has left.
        return null;
    }

    @Override
    public void searchUserByUserId(String userId) {
        // A local hit is reported at once as a one-element list. A miss sends an ExternalCall
        // search, whose reply reaches the listener through the search subscription in subscribe.
        BRTMUserModel user = searchUserByUserId(userId, false);
        if (user == null) {
            getLPSDKContext().getRoomServer().requestUserSearch(userId, BRTMConstants.BRTMUserSearchType.Number, BRTMConstants.BRTMUserSearchSeq.ExternalCall);
        } else {
            if (getLPSDKContext().getUserListener() != null) {
                List<IUserModel> list = new ArrayList<>();
                list.add(user);
                getLPSDKContext().getUserListener().onSearchUserResult(list);
            }
        }
    }

    @Override
    public boolean getUserAuthAtIndex(String number, int index) {
        // Unlike setUserAuthWithIndex, this method throws BRTMError for an invalid index instead
        // of returning it.
        if (!BRTMUserAuthUtil.checkIndexValid(index, getLPSDKContext().getPartnerConfig().userAuth64bitsSize)) {
            throw new BRTMError(2000, getLPSDKContext().getContext().getString(R.string.brtm_index_is_invalid));
        }

        int[] secureBits = null;

        // Only the first user with a matching number is decoded, and only users present in
        // allUserList are considered.
        for (BRTMUserModel user : allUserList) {
            if (TextUtils.equals(user.getNumber(), number)) {
                secureBits = BRTMUserAuthUtil.decodeAuthOrigin2Bits(user.authOrigin, getLPSDKContext().getPartnerConfig().userAuth64bitsSize);
                break;
            }
        }

        if (secureBits == null) {
            throw new BRTMError(4001, getLPSDKContext().getContext().getString(R.string.brtm_not_local_data));
        }

        // A bit value of 1 means the permission is held; the index check above keeps this access
        // within range.
        return secureBits[index] == 1;
    }

    @Override
    public BRTMError setUserAuthWithIndex(String number, int index, boolean has) {
        if (!BRTMUserAuthUtil.checkIndexValid(index, getLPSDKContext().getPartnerConfig().userAuth64bitsSize)) {
            return new BRTMError(2000, getLPSDKContext().getContext().getString(R.string.brtm_index_is_invalid));
        }
        // Looks the user up by number. On a miss the update is sent only when the search reply
        // comes, so a null return means the request was accepted, not applied.
        BRTMUserModel user = searchUserByUserId(number, false);
        if (user == null) {
            // The result subscription is made before the search request is sent, so the reply
            // cannot arrive unobserved. A late reply for an earlier request's user is not taken
            // for this one.
            BRTMRxUtils.dispose(searchUser4Auth);
            searchUser4Auth = getLPSDKContext().getRoomServer().getObservableOfUserSearch()
                    .filter(AuthUserSearchFilter.INSTANCE::test)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            searchResult -> {
                                // The lambda captures this call's index and has. A reply whose
                                // first result has a different number is skipped, and the
                                // subscription keeps waiting.
                                if (!BRTMUtils.isEmptyList(searchResult.result) && TextUtils.equals(searchResult.result.get(0).getNumber(), number)) {
                                    addUser2Local(searchResult.result.get(0));
                                    sendAuthWithIndex(searchResult.result.get(0), index, has);
                                }
                            }
                    );
            // Also added to compositeDisposable, so it is disposed along with the other
            // subscriptions.
            compositeDisposable.add(searchUser4Auth);
            getLPSDKContext().getRoomServer().requestUserSearch(number, BRTMConstants.BRTMUserSearchType.Number, BRTMConstants.BRTMUserSearchSeq.SearchAuthUser);
        } else {
            sendAuthWithIndex(user, index, has);
        }
        return null;
    }

    /**
     * Decodes the user's current bits, sets one and re-encodes, then sends only the auth field.
     * For example, bits [0,1,0] with index 2 and has true become [0,1,1] before encoding. The
     * local model's authOrigin is not changed here.
     */
    private void sendAuthWithIndex(BRTMUserModel model, int index, boolean has) {
        int[] secureBits = BRTMUserAuthUtil.decodeAuthOrigin2Bits(model.authOrigin, getLPSDKContext().getPartnerConfig().userAuth64bitsSize);
        secureBits[index] = has ? 1 : 0;
        String auth = BRTMUserAuthUtil.encodeBits2AuthString(secureBits, getLPSDKContext().getPartnerConfig().userAuth64bitsSize);
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("auth", auth);
        getLPSDKContext().getRoomServer().requestUserUpdate(getLPSDKContext().getRoomInfo().roomId, model.getNumber(), params);
    }

    /**
     * @param email:   用户的 userId 或号码
     * @param isUseId: 是否直接使用id
     */
    public BRTMUserModel searchUserByUserId(final String email, boolean isUseId) {
        // An empty key returns null at once.
        if (TextUtils.isEmpty(email)) return null;
        BRTMUserModel me = getLPSDKContext().getCurrentUser();
        // The current user is checked first, by userId or number as isUseId chooses, so it is
        // found even when it is absent from allUserList.
        if (email.equals(isUseId ? me.userId : me.number)) return getLPSDKContext().getCurrentUser();
        // Otherwise the first match in allUserList wins.
        for (BRTMUserModel model : allUserList) {
            if (TextUtils.equals(email, isUseId ? model.getUserId() : model.getNumber())) {
                return model;
            }
        }
        return null;
    }

}
