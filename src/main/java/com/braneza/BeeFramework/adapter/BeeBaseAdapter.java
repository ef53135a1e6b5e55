/*
 * Base list adapter over a raw list. Subclasses inflate a cell, build a holder of its child views,
 * and fill the holder for each row. getView builds a holder only for a newly made cell and stores
 * it as the view's tag. A recycled cell reuses its stored holder, so child lookups run once per
 * cell, not once per row.
 */
package com.braneza.BeeFramework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BeeBaseAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Subclasses and outside code read and change this list directly; getCount reads its size on
     * every call, so after changing it call notifyDataSetChanged.
     */
    public ArrayList dataList;

    public BeeBaseAdapter(Context c, ArrayList dataList) {
        mContext = c;
        mInflater = LayoutInflater.from(c);
        this.dataList = dataList;
    }

    protected abstract BeeCellHolder createCellHolder(View cellView);

    protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h);

    public abstract View createCellView();

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View cellView, ViewGroup parent) {
        // A recycled cell always carries a holder from createCellHolder, so the cast below holds
        // as long as subclasses return holders of their own type.
        if (cellView == null) {
            cellView = createCellView();
            cellView.setTag(createCellHolder(cellView));
        }
        return bindData(position, cellView, parent, (BeeCellHolder) cellView.getTag());
    }

    public class BeeCellHolder {
    }
}
