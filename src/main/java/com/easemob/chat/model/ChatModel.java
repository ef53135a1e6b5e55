/*
 * Client for the shop server's friend, goods, category, upload and login requests, each sent
 * asynchronously through the inherited aq object with a BeeCallback. Every request carries the
 * static ecmid as the ECM_ID cookie, and every response handler copies any ECM_ID cookie it
 * receives back into ecmid and the "userInfo" preferences, so the session survives restarts and is
 * shared by all instances. Handlers then pass the result to the base class's callback
 * (getGoodsImage skips this step) and then to OnMessageResponse. The Context constructor must run
 * first: it sets the static instance returned by getInstance and opens the preferences the
 * handlers write to.
 */
package com.easemob.chat.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.protocol.AddGoodsInfo;
import com.easemob.chat.protocol.MallCate;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;
import com.braneza.BeeFramework.model.BaseModel;
import com.braneza.BeeFramework.model.BeeCallback;
import com.braneza.BeeFramework.view.MyProgressDialog;
import com.ry95888.shop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatModel extends BaseModel {
	/**
	 * Set only by the Context constructor, so getInstance returns null until that constructor has
	 * run; each later construction replaces the earlier instance.
	 */
	private static ChatModel instance = null;
	public static ChatModel getInstance() {
		return instance;
	}
	private SharedPreferences shared;
	/**
	 * Both are opened only in the Context constructor; the no-arg constructor leaves them null,
	 * while every response handler writes through editor.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * Static, so every ChatModel shares one session; it is overwritten by whichever response last
	 * carried an ECM_ID cookie.
	 */
	public static String ecmid = "";
	/**
	 * Filled only by gcategory, which clears it on each response, so it holds just the latest
	 * category level fetched.
	 */
	public ArrayList<MallCate> cateList = new ArrayList<MallCate>();
	
	public ChatModel() {
	}
	
	public ChatModel(Context context) {
		super(context);
		
		instance = this;
		// "ecmid" restores the last saved session on start, or "" when none was saved.
		shared = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		ecmid = shared.getString("ecmid", "");
	}
	
	/**
	 * Fetches the friend list for username by GET with user_name as a parameter; the handler does
	 * not parse the reply and passes it on unchanged.
	 */
	public void getFriends(String username){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					List<Cookie> cookies = status.getCookies();
					// Each matching cookie replaces ecmid and is committed at once, so the next
					// request built sends the renewed session; if several ECM_ID cookies arrive,
					// the last one wins.
					for (Cookie cookie : cookies) {
						if ("ECM_ID".equals(cookie.getName())) {
							ecmid = cookie.getValue();
							editor.putString("ecmid", ecmid);
							editor.commit();
						}
					}
					
					// Base-class handling runs before listeners are told through
					// OnMessageResponse.
					ChatModel.this.callback(url, jo, status);
					
					ChatModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.cookie("ECM_ID", ecmid).url(ProtocolConst.FRIENDS).method(Constants.METHOD_GET).type(JSONObject.class).param("user_name",username);
		aq.ajax(cb);
	}
	
	/**
	 * Unlike the other handlers, this one skips the base callback and goes straight to
	 * OnMessageResponse; id is put into the URL rather than passed through param.
	 */
	public void getGoodsImage(String id){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					List<Cookie> cookies = status.getCookies();
					for (Cookie cookie : cookies) {
						if ("ECM_ID".equals(cookie.getName())) {
							ecmid = cookie.getValue();
							editor.putString("ecmid", ecmid);
							editor.commit();
						}
					}
					
					ChatModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.cookie("ECM_ID", ecmid).url(ProtocolConst.GOODS_IMAGE + "&id="+id).method(Constants.METHOD_GET).type(JSONObject.class);
		aq.ajax(cb);
	}
	
	/**
	 * Posts file together with its id and belong fields; the instance argument is appended to the
	 * URL and has nothing to do with the static instance field.
	 */
	public void uploadedfile(String id,String belong,File file,String instance){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					List<Cookie> cookies = status.getCookies();
					for (Cookie cookie : cookies) {
						if ("ECM_ID".equals(cookie.getName())) {
							ecmid = cookie.getValue();
							editor.putString("ecmid", ecmid);
							editor.commit();
						}
					}
					
					ChatModel.this.callback(url, jo, status);
					
					ChatModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("id", id);
		params.put("belong", belong);
		// A File value in the params map makes AQuery send this POST as multipart.
		params.put("file", file);
		
		// The dialog is handed to the request below through progress, so AQuery shows it while the
		// upload runs.
		MyProgressDialog pd = new MyProgressDialog(mContext, mContext.getResources().getString(R.string.hold_on));
		cb.cookie("ECM_ID", ecmid).progress(pd.mDialog).url(ProtocolConst.UPLOADED_FILE + "&instance="+instance).method(Constants.METHOD_POST).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	/**
	 * Asks the server to drop image id; id is sent twice, once in the URL and once more as a GET
	 * parameter.
	 */
	public void drop_image(String id){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					List<Cookie> cookies = status.getCookies();
					for (Cookie cookie : cookies) {
						if ("ECM_ID".equals(cookie.getName())) {
							ecmid = cookie.getValue();
							editor.putString("ecmid", ecmid);
							editor.commit();
						}
					}
					
					ChatModel.this.callback(url, jo, status);
					
					ChatModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.cookie("ECM_ID", ecmid).url(ProtocolConst.MY_GOODS_DROP_IMAGE + "&id="+id).
		method(Constants.METHOD_GET).type(JSONObject.class).param("id", id);
		aq.ajax(cb);
	}
	
	/**
	 * Loads the child categories of pid; the handler rebuilds cateList before notifying listeners,
	 * so listeners can read cateList instead of parsing jo.
	 */
	public void gcategory(String pid){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					List<Cookie> cookies = status.getCookies();
					for (Cookie cookie : cookies) {
						if ("ECM_ID".equals(cookie.getName())) {
							ecmid = cookie.getValue();
							editor.putString("ecmid", ecmid);
							editor.commit();
						}
					}
					
					ChatModel.this.callback(url, jo, status);
					// The list is cleared first, so a reply without "retval" leaves it empty; a
					// failure part-way through the array keeps what was already parsed, e.g. an
					// error at index 3 leaves 3 entries.
					cateList.clear();
					try {
						JSONArray cateJsonArray = jo.getJSONArray("retval");
						for (int i = 0; i < cateJsonArray.length(); i++) {
							JSONObject cateJSONObject = cateJsonArray.getJSONObject(i);
							MallCate cate = new MallCate();
							cate.fromJson(cateJSONObject);
							cateList.add(cate);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					ChatModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.cookie("ECM_ID", ecmid).url(ProtocolConst.MLSELECTION_GCATEGORY + "&pid="+pid).
		method(Constants.METHOD_GET).type(JSONObject.class);
		aq.ajax(cb);
	}
	
	/**
	 * Fetches the details of goods id by GET, with id as a parameter; the reply is not parsed
	 * here.
	 */
	public void getGoodsInfo(String id){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					List<Cookie> cookies = status.getCookies();
					for (Cookie cookie : cookies) {
						if ("ECM_ID".equals(cookie.getName())) {
							ecmid = cookie.getValue();
							editor.putString("ecmid", ecmid);
							editor.commit();
						}
					}
					
					ChatModel.this.callback(url, jo, status);
					
					ChatModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.cookie("ECM_ID", ecmid).url(ProtocolConst.MY_GOODS_INFO).method(Constants.METHOD_GET).type(JSONObject.class).param("id", id);
		aq.ajax(cb);
	}
	/**
	 * Posts a new goods record built from the fields of goods; the specs go as one JSON array
	 * string under "spec", next to flat copies of one spec's values.
	 */
	public void addGoods(AddGoodsInfo goods){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					List<Cookie> cookies = status.getCookies();
					for (Cookie cookie : cookies) {
						if ("ECM_ID".equals(cookie.getName())) {
							ecmid = cookie.getValue();
							editor.putString("ecmid", ecmid);
							editor.commit();
						}
					}
					
					ChatModel.this.callback(url, jo, status);
					ChatModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cate_id", goods.cate_id);
		params.put("cate_name", goods.cate_name);
		params.put("sgcate_id", goods.sgcate_id);
		params.put("goods_file_id", goods.goods_file_id);
		params.put("goods_name", goods.goods_name);
		params.put("brand", goods.brand);
		params.put("spec_name_1", goods.spec_name_1);
		params.put("spec_name_2", goods.spec_name_2);
		
		try {
			JSONArray jsonArray = new JSONArray();
			// price, sku, stock and spec_id are overwritten on each pass, so only the last spec's
			// values remain: with two specs priced 10 and 12, price is sent as 12. An empty spec
			// list sends "spec" as "[]" and no price fields.
			for (int i = 0; i < goods.spec.size(); i++) {
				jsonArray.put(i, goods.spec.get(i).toJson());
				params.put("price", goods.spec.get(i).price);
				params.put("sku", goods.spec.get(i).sku);
				params.put("stock", goods.spec.get(i).stock);
				params.put("spec_id", goods.spec.get(i).spec_id);
			}
			params.put("spec",jsonArray.toString());
		} catch (JSONException e) {
		}
		
		params.put("if_show", goods.if_show);
		params.put("recommended", goods.recommended);
		params.put("description", goods.description);
		params.put("desc_file_id", goods.desc_file_id);
		cb.cookie("ECM_ID", ecmid).url(ProtocolConst.MY_GOODS_ADD).
				method(Constants.METHOD_POST).type(JSONObject.class)
				.params(params);
		aq.ajax(cb);
	}
	/**
	 * Posts user_name and password; the ECM_ID cookie in the reply becomes the saved session for
	 * all later requests.
	 */
	public void login(String username,String password){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(mContext) {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					List<Cookie> cookies = status.getCookies();
					for (Cookie cookie : cookies) {
						if ("ECM_ID".equals(cookie.getName())) {
							ecmid = cookie.getValue();
							editor.putString("ecmid", ecmid);
							editor.commit();
						}
					}
					
					ChatModel.this.callback(url, jo, status);
					
					ChatModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.cookie("ECM_ID", ecmid).url(ProtocolConst.LOGIN).method(Constants.METHOD_POST).type(JSONObject.class)
		.param("user_name", username).param("password", password);
		aq.ajax(cb);
	}
}
