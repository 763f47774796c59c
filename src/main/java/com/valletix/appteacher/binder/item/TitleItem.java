/*
 * Holds the heading text that TitleViewBinder shows in bold.
 */
package com.valletix.appteacher.binder.item;

public class TitleItem {
    public String title;
}
