/*
 * Posts the phone as a form to "api/" plus the given action, then parses the reply's data into
 * CheckPhoneData and reads its registered field. A null phone is sent as an empty value.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

public class CheckPhoneData {
    public int registered;

    public static void request(RequestCallbacks.RequestCallback callback, String phone, String action) {
        RequestCallbacks.send(callback, RequestInfo.CheckPhone, CheckPhoneData.class, "api/" + action,
                RequestCallbacks.form("phone", phone));
    }
}
