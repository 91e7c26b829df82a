// Stand-in for the Tencent IM SDK (not served by any registry): a user's IM profile.
package com.tencent;

public class TIMUserProfile {
    private final String nickName;

    public TIMUserProfile(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }
}
