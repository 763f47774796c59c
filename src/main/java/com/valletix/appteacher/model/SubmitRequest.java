/*
 * Posts a JSON body to the given URL. The body must start with "{" so that RequestCallbacks labels
 * it as JSON. Object.class leaves the reply's data in Gson's generic maps and lists.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

public class SubmitRequest {

    public static void request(RequestCallbacks.RequestCallback callback, String url, String json) {
        RequestCallbacks.send(callback, RequestInfo.MilessonUpdate, Object.class, url, json);
    }
}
