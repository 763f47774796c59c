/*
 * Fetches with a GET a banner image URL and list data. The list data holds an evaluation item with
 * a title, a list name and a list of strings, and EvaluationViewBinder shows that evaluation
 * title.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

import java.util.List;

public class SerialData {
    public String banner_image;
    public ListData list_data;

    public static class ListData {
        public EvaluationItem evaluation_obj;
        public String list_name;
        public List<String> list;
    }

    public static class EvaluationItem {
        public String evaluation_title;
    }

    public static void request(RequestCallbacks.RequestCallback callback, String url) {
        RequestCallbacks.send(callback, RequestInfo.Serial, SerialData.class, url, null);
    }
}
