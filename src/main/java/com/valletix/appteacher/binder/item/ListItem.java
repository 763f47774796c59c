/*
 * Holds the strings that ListViewBinder joins into one multi-line row.
 */
package com.valletix.appteacher.binder.item;

import java.util.List;

public class ListItem {
    public List<String> list;
}
