/*
 * Posts phone, id and role as a form to "api/" plus the given action. The reply's data is parsed
 * into an object that holds a user URL, and StudentConfirmData reuses that same object type.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

public class ConfirmData {
    public UserObject object;

    public static class UserObject {
        public String user_url;
    }

    public static void request(RequestCallbacks.RequestCallback callback, String phone, String id, String role,
                               String action) {
        RequestCallbacks.send(callback, RequestInfo.sendConfirm, ConfirmData.class, "api/" + action,
                RequestCallbacks.form("phone", phone, "id", id, "role", role));
    }
}
