/*
 * Base list adapter that serves rows from a list set later through setItems. The count is zero
 * until a list is set, and each row's id is simply its position.
 */
package com.letv.sdk.kaixun.video.play.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class LetvBaseAdapter extends BaseAdapter {
    protected Context context;
    protected List<?> items;

    public LetvBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items==null? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(List<?> items) {
        this.items = items;
    }
}
