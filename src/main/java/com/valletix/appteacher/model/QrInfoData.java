/*
 * Fetches with a GET a name, ids and a QR object that holds a URL and an expiry time.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

public class QrInfoData {
    public String name;
    public String application_id;
    public String vs_class_id;
    public QrObject object;

    public static class QrObject {
        public String url;
        public long expire_time;
    }

    public static void request(RequestCallbacks.RequestCallback callback, String url, String type) {
        // The type parameter is joined with "&" when the URL already has a query and with "?"
        // otherwise. For example, "a?x=1" with type "t" becomes "a?x=1&type=t".
        RequestCallbacks.send(callback, RequestInfo.QrInfo, QrInfoData.class,
                url + (url.contains("?") ? "&" : "?") + RequestCallbacks.form("type", type), null);
    }
}
