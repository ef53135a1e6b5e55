/*
 * Shows the images of one product and shares up to nine of them, in numbered order, as one
 * multi-image post. Images are requested when the activity is created, on every resume and on
 * pull-down refresh. Each non-empty response replaces goodsimages and refills the pool of share
 * numbers. The share button first checks that every needed image is in the CacheManage cache
 * folder; if any is missing, it asks the user to wait. With no selection, it fills slots 1 onward
 * from the first images. downloadWeiXinShare then turns the slots into cached files, and
 * shareToWeiXin copies the product name to the clipboard and hands the files to WeiXinShare.
 */
package com.braneza.ecmobile.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.model.ChatModel;
import com.easemob.chat.model.ProtocolConst;
import com.easemob.chat.protocol.GoodsImage;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.ecmobile.CacheManage;
import com.braneza.ecmobile.EcmobileManager;
import com.braneza.ecmobile.adapter.WeixinShareImgAdapter;
import com.ry95888.shop.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinShareImgActivity extends BaseActivity implements BusinessResponse,XListView.IXListViewListener{

    private XListView xlistView;
    private ImageView back;
    private ChatModel chatModel;
    private String goods_id;
    private WeixinShareImgAdapter imgAdapter;

    private TextView share_weixin;
    private TextView top_view_text;

    private String goods_name = "";
    private TextView goods_name_view;


    /**
     * Filled by downloadWeiXinShare: index i-1 holds slot i's cached file, or null if the slot is
     * empty or the file is absent.
     */
    public File [] fileList;

    private ArrayList<GoodsImage> goodsimages = new ArrayList<GoodsImage>();

    /**
     * The pool of free share numbers, stored as the strings "1" to "9" and refilled by
     * resetShareOrder.
     */
    public ArrayList<String> shareOrder = new ArrayList<String>();
    /**
     * Keys are share slots 1 to 9 and values are image URLs. downloadWeiXinShare reads slots in
     * key order.
     */
    public HashMap<Integer, String> weiXinShareMap = new HashMap<Integer, String>();



    /**
     * isExists and downloadWeiXinShare both look in its cache folder, by file name, for downloaded
     * images.
     */
    public CacheManage manage;


    public Handler messageHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_share_img);

        top_view_text = (TextView) findViewById(R.id.top_view_text);
        top_view_text.setText("分享");


        manage = new CacheManage();

        // The pool is filled before any list response or selection can use it.
        resetShareOrder();

        goods_id = getIntent().getStringExtra("goods_id");
        goods_name = getIntent().getStringExtra("goods_name");
        // An id of zero or less closes the screen; the return stops the views and requests below
        // from being set up.
        if(Integer.parseInt(goods_id)<=0){
            ToastView toast = new ToastView(getApplicationContext(), "商品ID【"+goods_id+"】不正确");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        }

        goods_name_view = (TextView)findViewById(R.id.goods_name);
        goods_name_view.setText(goods_name);

        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        xlistView = (XListView) findViewById(R.id.good_img_list);
        xlistView.setPullRefreshEnable(true);
        xlistView.setPullLoadEnable(false);
        xlistView.setRefreshTime();
        xlistView.setXListViewListener(this, 1);
