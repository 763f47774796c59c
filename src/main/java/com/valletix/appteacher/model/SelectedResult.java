/*
 * Fetches with a GET a milesson id along with its items split into a selected list and an
 * unselected list, both using MilessonResult's item type.
 */
package com.valletix.appteacher.model;

import com.valletix.appteacher.network.RequestCallbacks;
import com.valletix.appteacher.network.RequestInfo;

import java.util.List;

public class SelectedResult {
    public int milesson_id;
    public List<MilessonResult.MilessonItem> selected_list;
    public List<MilessonResult.MilessonItem> unselected_list;

    public static void request(RequestCallbacks.RequestCallback callback, String url) {
        RequestCallbacks.send(callback, RequestInfo.MilessonSelected, SelectedResult.class, url, null);
    }
}
