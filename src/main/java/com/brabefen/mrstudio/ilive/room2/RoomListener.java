/*
 * Declares the callbacks a room implementation delivers to its listener: user, mic and camera
 * state, chat and gift messages, member and admin lists, link requests, push results, host leave
 * and return, kicks and errors. Every method is abstract and returns void, and RoomListenerBase
 * adds no members, so an implementer must supply all of them.
 */
package com.brabefen.mrstudio.ilive.room2;

import com.brabefen.mrstudio.model.Option;
import com.brabefen.mrstudio.ilive.model.LiveMember;
import com.brabefen.mrstudio.ilive.model.StateCallback;
import com.tencent.ilivesdk.data.ILivePushRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementers can also be held as RoomListenerBase, since this interface extends it.
 */
public interface RoomListener extends RoomListenerBase
{
    
    void setUserState(int type, boolean state);
    
    /**
     * Same arguments as setUserState, plus a StateCallback passed along with the change.
     */
    void setUserStateWithCallback(int type, boolean state, StateCallback callback);
    
    void addChatMessage(Option item);
    
    void onPushResult(ILivePushRes result);
    
    void onRoomInfo(String roomInfo);
    
    void updateCount(String userName, int deviation);
    
    void onLinkRoomRequest(String notify, String creatorId, String displayName);
    
    /**
     * The parameter is the concrete ArrayList type, not List, so callers must pass an ArrayList.
     */
    void setUserList(ArrayList<LiveMember> userList);
    
    /**
     * isOwner is passed as a separate flag next to the list of user ids.
     */
    void setAdminList(boolean isOwner, List<String> noSpeakList);
    
    void showGiftMessage(Option item);
    
    void removeUser(String userId);
    
    void updateUserName(String userId, String newName);
    
    void addGiftRecord(String accountId, String accountName, String accountIcon);
    
    void setMicOn(boolean on);
    
    void onUserLeft(String notify);
    
    void updateHeader(String url, String creator);
    
    void setCameraOn(boolean on);
    
    void onHostLeave(String name);
    
    void showUserEnter(String userName, String creatorId);
    
    void onHostBack(String creator);
    
    void onErrorWithMessage(String error, String message);
    
    void showOperateLayout();
    
    void resetLinkState();
    
    void onPushStopped();
    
    void refreshLinkMicCount();
    
    void onRoomEvent();
    
    void onLiveEvent();
    
    void onKickedOut(String userId);
    
    void acceptLinkRoom(String userId, String param);
    
}
