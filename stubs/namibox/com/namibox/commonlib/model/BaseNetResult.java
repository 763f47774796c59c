/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.commonlib.model;

public class BaseNetResult {
    public String retcode;
    public String description;
}
