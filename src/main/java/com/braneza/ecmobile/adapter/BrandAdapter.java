/*
 * Shows each MallCate in the list as a labelled checkbox and keeps the hosting AddGoodsActivity's
 * selectBrandsList in step with the boxes, so that it holds the cate_id of every checked brand.
 * bindData tags each box with its brand, installs a listener that adds or removes the id, and then
 * sets the checked state from that list, so ticks survive view recycling. The adapter's context
 * must be an AddGoodsActivity, or the casts throw ClassCastException.
 */
package com.braneza.ecmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.easemob.chat.protocol.MallCate;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.ecmobile.activity.AddGoodsActivity;
import com.ry95888.shop.R;

import java.util.ArrayList;

public class BrandAdapter extends BeeBaseAdapter
{
    public BrandAdapter(final Context c,  final ArrayList dataList)
    {
        super(c, dataList);
    }

    @Override
    protected BeeCellHolder createCellHolder(final View cellView)
    {
        final BrandHolder holder = new BrandHolder();
        holder.checkBoxBrand = (CheckBox) cellView.findViewById(R.id.checkBoxBrand);

        return holder;
    }

    @Override
    protected View bindData(final int position, final View cellView, final ViewGroup parent, final BeeCellHolder h)
    {
    	MallCate brand = (MallCate) dataList.get(position);
    	BrandHolder holder = (BrandHolder) h;
    	holder.checkBoxBrand.setText(brand.cate_name);
    	// The listener reads the brand back from this tag rather than from the bound variable, so
    	// it acts on the brand the recycled box shows now.
    	holder.checkBoxBrand.setTag(brand);
    	holder.checkBoxBrand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		
    		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MallCate brand = (MallCate) buttonView.getTag();
				if(isChecked){
					// The contains checks keep at most one entry per id, even when the listener
					// fires without the state actually changing.
					if(!((AddGoodsActivity)mContext).selectBrandsList.contains(brand.cate_id)){
						((AddGoodsActivity)mContext).selectBrandsList.add(brand.cate_id);
					}
				}else{
					if(((AddGoodsActivity)mContext).selectBrandsList.contains(brand.cate_id)){
						((AddGoodsActivity)mContext).selectBrandsList.remove(brand.cate_id);
					}
				}
			}
		});
    	// This runs after the listener is installed, so setChecked fires it; the state copied from
    	// selectBrandsList already matches, so the contains checks leave the list unchanged.
    	if(((AddGoodsActivity)mContext).selectBrandsList.contains(brand.cate_id)){
    		holder.checkBoxBrand.setChecked(true);
    	}else{
    		holder.checkBoxBrand.setChecked(false);
    	}

        return cellView;
    }

    @Override
    public View createCellView()
    {
        return mInflater.inflate(R.layout.addbrand_cell, null);
    }

    public class BrandHolder extends BeeCellHolder
    {
    	CheckBox checkBoxBrand;
    }
}
