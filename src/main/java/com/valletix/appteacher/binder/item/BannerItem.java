/*
 * Holds the image URL that BannerViewBinder loads into the banner row.
 */
package com.valletix.appteacher.binder.item;

public class BannerItem {
    public String imageUrl;
}
