/*
 * Fetches with a GET a milesson id and its items, each with an id and a name. SelectedResult
 * reuses MilessonItem for both of its lists.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

import java.util.List;

public class MilessonResult {
    public int milesson_id;
    public List<MilessonItem> list;

    public static class MilessonItem {
        public int milesson_item_id;
        public String milesson_item_name;
    }

    public static void request(RequestCallbacks.RequestCallback callback, String url) {
        RequestCallbacks.send(callback, RequestInfo.MilessonItem, MilessonResult.class, url, null);
    }
}
