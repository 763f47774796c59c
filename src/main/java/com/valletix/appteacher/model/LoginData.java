/*
 * Posts phone, password, captcha and login type as a form to api/login. The reply's data is parsed
 * into a phone number, session id, user id, a menu of strings and an index URL. Any null argument
 * is sent as an empty form value.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

import java.util.List;

public class LoginData {
    public String phonenum;
    public String session_id;
    public String userid;
    public List<String> menu;
    public String index_url;

    public static void request(RequestCallbacks.RequestCallback callback, String phone, String password,
                               String captcha, String loginType) {
        RequestCallbacks.send(callback, RequestInfo.Login, LoginData.class, "api/login", RequestCallbacks.form(
                "phone", phone, "password", password, "captcha", captcha, "login_type", loginType));
    }
}
