// Stand-in for the Tencent live SDK (not served by any registry): the result of going on or off
// the video (the role the user now has).
package com.tencent.livesdk;

public class ILVChangeRoleRes {
    private final String role;

    public ILVChangeRoleRes(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
