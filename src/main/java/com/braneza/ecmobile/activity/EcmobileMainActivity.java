/*
 * Hosts the shop's web pages in one WebView and links them to native login, chat, goods upload,
 * photo picking, push handling and Weixin sharing. Page-load callbacks watch URLs: login, logout
 * and add-goods pages are routed to native screens, and goods or postcard pages reveal a share
 * button. Native screens answer through onActivityResult, which posts the login form, reloads the
 * page or hands a picture back to the page's file input. A share button requests goods images
 * through the chat model; OnMessageResponse then offers a share dialog, and getBitMap downloads a
 * thumbnail before share sends to Weixin. The static url and isLogin fields carry the page and
 * login state between these callbacks.
 */
package com.braneza.ecmobile.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chat.ChatApplication;
import com.easemob.chat.activity.ChatActivity;
import com.easemob.chat.activity.LoginActivity;
import com.easemob.chat.model.ChatModel;
import com.easemob.chat.model.ProtocolConst;
import com.easemob.chat.protocol.GoodsImage;
import com.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.BeeFrameworkApp;
import com.braneza.BeeFramework.Utils.Utils;
import com.braneza.BeeFramework.Utils.WeixinUtil;
import com.braneza.BeeFramework.model.BeeQuery;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.MyProgressDialog;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.ecmobile.EcmobileManager;
import com.braneza.ecmobile.protocol.FILTER;
import com.braneza.ecmobile.protocol.PushMESSAGE;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.ry95888.shop.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also registers itself as the chat model's response listener, so goods image replies
 * arrive in OnMessageResponse.
 */
public class EcmobileMainActivity extends FragmentActivity implements BusinessResponse
{
    protected static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String RESPONSE_METHOD = "method";
    public static final String RESPONSE_CONTENT = "content";
    public static final String RESPONSE_ERRCODE = "errcode";
    public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
    public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
    public static final String ACTION_PUSHCLICK = "bccsclient.action.PUSHCLICK";
    protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
    public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";

    public static final String CUSTOM_CONTENT = "CustomContent";

    public static final String KEY_EXTRAS = "extras";

    public static final String EXTRA_MESSAGE = "message";

    public static final String MESSAGE_RECEIVED_ACTION = "cn.wolfhome.shop.MESSAGE_RECEIVED_ACTION";

    /**
     * Set true in onResume and false in onPause, so it reports whether this activity is the
     * visible one.
     */
    public static boolean isForeground = false;

    public static final int ADD_GOODS = 1;
    private static final int REQ_CAMERA = 2;
    private static final int REQ_PICK = 3;

    /**
     * Stays null when no Weixin app id is configured; share and the send-image button check for
     * null before using it.
     */
    private IWXAPI weixinAPI = null;

    private MessageReceiver mMessageReceiver;

    private ImageView top_view_back;
    private TextView top_view_text;

    private MyProgressDialog pd;

    /**
     * Holds the page's pending file-input request; each path that answers it calls onReceiveValue
     * once and then clears the field.
     */
    public ValueCallback<Uri> mUploadMessage;

    private FrameLayout share_layout;
    private ImageView share_icon;

    private FrameLayout card_share_layout;
    private ImageView card_share_icon;

    /**
     * Filled from the last goods page URL in onPageFinished and sent with the goods image request;
     * "0" until a goods page has loaded.
     */
    private String goods_id = "0";
    private String store_id = "0";

    private String goods_name = "";

    /**
     * Set by the camera choice before the camera starts, and read back when its result arrives.
     */
    private Uri imageUri;

    /**
     * Static, so reg and other classes can reload the page; it points at the WebView of the most
     * recently created instance.
     */
    public static WebView webView;

