/*
 * Fetches with a GET to the given URL an application id, an update URL and a list of levels, where
 * each level has a name and an item URL.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

import java.util.List;

public class LessonListResult {
    public int application_id;
    public String update_url;
    public List<LessonLevel> list;

    public static class LessonLevel {
        public String name;
        public String item_url;
    }

    public static void request(RequestCallbacks.RequestCallback callback, String url) {
        RequestCallbacks.send(callback, RequestInfo.Milesson, LessonListResult.class, url, null);
    }
}
