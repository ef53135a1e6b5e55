/*
 * Shows group-buy items from GroupBuyModel in a pull-to-refresh XListView and opens a detail
 * screen for the tapped item. The list is requested once when the activity is created and again on
 * each pull-down refresh. OnMessageResponse reacts only to responses whose URL ends in
 * "/group_buy/list". For those it stops the refresh indicator and binds a new adapter to
 * groupBuyModel.list. onResume and onPause report page start and end to MobclickAgent, but only
 * when EcmobileManager supplies an analytics key.
 */
package com.braneza.ecmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.ecmobile.EcmobileManager;
import com.braneza.ecmobile.adapter.GroupBuyListAdapter;
import com.braneza.ecmobile.model.GroupBuyModel;
import com.braneza.ecmobile.protocol.GROUP_BUY;
import com.ry95888.shop.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, BusinessResponse {
    private ImageView backButton;
    private TextView title;

    /**
     * Rebuilt after each list response, so it always wraps the model's current list.
     */
    GroupBuyListAdapter childListAdapter;

    private XListView childListView;
    private GroupBuyModel groupBuyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_buy);
        backButton = (ImageView) findViewById(R.id.top_view_back);
        title = (TextView) findViewById(R.id.top_view_text);

        title.setText("团购");

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The model is always null on a fresh onCreate, so the first list request is issued here.
        if (groupBuyModel == null) {
            groupBuyModel = new GroupBuyModel(this);
            groupBuyModel.getList();
        }
        // Registering here routes the model's responses, including the list response, to
        // OnMessageResponse.
        groupBuyModel.addResponseListener(this);

        childListView = (XListView) findViewById(R.id.child_list);
        // Loading more is turned off, which is why onLoadMore does nothing; only pull-to-refresh
        // reloads data.
        childListView.setPullLoadEnable(false);
        childListView.setPullRefreshEnable(true);
        childListView.setRefreshTime();

        childListAdapter = new GroupBuyListAdapter(this, groupBuyModel.list);
        childListView.setAdapter(childListAdapter);
        childListView.setXListViewListener(this, 1);

        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     // position 0 is the list header
                                                     if (position >= 1 && position - 1 < groupBuyModel.list.size()) {
                                                         // The adapter position is offset by one for the
                                                         // header. For example, position 1 maps to list index
                                                         // 0 and position 3 to index 2. The bound check on
                                                         // the line above skips the header and any position
                                                         // past the data.
                                                         GROUP_BUY item = groupBuyModel.list.get(position - 1);
                                                         // handle item click event
                                                         Intent intent = new Intent(GroupBuyActivity.this, GroupBuyViewActivity.class);
                                                         // The detail screen receives only the id and looks
                                                         // the item up from it.
                                                         intent.putExtra("group_buy_id", item.group_buy_id);
                                                         startActivity(intent);
                                                         overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                                     }
                                                 }
                                             }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same null check guards onPause, so page start and page end calls stay paired.
        if (EcmobileManager.getUmengKey(this) != null)
        {
            MobclickAgent.onPageStart("GroupBuyActivity");
            MobclickAgent.onResume(this, EcmobileManager.getUmengKey(this), "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EcmobileManager.getUmengKey(this) != null)
        {
            MobclickAgent.onPageEnd("GroupBuyActivity");
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onClick(View v) {
    }



    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {

        // Only list responses update the view; any other URL from the model is ignored.
        if(url.endsWith("/group_buy/list")){
            // Both indicators are stopped so a finished request never leaves a spinner running.
            childListView.stopRefresh();
            childListView.stopLoadMore();
            childListView.setRefreshTime();
            childListAdapter = new GroupBuyListAdapter(this, groupBuyModel.list);
            childListView.setAdapter(childListAdapter);
        }
    }

    @Override
    public void onRefresh(int id) {
        // A refresh reloads the whole list; the response path rebinds the adapter.
        groupBuyModel.getList();
    }

    @Override
    public void onLoadMore(int id) {
    }
}
