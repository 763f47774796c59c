/*
 * Posts phone and id as a form to "api/" plus the given action, with no role. The reply's data is
 * parsed into the same user object type that ConfirmData uses.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

public class StudentConfirmData {
    public ConfirmData.UserObject object;

    public static void request(RequestCallbacks.RequestCallback callback, String phone, String id, String action) {
        RequestCallbacks.send(callback, RequestInfo.sendStudentConfirm, StudentConfirmData.class, "api/" + action,
                RequestCallbacks.form("phone", phone, "id", id));
    }
}
