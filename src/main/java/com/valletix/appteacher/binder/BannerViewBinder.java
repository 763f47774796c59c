/*
 * Binds a BannerItem to a full-width ImageView that is built in code. Its height is fixed from the
 * screen width at a ratio of 1536 wide to 832 high, and the item's image URL is loaded into it
 * through GlideUtil.
 */
package com.valletix.appteacher.binder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valletix.appteacher.binder.item.BannerItem;
import com.valletix.appteacher.widgets.BaseViewHolder;
import com.namibox.tools.GlideUtil;
import com.namibox.util.Utils;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The banner image, as tall as the screen width * 832 / 1536.
 */
public class BannerViewBinder extends ItemViewBinder<BannerItem, BaseViewHolder> {
    private final Context context;

    public BannerViewBinder(Context context) {
        this.context = context;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the fixed box and crops whatever part of the image doesn't fit that
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The height uses the first value from getScreenWidth. For a screen 1080 pixels wide, 1080
        // * 832 / 1536 gives 585 pixels after integer division. Multiplying before dividing keeps
        // the precision.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getScreenWidth(context)[0] * 832 / 1536));
        return new BaseViewHolder(imageView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, BannerItem item) {
        GlideUtil.loadImage(context, item.imageUrl, (ImageView) holder.getItemView());
    }
}
