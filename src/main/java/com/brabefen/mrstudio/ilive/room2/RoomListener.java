package com.brabefen.mrstudio.ilive.room2;

import com.brabefen.mrstudio.model.Option;
import com.brabefen.mrstudio.ilive.core.LiveCallback;
import com.brabefen.mrstudio.ilive.core.LiveMember;
import com.tencent.ilivesdk.data.ILivePushRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the empty RoomListenerBase, so code typed against the base can hold any listener. Every
 * room event is declared here.
 */
public interface RoomListener extends RoomListenerBase
{
    
    void setUserState(int type, boolean state);
    
    /**
     * Same arguments as setUserState, plus a LiveCallback passed along with the change.
     */
    void setUserStateWithCallback(int type, boolean state, LiveCallback callback);
    
    void showGiftMessage(Option item);
    
    void onPushResult(ILivePushRes result);
    
    void onRoomInfo(String roomInfo);
    
    /**
     * deviation is the int applied to the count for userName.
     */
    void updateCount(String userName, int deviation);
    
    void updateMember(String notify, String creatorId, String displayName);
    
    void setUserList(ArrayList<LiveMember> userList);
    
    void setAdminList(boolean isOwner, List<String> noSpeakList);
    
    void showChatMessage(Option item);
    
    void removeUser(String userId);
    
    void updateUserName(String userId, String newName);
    
    void addGiftRecord(String accountId, String accountName, String accountIcon);
    
    void setMicOn(boolean on);
    
    void onUserLeft(String notify);
    
    void updateHeader(String url, String creator);
    
    void setCameraOn(boolean on);
    
    void showNotice(String name);
    
    void showUserEnter(String userName, String creatorId);
    
    void hideNotice(String creator);
    
    void setRoomTitle(String hostName, String title);
    
    void onError2(String error);
    
    /**
     * onError2 carries only the error, while this variant also carries a message.
     */
    void onErrorWithMessage(String error, String message);
    
    void onPrepare();
    
    void onStart2();
    
    void onResume2();
    
    void onStop();
    
    void onTimeout();
    
    void onWarning();
    
}
