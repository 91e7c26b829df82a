/*
 * Registers a new user from a User's name, mobile, gender and nickname, plus a password and a
 * verification code, and reports the outcome to onRegisterResult.
 */
package com.brabefen.mrstudio.api2;

import java.util.HashMap;
import java.util.Map;

import com.brabefen.mrstudio.api.HttpTask;
import com.brabefen.mrstudio.model.Result;
import com.brabefen.mrstudio.model.User;
import com.brabefen.framework.util.HashUtil;

public class RegisterRequest extends HttpTask {

    public RegisterRequest(User user, String password, String verifyCode) {
        setUrl("http://api.example:8989/user/userReg");
        setMethod(2);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", user.getUserName());
        params.put("mobile", user.getMobile());
        // Only the HashUtil.md5 result of the password goes into the parameter map, not the
        // password string itself.
        params.put("passwd", HashUtil.md5(password));
        params.put("sex", user.getGender() + "");
        params.put("nickName", user.getNickName());
        params.put("verifyCode", verifyCode);
        setParams(params);
    }

    @Override
    protected void onStringResult(String result) {
        Result result1 = new Result(result);
        // Code 0 is the only success case. The server's message is forwarded in both cases.
        switch (result1.getCode()) {
            case 0:
                onRegisterResult(true, result1.getMessage());
                break;
            default:
                onRegisterResult(false, result1.getMessage());
                break;
        }
    }

    protected void onRegisterResult(boolean success, String tip) {
    }

}