    /**
     * Builds the screen, wires the top bar and share buttons, sets up the WebView and its
     * callbacks, starts the network state service, then loads the start page and any pending push.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newmain);

        // Checks for an app update with the configured Umeng key.
        UmengUpdateAgent.setAppkey(EcmobileManager.getUmengKey(this));
        UmengUpdateAgent.update(this.getApplicationContext());

        // The listener registration routes the replies to getGoodsImage into OnMessageResponse.
        chatModel = new ChatModel(this);
        chatModel.addResponseListener(this);

        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        // The back arrow only steps back in the WebView history and does nothing on the first
        // page.
        top_view_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        top_view_text = (TextView) findViewById(R.id.top_view_text);
        top_view_text.setText(R.string.app_name);

        pd = new MyProgressDialog(this, getResources().getString( R.string.hold_on));

        share_layout = (FrameLayout)findViewById(R.id.share_layout);
        share_icon = (ImageView) findViewById(R.id.share_icon);
        // Asks for the current goods' images; the share dialog opens only once the reply arrives
        // in OnMessageResponse.
        share_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chatModel.getGoodsImage(goods_id);
            }
        });

        card_share_layout = (FrameLayout)findViewById(R.id.card_share_layout);
        card_share_icon = (ImageView) findViewById(R.id.card_share_icon);
        // Starts with the default portrait as the thumbnail, so if the store portrait download
        // fails, share still sends that image.
        card_share_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Resources res=getApplicationContext().getResources();
                shareImage = BitmapFactory.decodeResource(res, R.drawable.default_user_portrait);
                new AlertDialog.Builder(EcmobileMainActivity.this).setTitle("分享").setMessage("分享到").
                        setPositiveButton("朋友圈",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                pd.show();
                                scene = SendMessageToWX.Req.WXSceneTimeline;
                                // The portrait URL is built from store_id, for example store 7
                                // gives SERVER + "data/files/mall/portrait/1/7.jpg"; getBitMap
                                // then calls share once the download ends.
                                getBitMap(BeeQuery.SERVER + "data/files/mall/portrait/1/" + store_id +  ".jpg");
                            }

                        }).setNegativeButton("微信好友",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        pd.show();
                        scene = SendMessageToWX.Req.WXSceneSession;
                        getBitMap(BeeQuery.SERVER + "data/files/mall/portrait/1/" + store_id + ".jpg");
                    }

                }).show();

            }
        });

        // Weixin is registered only when an app id is configured; otherwise weixinAPI stays null
        // and sharing shows the not-installed toast.
        if(EcmobileManager.getWeixinAppId(this) != null) {
            weixinAPI = WXAPIFactory.createWXAPI(this, EcmobileManager.getWeixinAppId(this));
            boolean ischecked = weixinAPI.registerApp(EcmobileManager.getWeixinAppId(this));
            System.out.println(ischecked);
        }

        webView = (WebView)findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){

            // Compares the link's host with the server's host; links with no host, such as tel: or
            // mailto:, give null, fail the match and go to an outside app too.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other sites open in the browser, away from the page's chat bridge
                if (!Uri.parse(BeeQuery.SERVER).getHost().equals(Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
            }

            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {

                return super.shouldInterceptRequest(view, url);

            }

            // Each new page shows the progress dialog; onPageFinished or onReceivedError hides it.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("WebView URL:", url);
                try {
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Adding goods is done natively: loading stops and AddGoodsActivity starts, and
                // its result reloads the page.
                if(url.indexOf("index.php?app=my_goods&act=add") > 0) {
                    webView.stopLoading();
                    Intent intent = new Intent(EcmobileMainActivity.this, AddGoodsActivity.class);
                    startActivityForResult(intent, ADD_GOODS);
                    overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
                }
                else if(url.indexOf("index.php?app=member&act=logout") > 0) {
                    // Clearing isLogin makes the next login page go to the native login screen
                    // again.
                    isLogin = false;
                    ChatApplication.getInstance().logout();
                    share_layout.setVisibility(View.GONE);
                    super.onPageStarted(view, url, favicon);
                }
                else if(url.indexOf("index.php?app=member&act=login") > 0) {
                    // When isLogin is true, a login page loads normally; this is how the form
                    // posted after native login goes through.
                    if (!isLogin) {
                        webView.stopLoading();

                        // The login form is shown natively; the web login is posted from onActivityResult
                        if(!url.equals(EcmobileMainActivity.url)) {
                            // Launched only when the login URL differs from the stored one, so a
                            // repeated start of the same login page does not open a second login
                            // screen.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.putExtra("toMain", false);
                            startActivityForResult(intent, LOGIN);
                        }

                        // Returns here, skipping super and the assignment below; the stored url is
                        // what the check above compares against.
                        EcmobileMainActivity.url = url;
                        return;
                    }
                }
                else {
                    share_layout.setVisibility(View.GONE);
                    super.onPageStarted(view, url, favicon);
                }

                // Every other branch records the page, which loadUrl and the chat interface reuse.
                EcmobileMainActivity.url = url;
            }

            // Reads the cookies for the finished page, hides the progress dialog and shows a share
            // button that matches the page type.
            public void onPageFinished(WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                CookieStr = cookieManager.getCookie(url);
                if (CookieStr != null) {
                    // Cookies are split on ";" and then on "="; for "a=1; ECM_ID=xyz" the value
                    // "xyz" is kept, while a pair with more or fewer than one "=" is skipped.
                    String[] cookies = CookieStr.split(";");
                    for (String cook : cookies) {
                        String[] kv = cook.split("=");
                        if (kv.length == 2) {
                            if ( "ECM_ID".equals(kv[0].trim())) {
                                ecmid = kv[1].trim();
                            }
                        }
                    }
                }
                pd.dismiss();

                // The offset 23 is the length of "index.php?app=goods&id=", so
                // ".../index.php?app=goods&id=42" gives goods_id "42"; URLs that also carry "act="
                // hide the button.
                int index = url.indexOf("index.php?app=goods&id=");
                if(index > 0 && url.indexOf("act=")<0) {
                    goods_id = url.substring(index + 23);
                    share_layout.setVisibility(View.VISIBLE);
                }
                else
                    share_layout.setVisibility(View.GONE);

                // The offset 26 is the length of "index.php?app=postcard&id=", so
                // ".../index.php?app=postcard&id=7" gives store_id "7".
                index = url.indexOf("index.php?app=postcard&id=");
                if(index > 0) {
                    EcmobileMainActivity.this.store_id = url.substring(index + 26);
                    card_share_layout.setVisibility(View.VISIBLE);
                }
                else
                    card_share_layout.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }
            // A load error hides the progress dialog and shows the error text as a toast.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pd.dismiss();
                ToastView toast = new ToastView(getApplicationContext(), description);
                toast.show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // An initial scale of 100 shows the page at 100 percent; wide viewport and overview mode
        // fit the page to the screen width.
        webView.setInitialScale(100);

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSaveFormData(true);

        WebChromeClient webChromeClient= new WebChromeClient()
        {

            public void onReceivedTitle(WebView view, String title)
            {
                // The page title becomes the goods name passed to the send-image screen.
                goods_name = title;
                super.onReceivedTitle(view, title);
            }

            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
            }

            // File input of a web page: let the user pick or take a picture
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The overloads cover the file-input callbacks of different WebView versions and
                // all end in selectImage.
                mUploadMessage = uploadMsg;
                selectImage();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                mUploadMessage = uploadMsg;
                selectImage();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                selectImage();

            }


        };

        webView.setWebChromeClient(webChromeClient);

        // Exposes ChatJSInterface to page scripts under the name "chat", so a page can call
        // chat.open(username).
        webView.addJavascriptInterface(new ChatJSInterface(), "chat");

        // The service is addressed by action with the package set; onKeyDown stops it with the
        // same intent on exit.
        Intent intent = new Intent();
        intent.setAction("com.BeeFramework.NetworkStateService");
        intent.setPackage(getPackageName());
        startService(intent);

        // The start page loads first, so that a push's page, loaded next, stays
        webView.loadUrl(url);

        // Called after the start page load, so a pending push's page is loaded second.
        registerMessageReceiver();

        // A push extra given at launch is handled like a push click.
        if(getIntent().getStringExtra(CUSTOM_CONTENT) != null)
            pushIntent(getIntent().getStringExtra(CUSTOM_CONTENT));

        // The app logo is the fallback thumbnail until a share replaces it.
        shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.ecmobile_logo);
    }

    /**
     * Bridge for page scripts; open starts a chat with the given user.
     */
    public class ChatJSInterface {
        @JavascriptInterface
        public void open(String username) {
            // Without stored chat credentials the chat login screen opens first, with the user,
            // current page and chat type passed on; otherwise the chat opens directly with the
            // same extras.
            chatusername = username;

            if(ChatApplication.getInstance().getUserName() == null || ChatApplication.getInstance().getPassword() == null) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("toMain", false);
                intent.putExtra("userId", chatusername);
                intent.putExtra("msg", EcmobileMainActivity.url);
                intent.putExtra("chatType", 1);
                startActivityForResult(intent, LOGIN);
            }
            else {
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("userId", chatusername);
                intent.putExtra("msg", EcmobileMainActivity.url);
                intent.putExtra("chatType", 1);
                startActivity(intent);
            }

        }

    }

    /**
     * Reloads the stored page in the shared WebView.
     */
    public static void reg() {
        webView.loadUrl(url);
    }

    /**
     * Sends the current page to Weixin as a web page link, titled with the page title, in the
     * scene chosen by the dialog that called it.
     */
    private void share()
    {
            String url = webView.getUrl();
            String    title = webView.getTitle();
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = title;
            if (shareImage!=null)
            {
                // The thumbnail is shareImage scaled to 150 by 150 pixels and converted by
                // WeixinUtil; with no shareImage the message goes without one.
                msg.thumbData = WeixinUtil.bmpToByteArray(Bitmap.createScaledBitmap(shareImage, 150, 150, true), 40, true);
                System.out.println(msg.thumbData.length);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "img" plus the current time in milliseconds.
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            // Sends only when Weixin is set up and installed; otherwise a toast says it is
            // missing.
            if(weixinAPI != null && weixinAPI.isWXAppInstalled()){
                boolean ischecked  = weixinAPI.sendReq(req);
                System.out.println(ischecked);
            }
            else {
                Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_LONG).show();
            }
            // Hides the progress dialog shown by the button that started the share.
            if( pd.isShowing())
                pd.dismiss();
    }

    /**
     * Appends the current millisecond time to the type, for example "img" at 1000 ms gives
     * "img1000"; a null type gives just the time.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Lets the user answer the page's file input with a camera shot or a gallery image; the choice
     * sets up imageUri or starts a picker, and onActivityResult delivers the result.
     */
    protected final void selectImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final String[] items = {"照相机","相册"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @SuppressLint("SdCardPath")
            public void onClick(DialogInterface dialog, int item) {
                Toast.makeText(getApplicationContext(), items[item],Toast.LENGTH_SHORT).show();
                switch (item)
                {
                    case 0:

                        // The camera writes into a new file under the external storage directory,
                        // named by the current time in milliseconds.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File vFile = new File(Environment.getExternalStorageDirectory()
                                + "/fangwangtong/Images/"
                                + String.valueOf(System.currentTimeMillis())
                                + ".jpg");

                        // A new path gets its folders created; an existing file with that name is
                        // deleted so the camera writes a fresh one.
                        if (!vFile.exists()) {
                            File vDirPath = vFile.getParentFile();
                            vDirPath.mkdirs();
                        } else {
                            if (vFile.exists()) {
                                vFile.delete();
                            }
                        }

                        // Stored so the REQ_CAMERA result can hand this file to the page.
                        imageUri = Uri.fromFile(vFile);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, REQ_CAMERA);

                        break;
                    case 1:
                        // Opens a chooser over the gallery's images; the picked URI comes back in
                        // the result intent's data.
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(Intent.createChooser(intent1, "选择图片"), REQ_PICK);

                        break;
                }
            }
        });

        // The cancel button cancels the dialog, which runs the cancel listener below.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        // A cancelled choice answers the page's file input with no file
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Answers with null so the page's file input is not left waiting.
            public void onCancel(DialogInterface dialog) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        });

        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Dispatches on the request code: add goods, camera, gallery or login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("回调", "回调的");

        switch (requestCode)
        {
            // Reloads the page after adding goods so the new item shows.
            case ADD_GOODS:
                if(webView != null) {
                    webView.reload();
                }
                break;
            // The photo URI goes to the page only when the camera returned OK; any other result
            // sends null.
            case REQ_CAMERA:
                mUploadMessage.onReceiveValue(resultCode == RESULT_OK ? imageUri : null);
                mUploadMessage = null;
                break;
            // Sends the picked image's URI, or null when nothing was picked, and then clears the
            // pending request.
            case REQ_PICK:
                if (null != mUploadMessage) {
                    Uri result = null ;
                    if ( intent != null && resultCode == RESULT_OK )
                        result = intent.getData();

                    // When the result is OK but has no intent, the file named by imageUri is
                    // tried, and if it exists it is passed on and announced to the media scanner.
                    if(result == null && intent == null && resultCode == RESULT_OK)
                    {
                        File cameraFile = new File( imageUri.toString() );
                        if ( cameraFile.exists())
                        {
                            result = Uri.fromFile(cameraFile);
                            Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,result);
                            sendBroadcast(updateIntent);
                        }
                    }

                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }

                break;
            // A successful native login posts the same credentials to the site's login page, so
            // the web session is logged in too.
            case LOGIN:
                if (resultCode == RESULT_OK) {
                    String username = intent.getStringExtra("username");
                    String password = intent.getStringExtra("password");
                    String postData;
                    try {
                        // Both values are URL-encoded in UTF-8, for example "a b" becomes "a+b";
                        // String.valueOf turns a missing value into "null".
                        postData = "user_name=" + URLEncoder.encode(String.valueOf(username), "UTF-8")
                                + "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        postData = "user_name=" + username + "&password=" + password;
                    }
                    // Set before posting so onPageStarted lets the login page load instead of
                    // opening the native screen again.
                    isLogin = true;
                    webView.postUrl(BeeQuery.SERVER + "index.php?app=member&act=login", EncodingUtils.getAsciiBytes(postData));
                } else {
                    // Cancelled: back on the page still shown, so that the login link opens the login screen again
                    EcmobileMainActivity.url = webView.getUrl();
                }

                break;
        }

    }

    /**
     * The page to load on start and the last page recorded by onPageStarted.
     */
    public static String url = BeeQuery.SERVER;
    public static Boolean isLogin = false;
    public static String ecmid;
    private String CookieStr;

    /**
     * Loads at once when the WebView exists; otherwise the URL is stored for onCreate to load.
     */
    public void loadUrl(String url)
    {
        if(webView != null)
            webView.loadUrl(url);
        else
            EcmobileMainActivity.url = url;
    }

    /**
     * Registers the push broadcast receiver once, then handles the newest unread stored push
     * message.
     */
    public void registerMessageReceiver() {
        if (mMessageReceiver == null) {
            mMessageReceiver = new MessageReceiver();
            registerReceiver(mMessageReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
        }

        // Handle the newest unread push message, if any
        List<PushMESSAGE> arrays = PushMESSAGE.loadBy(PushMESSAGE.class, "unread", "0", "created_at desc");
        // Only the newest message is handled; it is marked read and saved first so later calls
        // from onResume skip it.
        if(arrays != null && arrays.size() > 0) {
            PushMESSAGE msg = arrays.get(0);
            msg.unread = 1;
            msg.save();

            // Messages whose id starts with "jpush" also have their system notification removed.
            if(msg.notifactionId.startsWith("jpush"))
                JPushInterface.clearNotificationById(this, msg.nid);

            pushIntent(msg.custom_data);
        }
    }

    /**
     * Logs each push message received in the foreground, with its extras when present.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                if (!Utils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                setCustomMsg(showMsg.toString());
            }
        }
    }

    /**
     * The message is only written to the log.
     */
    private void setCustomMsg(String msg) {
        Log.i("JPush", msg);
    }

    /**
     * Keeps the new intent as the current one so later getIntent calls see it, then handles it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only the push-click action does anything; it passes the push content to pushIntent.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_RESPONSE.equals(action)) {

        } else if (ACTION_LOGIN.equals(action)) {

        } else if (ACTION_MESSAGE.equals(action)) {

        } else if (ACTION_PUSHCLICK.equals(action)) {
            String message = intent.getStringExtra(CUSTOM_CONTENT);
            pushIntent(message);
        }

    }

    // Push payload: "a" is the action ("s" = search with keyword "k", "w" = open url "u")
    public void pushIntent(String message)
    {
        // Invalid JSON is ignored, and a null message does nothing.
        try {
            if(message!=null) {
                JSONObject jsonObject = new JSONObject(message);
                // optString gives "" when the key is absent, so a payload without "a" matches
                // neither branch.
                String actionString = jsonObject.optString("a");
                if(actionString.compareTo("s") == 0) {
                    String parameter = jsonObject.optString("k");
                    if(parameter!=null && parameter.length() > 0) {
                        try {
                            // If decoding fails the raw value is used.
                            parameter = URLDecoder.decode(parameter, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Opens the product list with a filter whose keywords are the search text,
                        // sent as JSON.
                        Intent it = new Intent(this, B1_ProductListActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FILTER filter = new FILTER();
                        filter.keywords = parameter;
                        try {
                            it.putExtra("filter", filter.toJson().toString());
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        startActivity(it);
                    }
                }
                else if(actionString.compareTo("w") == 0) {
                    String parameter = jsonObject.optString("u");
                    if(parameter!=null && parameter.length() > 0) {
                        try {
                            parameter = URLDecoder.decode(parameter, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Loads the decoded URL, or stores it if the WebView does not exist yet.
                        loadUrl(parameter);
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the push key each time the activity starts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        API_KEY = EcmobileManager.getPushKey(this);
    }

    public static String API_KEY;

    /**
     * Reports the page to Umeng only when a key is set, resumes JPush and checks for unread push
     * messages again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(EcmobileManager.getUmengKey(this) != null)
            MobclickAgent.onResume(this, EcmobileManager.getUmengKey(this), "");
        JPushInterface.onResume(this);
        isForeground = true;
        registerMessageReceiver();
    }

    /**
     * The first back press shows a toast and arms exit; a second one before the handler clears
     * isExit stops the network service and closes the activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 3 seconds exits
            if (!isExit) {
                isExit = true;
                String exit = this.getBaseContext().getResources()
                        .getString(R.string.again_exit);
                ToastView toast = new ToastView(getApplicationContext(), exit);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // After 3000 ms the handler resets isExit, so a later back press only warns again.
                handler.sendEmptyMessageDelayed(0, 3 * 1000);
                if (BeeQuery.environment() == BeeQuery.ENVIRONMENT_DEVELOPMENT) {
                    BeeFrameworkApp.getInstance().showBug(this);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("com.BeeFramework.NetworkStateService");
                intent.setPackage(getPackageName());
                stopService(intent);
                finish();
                ToastView.cancel();
                return false;
            }
        }
        // The back key is always consumed here and never navigates back in the WebView; other keys
        // go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * True between the first back press and the handler's reset.
     */
    private boolean isExit = false;

    /**
     * Any message it receives clears the exit flag.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Mirrors onResume: ends the Umeng page record, pauses JPush and clears isForeground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(EcmobileManager.getUmengKey(this) != null)
            MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        isForeground = false;
    }

    /**
     * Request code for the native login screen, shared by the web login page and the chat bridge.
     */
    public static final int LOGIN = 100;

    /**
     * Handles the goods image reply: it collects the images and opens a dialog to share to the
     * timeline or a friend, or to send pictures.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

        // Only goods image replies are handled; other URLs are ignored.
        if(url.indexOf(ProtocolConst.GOODS_IMAGE)>0 ) {
            // The list is cleared first, so a failed or empty reply leaves no images from an
            // earlier goods item.
            images.clear();
            if (jo != null)
            {
                // Each entry of the "data" array is parsed into a GoodsImage; entries that fail to
                // parse are skipped.
                JSONArray ja = jo.optJSONArray("data");
                if (ja != null && ja.length() > 0)
                {
                    for(int i = 0; i < ja.length(); ++i) {
                        JSONObject userJson = ja.getJSONObject(i);
                        GoodsImage image = new GoodsImage();
                        try {
                            image.fromJson(userJson);
                            images.add(image);
                        } catch (Exception e) {

                        }
                    }
                }
            }

            // Resets the thumbnail to the logo, so a failed download shares the logo.
            shareImage = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ecmobile_logo);
            new AlertDialog.Builder(this).setTitle("分享").setMessage("分享到")
                    .setNeutralButton("朋友圈",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            scene = SendMessageToWX.Req.WXSceneTimeline;
                            pd.show();
                            // With images the first thumbnail is downloaded before sharing;
                            // without any the link is shared at once with the logo.
                            if(images.size() > 0)
                                getBitMap(images.get(0).thumbnail);
                            else
                                share();
                        }

                    }).setNegativeButton("微信好友",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    pd.show();
                    scene = SendMessageToWX.Req.WXSceneSession;
                    if(images.size() > 0)
                        getBitMap(images.get(0).thumbnail);
                    else
                    share();
                }

            }).setPositiveButton("发送图片",new DialogInterface.OnClickListener() {
                // Sending pictures needs at least one image and an installed Weixin; it opens the
                // picture share screen with the goods id and page title.
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if(images.size() > 0) {
                        if(weixinAPI != null && weixinAPI.isWXAppInstalled()) {
                            Intent intent = new Intent(getApplicationContext(), WeixinShareImgActivity.class);
                            intent.putExtra("goods_id", goods_id);
                            intent.putExtra("goods_name", goods_name);
                            startActivity(intent);
                        }
                        else
                            Toast.makeText(EcmobileMainActivity.this, "未安装微信客户端", Toast.LENGTH_LONG).show();
                    }
                    else {
                        ToastView toast = new ToastView(getApplicationContext(), "商品未上传图片或者获取图片地址失败");
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

            }).show();
        }
    }

    /**
     * Thumbnail for the next share, replaced by a successful download and reset to a default by
     * each share button.
     */
    Bitmap shareImage;

    private ChatModel chatModel;

    String chatusername;

    /**
     * Goods images from the last reply; the share buttons use the first one's thumbnail.
     */
    private ArrayList<GoodsImage> images = new ArrayList<GoodsImage>();
    /**
     * Weixin target scene, set by the dialog button before share reads it.
     */
    int scene;

    // Downloads the thumbnail in the background, then shares with it
    public void getBitMap(final String fileName) {
        // The image is decoded on a background thread; onPostExecute runs on the main thread and
        // always calls share, keeping the previous shareImage when the download or decode fails.
        new AsyncTask<String, Integer, Bitmap>() {
            protected Bitmap doInBackground(String... params) {
                Bitmap resultBitmap = null;
                InputStream is = null;
                try {
                    // Uses the captured fileName; execute passes no parameters.
                    URL url = new URL(fileName);
                    URLConnection conn = url.openConnection();
                    is = conn.getInputStream();
                    is.available();
                    FlushedInputStream fis = new FlushedInputStream(is);
                    resultBitmap = BitmapFactory.decodeStream(fis);
                } catch (Exception e) {
                } finally {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }

                return resultBitmap;
            }

            protected void onPreExecute() {
                super.onPreExecute();

            }

            // A null result leaves the fallback thumbnail in place, so the share still goes out.
            protected void onPostExecute(Bitmap result) {
                if(result != null)
                    shareImage = result;
                share();
                super.onPostExecute(result);
            }
        }.execute();
    }


}
