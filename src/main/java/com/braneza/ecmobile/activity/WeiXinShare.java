/*
 * Builds image-share intents aimed explicitly at the ShareToTimeLineUI activity in the
 * com.tencent.mm package and launches them from the given Activity. Both public methods route
 * through startWeiXinIntent. It shows a centered hint toast first and then starts the activity. If
 * that activity is not installed, the ActivityNotFoundException is caught and nothing is shared.
 */
package com.braneza.ecmobile.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;

import com.braneza.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;

public class WeiXinShare {
    private Activity mActivity;
    public WeiXinShare(Activity activity) {
        this.mActivity = activity;
    }

    private void startWeiXinIntent(Intent intent){
        try {

            // The toast is shown before the launch, so it appears even when the launch then fails.
            ToastView  toast = new ToastView(mActivity,"请在“这一刻想法”长按粘贴商品名称");
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            mActivity.startActivity(intent);
        } catch(ActivityNotFoundException ex) {
        }
    }

    public void shareMultiplePictureToTimeLine(File[] files,String weChatDescription) {
        Intent intent = new Intent();
        // An explicit component skips the system chooser and targets one activity only.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "我是文字");

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        // Null entries are skipped. For example, a nine-slot array with only slots 1 and 3 filled
        // yields two URIs.
        for (int i = 0; i < files.length; i++) {
            if(files[i]!=null)
                imageUris.add(Uri.fromFile(files[i])); // 这里需要将图片都下载到本地
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startWeiXinIntent(intent);

    }

    // 单个文件分享
    public void shareToTimeLine(File file) {

        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "我是文字");

        // The image is passed as a file URI, so the file must already exist locally.
        Uri u = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, u);
        startWeiXinIntent(intent);
    }

}
