/*
 * Adapter listing MallCate entries by name, one cate_pick_cell row each. createCellView inflates
 * the row, and createCellHolder keeps its name TextView so BeeBaseAdapter can reuse it. bindData
 * then only sets the text.
 */
package com.braneza.ecmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.easemob.chat.protocol.MallCate;
import com.ry95888.shop.R;

import java.util.ArrayList;

public class CatePickAdapter extends BeeBaseAdapter
{
    public CatePickAdapter(final Context c, final ArrayList<MallCate> dataList)
    {
        super(c, dataList);
    }

    @Override
    protected BeeCellHolder createCellHolder(final View cellView)
    {
        final CateHolder holder = new CateHolder();
        holder.cateName = (TextView) cellView.findViewById(R.id.cate_name);
        return holder;
    }

    @Override
    protected View bindData(final int position, final View cellView, final ViewGroup parent, final BeeCellHolder h)
    {
        // The raw list is cast back to MallCate; the constructor accepts only a MallCate list.
        MallCate cate = (MallCate) dataList.get(position);
        ((CateHolder) h).cateName.setText(cate.cate_name);
        return cellView;
    }

    @Override
    public View createCellView()
    {
        // With no parent given, the row's root layout parameters from the XML are not applied.
        return mInflater.inflate(R.layout.cate_pick_cell, null);
    }

    public class CateHolder extends BeeCellHolder
    {
        TextView cateName;
    }
}
