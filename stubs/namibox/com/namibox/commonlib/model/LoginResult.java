/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.commonlib.model;

public class LoginResult {
    public String retcode;
    public String message;
    public String msg;

    @Override
    public String toString() {
        return "LoginResult{retcode=" + retcode + ", message=" + message + ", msg=" + msg + "}";
    }
}
