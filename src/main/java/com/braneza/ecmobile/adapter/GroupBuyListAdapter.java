/*
 * Renders GROUP_BUY entries as cells showing a thumbnail, loaded through the shared ImageLoader,
 * plus text for the act name, description, deposit and a date. createCellHolder caches the views
 * of a freshly inflated cell, and bindData fills those cached views for each position.
 */
package com.braneza.ecmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.ecmobile.EcmobileApp;
import com.braneza.ecmobile.protocol.GROUP_BUY;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ry95888.shop.R;

import java.util.ArrayList;

public class GroupBuyListAdapter extends BeeBaseAdapter
{
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    
    public GroupBuyListAdapter(final Context c,  final ArrayList dataList)
    {
        super(c, dataList);
    }

    @Override
    protected BeeCellHolder createCellHolder(final View cellView)
    {
        final GroupBuyHolder holder = new GroupBuyHolder();
        holder.imageGroupBuy = (ImageView) cellView.findViewById(R.id.imageGroupBuy);
        holder.nameGroupBuy = (TextView) cellView.findViewById(R.id.nameGroupBuy);
        holder.desc = (TextView) cellView.findViewById(R.id.desc);
        holder.price = (TextView) cellView.findViewById(R.id.price);
        holder.price2 = (TextView) cellView.findViewById(R.id.price2);
        holder.salenum = (TextView) cellView.findViewById(R.id.salenum);
        return holder;
    }

    @Override
    protected View bindData(final int position, final View cellView, final ViewGroup parent, final BeeCellHolder h)
    {
        final GROUP_BUY groupbuy = (GROUP_BUY) dataList.get(position);
        final GroupBuyHolder holder = (GroupBuyHolder) h;
        imageLoader.displayImage(groupbuy.goods_thumb, holder.imageGroupBuy, EcmobileApp.options);
        holder.nameGroupBuy.setText(groupbuy.act_name);
        holder.desc.setText(groupbuy.act_desc);
        // The price view shows the deposit field, while price2 is cleared on every bind so a
        // recycled cell shows no leftover text.
        holder.price.setText(groupbuy.deposit);
        holder.price2.setText("");
        // The salenum view shows the first 10 characters of formated_end_date. A value shorter
        // than 10 characters throws StringIndexOutOfBoundsException, and a null value throws
        // NullPointerException.
        holder.salenum.setText(groupbuy.formated_end_date.substring(0, 10));
        return cellView;
    }

    @Override
    public View createCellView()
    {
        return mInflater.inflate(R.layout.group_buy_cell, null);
    }
    
    public class GroupBuyHolder extends BeeCellHolder
    {
    	ImageView imageGroupBuy;
        TextView nameGroupBuy;
        TextView desc;
        TextView price;
        TextView price2;
        TextView salenum;
    }

}
