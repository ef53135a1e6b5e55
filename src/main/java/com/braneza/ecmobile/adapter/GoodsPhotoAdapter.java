/*
 * Lists GoodsImage thumbnails in cells of one layout, each with the photo and a second image view,
 * image_item_remove, and turns a tap on either into a Message for parentHandler. A tap on
 * image_item_remove sends what 1 with the image in obj and its list position in arg1. A tap on the
 * photo sends what 2 with only the image. Nothing is sent while parentHandler is null, so the
 * owner must set it before taps have any effect.
 */
package com.braneza.ecmobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.chat.protocol.GoodsImage;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.ecmobile.EcmobileApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ry95888.shop.R;

import java.util.ArrayList;

public class GoodsPhotoAdapter extends BeeBaseAdapter
{
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    public Handler parentHandler;
    
    public GoodsPhotoAdapter(final Context c, final ArrayList<GoodsImage> dataList)
    {
        super(c, dataList);
    }

    @Override
    protected BeeCellHolder createCellHolder(final View cellView)
    {
        final GoodDetailPhotoHolder holder = new GoodDetailPhotoHolder();
        holder.goodPhotoImageView = (ImageView) cellView.findViewById(R.id.good_photo);
        holder.removeImageView = (ImageView) cellView.findViewById(R.id.image_item_remove);

        return holder;
    }

    /**
     * There is one view type, reported as type 0 for every position, so any recycled cell fits any
     * row.
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }
    @Override
    public int getCount(){
    	return dataList.size();
    }

    @Override
    public int getItemViewType(final int position)
    {
        return 0;
    }

    @Override
    protected View bindData(final int position, final View cellView, final ViewGroup parent, final BeeCellHolder h)
    {
    	final GoodsImage photo = (GoodsImage) dataList.get(position);
    	final GoodDetailPhotoHolder holder = (GoodDetailPhotoHolder) h;
    	// EcmobileApp.options supplies the shared display configuration for every thumbnail loaded
    	// here.
    	imageLoader.displayImage(photo.thumbnail, holder.goodPhotoImageView, EcmobileApp.options);
    	holder.removeImageView.setTag(photo);
    	holder.removeImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsImage image = (GoodsImage) v.getTag();
				// arg1 is the position captured when this cell was bound, so it names the right
				// image only while the list is unchanged since that bind.
				if(parentHandler != null){
	        		Message msg = new Message();
	        		msg.what = 1;
	        		msg.obj = image;
	        		msg.arg1 = position;
	        		// handleMessage is called directly rather than sent, so the owner's handling
	        		// runs synchronously inside this click instead of being queued on the
	        		// handler's looper.
	        		parentHandler.handleMessage(msg);
	        	}
			}
		});
    	
    	holder.goodPhotoImageView.setTag(photo);
    	holder.goodPhotoImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsImage image = (GoodsImage) v.getTag();
	        	
	        	if(parentHandler != null){
	        		Message msg = new Message();
	        		msg.what = 2;
	        		msg.obj = image;
	        		parentHandler.handleMessage(msg);
	        	}
			}
		});

        return cellView;
    }

    @Override
    public View createCellView()
    {
        return mInflater.inflate(R.layout.b2_product_photo_cell, null);
    }

    protected class GoodDetailPhotoHolder extends BeeCellHolder
    {
        public ImageView goodPhotoImageView;
        public ImageView removeImageView;
    }
}
