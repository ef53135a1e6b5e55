package com.braneza.ecmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.braneza.ecmobile.activity.EcmobileMainActivity;
import com.braneza.ecmobile.protocol.PushMESSAGE;

// Takes the push service's broadcasts: a received notification is kept unread until the main screen
// handles it, a tapped one opens the main screen with its custom content, a custom message goes to
// the main screen while it is shown
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int nid = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            PushMESSAGE msg = new PushMESSAGE();
            msg.notifactionId = "jpush" + nid;
            msg.nid = nid;
            msg.custom_data = extras;
            msg.created_at = System.currentTimeMillis();
            msg.save();
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            for (PushMESSAGE msg : PushMESSAGE.loadBy(PushMESSAGE.class, "notifactionId", "jpush" + nid, null)) {
                msg.unread = 1;
                msg.save();
            }
            Intent open = new Intent(context, EcmobileMainActivity.class);
            open.setAction(EcmobileMainActivity.ACTION_PUSHCLICK);
            open.putExtra(EcmobileMainActivity.CUSTOM_CONTENT, extras);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && EcmobileMainActivity.isForeground) {
            Intent message = new Intent(EcmobileMainActivity.MESSAGE_RECEIVED_ACTION);
            message.putExtra(EcmobileMainActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            message.putExtra(EcmobileMainActivity.KEY_EXTRAS, extras);
            context.sendBroadcast(message);
        }
    }
}
