/*
 * The reply envelope. RequestCallbacks replaces data with an object of the requested type.
 */
package com.valletix.appteacher.model;

public class ApiResponse {
    public String retcode;
    public String description;
    public Object data;
}
