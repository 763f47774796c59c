/*
 * Shows a ListItem's strings as a single text row, joined with newlines through ListJoiner and
 * spaced at 1.5 lines.
 */
package com.valletix.appteacher.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.appteacher.R;
import com.valletix.appteacher.binder.item.ListItem;
import com.valletix.appteacher.util.ListJoiner;
import com.valletix.appteacher.widgets.BaseViewHolder;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The whole course list in one row, one line a course.
 */
public class ListViewBinder extends ItemViewBinder<ListItem, BaseViewHolder> {
    private final Context context;

    public ListViewBinder(Context context) {
        this.context = context;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        TextView textView = (TextView) inflater.inflate(R.layout.rv_item_text, parent, false);
        // An extra of 0 and a multiplier of 1.5 make each line one and a half times its normal
        // height.
        textView.setLineSpacing(0, 1.5f);
        return new BaseViewHolder(textView);
    }

    /**
     * A list of "a" and "b" shows as two lines. item.list must not be null, because join calls
     * size on it.
     */
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, ListItem item) {
        ((TextView) holder.getItemView()).setText(ListJoiner.join(item.list, "\n"));
    }
}
