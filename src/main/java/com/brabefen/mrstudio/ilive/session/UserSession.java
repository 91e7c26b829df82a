package com.brabefen.mrstudio.ilive.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabefen.mrstudio.ilive.LiveConstants;

/**
 * The signed-in user's live session: the iLive identity and sig, the server token, the role in the
 * current room (0 viewer, 1 host, 2 viewer on mic) and whether this user created the room. Kept in
 * memory; saveSession() persists it under the LiveConstants keys and init()/setContext() read it back.
 */
public class UserSession {

	private static UserSession instance;

	private String userId;
	private String token;
	private String sig;
	private String nickName;
	private int idStatus;
	private boolean createRoom;
	private boolean loggedIn;
	private int myRoomNum;
	private String guestRole = LiveConstants.GUEST_ROLE;
	private int beautyType;
	private String regionId;
	private String userRole;
	private String hostId;
	private String hostName;
	private String hostToken;

	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	public void init(Context context) {
		setContext(context);
	}

	public void setContext(Context context) {
		SharedPreferences prefs = getPreferences(context);
		// What a login has just set in memory is newer than what was saved at an earlier one.
		userId = userId != null ? userId : prefs.getString(LiveConstants.USER_ID_KEY, null);
		sig = sig != null ? sig : prefs.getString(LiveConstants.USER_SIG_KEY, null);
		token = token != null ? token : prefs.getString(LiveConstants.USER_TOKEN_KEY, null);
		nickName = nickName != null ? nickName : prefs.getString(LiveConstants.USER_NICK_KEY, null);
		myRoomNum = myRoomNum != 0 ? myRoomNum : prefs.getInt(LiveConstants.USER_ROOM_NUM_KEY, 0);
		guestRole = prefs.getString(LiveConstants.USER_ROLE_KEY, guestRole);
		beautyType = prefs.getInt(LiveConstants.BEAUTY_TYPE_KEY, beautyType);
	}

	public void saveSession(Context context) {
		getPreferences(context).edit()
				.putString(LiveConstants.USER_ID_KEY, userId)
				.putString(LiveConstants.USER_SIG_KEY, sig)
				.putString(LiveConstants.USER_TOKEN_KEY, token)
				.putString(LiveConstants.USER_NICK_KEY, nickName)
				.putInt(LiveConstants.USER_ROOM_NUM_KEY, myRoomNum)
				.putString(LiveConstants.USER_ROLE_KEY, guestRole)
				.putInt(LiveConstants.BEAUTY_TYPE_KEY, beautyType)
				.apply();
	}

	/** Drops the persisted session; the caller resets the values it cares about first. */
	public void clearSession(Context context) {
		getPreferences(context).edit().clear().apply();
	}

	/** Signs the user out of the session: identity, token, sig, role and room flags are reset. */
	public void logout(Context context) {
		userId = null;
		token = null;
		sig = null;
		nickName = null;
		idStatus = 0;
		createRoom = false;
		loggedIn = false;
		myRoomNum = 0;
		userRole = null;
		hostId = null;
		hostName = null;
		hostToken = null;
		clearSession(context);
	}

	/** Also forgets the saved password, so the next start does not sign in again. */
	public void clearLoginInfo(Context context) {
		com.brabefen.mrstudio.model.Login.clear(context);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(LiveConstants.USER_INFO_KEY, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setUserToken(String token) {
		this.token = token;
	}

	public String getSig() {
		return sig;
	}

	public void setSig(String sig) {
		this.sig = sig;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getIdStatus() {
		return idStatus;
	}

	public void setIdStatus(int idStatus) {
		this.idStatus = idStatus;
	}

	public boolean isCreateRoom() {
		return createRoom;
	}

	public void setCreateRoom(boolean createRoom) {
		this.createRoom = createRoom;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public int getMyRoomNum() {
		return myRoomNum;
	}

	public void setRoomNum(int roomNum) {
		this.myRoomNum = roomNum;
	}

	public String getGuestRole() {
		return guestRole;
	}

	public int getBeautyType() {
		return beautyType;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setHostToken(String hostToken) {
		this.hostToken = hostToken;
	}
}
