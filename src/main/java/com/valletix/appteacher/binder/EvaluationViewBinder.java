/*
 * Shows an evaluation item's title as one text row in the shared rv_item_text layout, colored with
 * the accent color.
 */
package com.valletix.appteacher.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.appteacher.R;
import com.valletix.appteacher.model.SerialData;
import com.valletix.appteacher.widgets.BaseViewHolder;

import me.drakeet.multitype.ItemViewBinder;

public class EvaluationViewBinder extends ItemViewBinder<SerialData.EvaluationItem, BaseViewHolder> {
    private final Context context;

    public EvaluationViewBinder(Context context) {
        this.context = context;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, because RecyclerView attaches rows itself.
        TextView textView = (TextView) inflater.inflate(R.layout.rv_item_text, parent, false);
        // The color is set once per holder. Binding changes only the text, so reused holders keep
        // the color.
        textView.setTextColor(context.getResources().getColor(R.color.accent));
        return new BaseViewHolder(textView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, SerialData.EvaluationItem item) {
        ((TextView) holder.getItemView()).setText(item.evaluation_title);
    }
}
