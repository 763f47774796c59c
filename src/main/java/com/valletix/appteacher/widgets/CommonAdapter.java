/*
 * A RecyclerView adapter that inflates one layout for every row and leaves binding to convert,
 * which receives the holder and the position. It holds no data, only a row count that the owner
 * sets through updateCount.
 */
package com.valletix.appteacher.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Inflates one layout a row; the owner keeps the data and tells the row count.
 */
public abstract class CommonAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    private final int layoutId;
    /**
     * Starts at 0, so no rows show until the owner calls updateCount.
     */
    private int count;

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract void convert(BaseViewHolder holder, int position);

    public void updateCount(int count) {
        this.count = count;
        // The adapter cannot know which positions changed, so it rebinds every visible row.
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, position);
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
