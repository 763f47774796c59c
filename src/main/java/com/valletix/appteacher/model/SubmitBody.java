/*
 * The shape of a submit payload: a total count, an application id, a milesson id and an ordered
 * list of integer ids.
 */
package com.valletix.appteacher.model;

import java.util.List;

public class SubmitBody {
    public SubmitData data;

    public static class SubmitData {
        public int total_count;
        public int application_id;
        public int milesson_id;
        public List<Integer> list;
    }
}
