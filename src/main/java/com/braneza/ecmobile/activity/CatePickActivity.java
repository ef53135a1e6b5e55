/*
 * Lets the user drill down through product categories until one has no subcategories, then returns
 * that category's id and name to the caller. The starting list comes from the "cate" intent extra.
 * Each tap records the category and calls chatModel.gcategory with its id. When a response
 * arrives, setCate treats whatever chatModel.cateList then holds as the next level. An empty list
 * ends the pick with RESULT_OK, and a non-empty one is shown in place of the old level.
 */
package com.braneza.ecmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.model.ChatModel;
import com.easemob.chat.protocol.MallCate;
import com.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.ecmobile.adapter.CatePickAdapter;
import com.ry95888.shop.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CatePickActivity extends Activity implements BusinessResponse {
    private TextView title;
    private ListView listView;
    private ChatModel chatModel;
    private CatePickAdapter catePickAdapter;

    /**
     * Holds the most recently tapped category; both stay "" until the first tap.
     */
    private String cate_id = "";
    private String cate_name = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f3_region_pick);
        title = (TextView)findViewById(R.id.address_title);
        listView = (ListView)findViewById(R.id.address_list);
        title.setText("选择商品分类");

        chatModel = new ChatModel(this);
        chatModel.addResponseListener(this);
        // If the extra is missing, the list the new ChatModel already holds is shown instead.
        ArrayList<MallCate> cateList = getIntent().getParcelableArrayListExtra("cate");
        if(cateList!=null){
            chatModel.cateList = cateList;
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id and name are stored before the request so they are available when the
                // response ends the pick.
                cate_id = chatModel.cateList.get(position).cate_id;
                cate_name = chatModel.cateList.get(position).cate_name;
                chatModel.gcategory(chatModel.cateList.get(position).cate_id);
            }
        });

        catePickAdapter = new CatePickAdapter(this,chatModel.cateList);
        listView.setAdapter(catePickAdapter);
    }


    public void setCate(){
        // An empty list means the tapped category had no children, so the pick ends. The result
        // carries the last tapped id and name.
        if(chatModel.cateList.size()==0){
            Intent intent  = new Intent();
            intent.putExtra("cate_id",cate_id);
            intent.putExtra("cate_name",cate_name);
            this.setResult(RESULT_OK,intent);
            finish();
        }else{
            // A new adapter is bound so the list view shows the list object chatModel.cateList now
            // holds.
            catePickAdapter = new CatePickAdapter(this,chatModel.cateList);
            listView.setAdapter(catePickAdapter);
        }
    }


    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        setCate();
    }
}
