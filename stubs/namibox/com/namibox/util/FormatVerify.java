/* Stand-in for the maker's common library (com.namibox), written from its callers in this app. */
package com.namibox.util;

public class FormatVerify {

    /**
     * A mainland mobile number: 11 digits starting 13 to 19.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
