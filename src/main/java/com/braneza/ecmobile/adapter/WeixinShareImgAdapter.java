/*
 * Shows GoodsImage items two per row and lets the user pick images for sharing, giving each pick a
 * number. The numbers come from the hosting WeixinShareImgActivity: shareOrder holds the free
 * numbers as strings, and weiXinShareMap maps each used number to the chosen image URL. Selecting
 * a slot moves the first free number from shareOrder into the map, and deselecting returns it and
 * re-sorts shareOrder. Each slot's layout tag holds a Boolean mirroring whether its image is in
 * the map, and bindSelection recomputes it on every bind. The context must be that activity.
 */
package com.braneza.ecmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.protocol.GoodsImage;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.ecmobile.EcmobileApp;
import com.braneza.ecmobile.activity.WeixinShareImgActivity;
import com.braneza.ecmobile.component.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.ry95888.shop.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinShareImgAdapter extends BaseAdapter {
	private ArrayList<String> items = new ArrayList<String>();
	public List<GoodsImage> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * imgMap is handed to AnimateFirstDisplayListener, which is passed to every image load started
	 * by getView.
	 */
	public Map<String,Bitmap> imgMap;
	private ImageLoadingListener animateFirstListener;
	
	public Handler parentHandler;
	
	public WeixinShareImgAdapter(Context context,List<GoodsImage> list){
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
				
		imgMap = new HashMap<String, Bitmap>();
		animateFirstListener = new AnimateFirstDisplayListener(imgMap);
	}
	// Each row shows two images
	@Override
	public int getCount() {
		// The row count is the list size divided by two, rounded up; for 5 images this gives 2 + 1
		// = 3 rows, the last holding a single image.
		return list.size()%2>0?list.size()/2+1:list.size()/2;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		// The eight views are looked up only for a newly inflated row; a recycled row reuses the
		// holder stored in its tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.weixin_share_img_cell, null);
			holder.layout1 = (LinearLayout) convertView.findViewById(R.id.collect_item_layout1);
			holder.frame1 = (FrameLayout) convertView.findViewById(R.id.collect_item_frame1);
			holder.image1 = (ImageView) convertView.findViewById(R.id.collect_item_image1);
			holder.photo_cell_select_one = (TextView) convertView.findViewById(R.id.photo_cell_select_one);
			
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.collect_item_layout2);
			holder.frame2 = (FrameLayout) convertView.findViewById(R.id.collect_item_frame2);
			holder.image2 = (ImageView) convertView.findViewById(R.id.collect_item_image2);
			holder.photo_cell_select_two = (TextView) convertView.findViewById(R.id.photo_cell_select_two);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Row position shows images 2*position and 2*position+1, and the second exists only while
		// 2*position+1 is below the size. For 5 images, row 2 checks 5 < 5, which fails, so the
		// else branch shows image 4 alone.
		if(position*2+1<list.size()){
			final GoodsImage collect1 = list.get(position*2);
			final GoodsImage collect2 = list.get(position*2+1);
			
			holder.layout2.setVisibility(View.VISIBLE);
			holder.layout1.setEnabled(true);
			holder.layout2.setEnabled(true);
			// Both labels are hidden first so a recycled row shows no stale number; bindSelection
			// shows a label again only for an image already in the map.
			holder.photo_cell_select_one.setVisibility(View.GONE);
			holder.photo_cell_select_two.setVisibility(View.GONE);
			
			
			imageLoader.displayImage(collect1.image_url, holder.image1, EcmobileApp.options_weixin,animateFirstListener);
			
			imageLoader.displayImage(collect2.image_url, holder.image2, EcmobileApp.options_weixin,animateFirstListener);
			holder.layout1.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
					// The cast relies on bindSelection having stored a Boolean in this tag when
					// the row was bound.
					boolean isSelect =  (Boolean) holder.layout1.getTag();
					if(isSelect){
						holder.layout1.setTag(false);
						
						holder.photo_cell_select_one.setVisibility(View.GONE);
						// The label text is this slot's number. It goes back into shareOrder, its
						// key is removed from weiXinShareMap, and the sort puts the smallest free
						// number, in string order, back at index 0.
						String currString = holder.photo_cell_select_one.getText().toString();
						((WeixinShareImgActivity)context).shareOrder.add(currString);
						((WeixinShareImgActivity)context).weiXinShareMap.remove(Integer.parseInt(currString));
						Collections.sort(((WeixinShareImgActivity)context).shareOrder);
					}else{
						// An empty shareOrder means no free number is left, so the selection is
						// refused and a toast is shown instead.
						if(((WeixinShareImgActivity)context).shareOrder.size()==0){
							ToastView toast = new ToastView(context, "最多只能选择9张图片");
				        	toast.setGravity(Gravity.CENTER, 0, 0);
				        	toast.show();
						}else{
							holder.layout1.setTag(true);
							// The first free number becomes the label and the map key for this
							// URL, and is then dropped from shareOrder. Example: with shareOrder
							// ["2","3"], selecting shows 2, stores 2 → this URL, and leaves ["3"].
							holder.photo_cell_select_one.setText(((WeixinShareImgActivity)context).shareOrder.get(0));
							holder.photo_cell_select_one.setVisibility(View.VISIBLE);
							((WeixinShareImgActivity)context).weiXinShareMap.put(Integer.parseInt(((WeixinShareImgActivity)context).shareOrder.get(0)), collect1.image_url);
							((WeixinShareImgActivity)context).shareOrder.remove(0);
						}
						
						
					}
			    }
			});
			// Each bind shows the slot as weiXinShareMap holds it, whatever the recycled view last
			// showed.
			bindSelection(holder.layout1, holder.photo_cell_select_one, collect1.image_url);
			
			// These are the same select and deselect steps as the first slot, acting on the second
			// label and collect2's URL.
			holder.layout2.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
					boolean isSelect =  (Boolean) holder.layout2.getTag();
					if(isSelect){
						holder.layout2.setTag(false);
						holder.photo_cell_select_two.setVisibility(View.GONE);
						String currString = holder.photo_cell_select_two.getText().toString();
						((WeixinShareImgActivity)context).shareOrder.add(currString);
						((WeixinShareImgActivity)context).weiXinShareMap.remove(Integer.parseInt(currString));
						Collections.sort(((WeixinShareImgActivity)context).shareOrder);
					}else{
						if(((WeixinShareImgActivity)context).shareOrder.size()==0){
							ToastView toast = new ToastView(context, "最多只能选择9张图片");
				        	toast.setGravity(Gravity.CENTER, 0, 0);
				        	toast.show();
						}else{
							holder.layout2.setTag(true);
							holder.photo_cell_select_two.setText(((WeixinShareImgActivity)context).shareOrder.get(0));
							holder.photo_cell_select_two.setVisibility(View.VISIBLE);
							((WeixinShareImgActivity)context).weiXinShareMap.put(Integer.parseInt(((WeixinShareImgActivity)context).shareOrder.get(0)), collect2.image_url);
							((WeixinShareImgActivity)context).shareOrder.remove(0);
						}
						
					}
			    }
			});
			bindSelection(holder.layout2, holder.photo_cell_select_two, collect2.image_url);
		}else{
			GoodsImage collect1 = list.get(position*2);
			// INVISIBLE keeps the space of the missing second image in the row, and an invisible
			// layout receives no clicks, so a listener left over from a recycled row cannot fire.
			holder.layout2.setVisibility(View.INVISIBLE);
			holder.layout1.setEnabled(true);
			holder.photo_cell_select_one.setVisibility(View.GONE);
			imageLoader.displayImage(collect1.image_url, holder.image1, EcmobileApp.options_weixin,animateFirstListener);
			holder.layout1.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
					boolean isSelect =  (Boolean) holder.layout1.getTag();
					if(isSelect){
						holder.layout1.setTag(false);
						holder.photo_cell_select_one.setVisibility(View.GONE);
						String currString = holder.photo_cell_select_one.getText().toString();
						((WeixinShareImgActivity)context).shareOrder.add(currString);
						((WeixinShareImgActivity)context).weiXinShareMap.remove(Integer.parseInt(currString));
						Collections.sort(((WeixinShareImgActivity)context).shareOrder);
					}else{
						if(((WeixinShareImgActivity)context).shareOrder.size()==0){
							ToastView toast = new ToastView(context, "最多只能选择9张图片");
				        	toast.setGravity(Gravity.CENTER, 0, 0);
				        	toast.show();
						}else{
							holder.layout1.setTag(true);
							holder.photo_cell_select_one.setText(((WeixinShareImgActivity)context).shareOrder.get(0));
							holder.photo_cell_select_one.setVisibility(View.VISIBLE);
							((WeixinShareImgActivity)context).weiXinShareMap.put(Integer.parseInt(((WeixinShareImgActivity)context).shareOrder.get(0)), collect1.image_url);
							((WeixinShareImgActivity)context).shareOrder.remove(0);
						}
						
					}
			    }
			});
			bindSelection(holder.layout1, holder.photo_cell_select_one, collect1.image_url);
		}
		
		
		return convertView;
	}

	// Marks a slot selected, with its number, when the image holds a number in weiXinShareMap
	private void bindSelection(View layout, TextView label, String url) {
		layout.setTag(false);
		for (Map.Entry<Integer, String> entry : ((WeixinShareImgActivity)context).weiXinShareMap.entrySet()) {
			if (entry.getValue().equals(url)) {
				layout.setTag(true);
				label.setText(String.valueOf(entry.getKey()));
				label.setVisibility(View.VISIBLE);
			}
		}
	}
	
	class ViewHolder{
		private LinearLayout layout1;
		private FrameLayout frame1;
    	private ImageView image1;
    	private TextView photo_cell_select_one;
    	
    	private LinearLayout layout2;
		private FrameLayout frame2;
    	private ImageView image2;
    	private TextView photo_cell_select_two;
	}

}