// 加载图片
        imgAdapter = new WeixinShareImgAdapter(this,goodsimages);
        xlistView.setAdapter(imgAdapter);
        chatModel = new ChatModel(this);
        chatModel.addResponseListener(this);
        // The adapter is bound to the empty goodsimages list first; the response fills it.
        chatModel.getGoodsImage(goods_id);

        share_weixin = (TextView)findViewById(R.id.share_weixin);
        share_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean flag = false;
                // With a selection, only the selected URLs must be cached. Without one, every
                // listed image is checked, even those past the ninth.
                if(weiXinShareMap.size()>0){
                    Iterator<String> iterator = weiXinShareMap.values().iterator();
                    while(iterator.hasNext()){
                        String key = iterator.next();
                        if (!isExists(key)) {
                            flag = true;
                            break;
                        }
                    }
                }else{
                    Iterator<GoodsImage> iterator =  goodsimages.iterator();
                    while(iterator.hasNext()){
                        GoodsImage key = iterator.next();

                        if (!isExists(key.image_url)) {
                            flag = true;
                            break;
                        }
                    }
                }
                if(flag){
                    ToastView toast = new ToastView(getApplicationContext(), "请等待图片加载完成");
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // With no selection, the first images fill slots in order. For example, 4 images
                // fill slots 1 to 4, and 12 images fill slots 1 to 9.
                if(weiXinShareMap.size()==0){
                    int num = 9;
                    if(goodsimages.size()<9){
                        num = goodsimages.size();
                    }
                    for(int i=0;i<num;i++){
                        weiXinShareMap.put(i+1, goodsimages.get(i).image_url);
                    }
                }
                // Must run before the share, because it builds the fileList passed next.
                downloadWeiXinShare();
                shareToWeiXin(fileList);
            }
        });

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        break;

                }
            }
        };
    }




    /**
     * Maps a URL to its cache path by its last path segment. For example, "a/b/c.jpg" becomes
     * "<cache folder>/c.jpg", so two URLs ending in the same file name share one cache entry.
     */
    public boolean isExists(String url){
        String path = manage.getCacheFolder();
        String imgPath = path +"/"+ getImgName(url);
        File file = new File(imgPath);
        return file.exists();
    }

    public void downloadWeiXinShare(){
        // A fresh array on each share, so files from an earlier share never carry over.
        fileList = new File[9];
        for(int i=1;i<=9;i++){
            String key = weiXinShareMap.get(i);
            // Unselected slots and uncached files both leave null entries, which WeiXinShare
            // drops.
            if(key == null){
                continue;
            }
            String path = manage.getCacheFolder();
            String imgPath = path +"/"+ getImgName(key);
            File file = new File(imgPath);
            if (file.exists()){
                fileList[i-1] = file;
            }
        }
        // Clearing here means a failed or finished share never reuses the old selection; every
        // number goes back to the pool and the slots show unselected.
        weiXinShareMap.clear();
        resetShareOrder();
        imgAdapter.notifyDataSetChanged();
    }

    // Puts "1" through "9" back into the pool of free share numbers
    private void resetShareOrder() {
        shareOrder.clear();
        for(int i=1;i<10;i++) {
            shareOrder.add(String.valueOf(i));
        }
    }




    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void shareToWeiXin(File []file){
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
// 粘贴商品标题
        ClipData clip = ClipData.newPlainText(null, goods_name );
        // The name goes onto the clipboard so the user can paste it as the post text, as the
        // WeiXinShare toast tells them to.
        clipboard.setPrimaryClip(clip);

        if (clipboard.hasPrimaryClip()) {
            clipboard.getPrimaryClip().getItemAt(0).getText();
        }

        WeiXinShare wsh = new WeiXinShare(this);
        wsh.shareMultiplePictureToTimeLine(file,goods_name);
    }

    public String getImgName(String imageUri){
        int j=0;
        // j keeps the index of the last '/' seen; the name is everything after it.
        for(int i=0;i<imageUri.length();i++){
            if(imageUri.charAt(i)=='/')
                j = i;
        }

        return imageUri.substring(j + 1);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        // Only goods-image responses are handled here.
        if (url.indexOf(ProtocolConst.GOODS_IMAGE) > 0) {
            if(jo != null) {
                JSONArray ja = jo.optJSONArray("data");
                // A missing or empty data array leaves the current images and share numbers
                // untouched.
                if (ja != null && ja.length() > 0) {

                    goodsimages.clear();
                    // A fresh image list starts with all nine share numbers free again.
                    resetShareOrder();
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject userJson = ja.getJSONObject(i);
                        GoodsImage image = new GoodsImage();
                        // An entry that fails to parse is skipped, so the list can be shorter than
                        // the array.
                        try {
                            image.fromJson(userJson);
                            goodsimages.add(image);
                        } catch (Exception e) {
                        }
                    }
                    // The adapter is pointed at the refilled list and redrawn.
                    imgAdapter.list = goodsimages;
                    imgAdapter.notifyDataSetChanged();
                }
            }

        }
    }


    @Override
    public void onRefresh(int id) {
        // A refresh requests the images again; the response replaces the list.
        chatModel.getGoodsImage(goods_id);
        xlistView.setRefreshTime();
    }

    @Override
    public void onLoadMore(int id) {
        xlistView.setRefreshTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (EcmobileManager.getUmengKey(this) != null)
        {
            MobclickAgent.onPageStart("WeixinShareImgActivity");
            MobclickAgent.onResume(this, EcmobileManager.getUmengKey(this), "");
        }
        // Images are requested again on every resume, so returning from the share screen reloads
        // the list.
        chatModel.getGoodsImage(goods_id);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EcmobileManager.getUmengKey(this) != null)
        {
            MobclickAgent.onPageEnd("WeixinShareImgActivity");
            MobclickAgent.onPause(this);
        }
    }
}
