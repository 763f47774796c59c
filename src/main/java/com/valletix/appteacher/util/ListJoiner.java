/*
 * Joins the elements' string forms with the separator placed only between them. For example, "a",
 * "b" and "c" joined with "\n" give "a\nb\nc", and an empty list gives "".
 */
package com.valletix.appteacher.util;

import java.util.List;

public class ListJoiner {

    public static String join(List<?> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(i == 0 ? "" : separator).append(list.get(i));
        }
        return sb.toString();
    }
}
