/*
 * Shows a TitleItem's title as a bold row at 18sp in the shared rv_item_text layout, so it reads
 * as a heading among other rows.
 */
package com.valletix.appteacher.binder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.appteacher.R;
import com.valletix.appteacher.binder.item.TitleItem;
import com.valletix.appteacher.widgets.BaseViewHolder;

import me.drakeet.multitype.ItemViewBinder;

public class TitleViewBinder extends ItemViewBinder<TitleItem, BaseViewHolder> {
    private final Context context;

    public TitleViewBinder(Context context) {
        this.context = context;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        TextView textView = (TextView) inflater.inflate(R.layout.rv_item_text, parent, false);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // The one-argument setTextSize uses sp units, so the heading scales with the user's font
        // size setting.
        textView.setTextSize(18);
        return new BaseViewHolder(textView);
    }

    /**
     * Only the text changes on each bind. The bold style and size are set once per holder, and
     * reused holders keep them.
     */
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, TitleItem item) {
        ((TextView) holder.getItemView()).setText(item.title);
    }
}
