/*
 * Holds one notification's id, type, timestamp and text. time_ago is worked out from the timestamp
 * once, in the constructor, so it does not change as time passes unless a new object is built.
 */
package com.braveto.lifestyleindex.model;

import com.braveto.lifestyleindex.utils.AppUtil;

public class LifeStyleNotificationModel {
    public long id;
    public String content;
    public String time_ago;
    public static final int TYPE_ = 1;
    public static final int TYPE_REGULAR = 1;
    public int type;
    public long timestamp;

    public LifeStyleNotificationModel(long id, int type, long timestamp, String content) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.time_ago = AppUtil.getTimeAgo(timestamp);
        this.content = content;
    }
}
