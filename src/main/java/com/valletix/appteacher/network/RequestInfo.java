package com.valletix.appteacher.network;

/**
 * One constant a request; its name tags the reply.
 */
public enum RequestInfo {
    Login, Serial, QrInfo, CheckPhone, sendConfirm, sendStudentConfirm,
    Milesson, MilessonItem, MilessonSelected, MilessonUpdate;

    public String getName() {
        return name();
    }

    public String getTag() {
        return name();
    }
}
