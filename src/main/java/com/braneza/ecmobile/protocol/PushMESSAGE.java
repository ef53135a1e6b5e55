package com.braneza.ecmobile.protocol;

import com.external.activeandroid.Model;
import com.external.activeandroid.annotation.Column;
import com.external.activeandroid.annotation.Table;

// A received push notification; unread is 0 until the app has handled it
@Table(name = "PushMESSAGE")
public class PushMESSAGE extends Model {

    @Column(name = "notifactionId")
    public String notifactionId;

    @Column(name = "nid")
    public int nid;

    @Column(name = "unread")
    public int unread;

    @Column(name = "custom_data")
    public String custom_data;

    @Column(name = "created_at")
    public long created_at;
}
