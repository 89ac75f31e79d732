/*
 * Stand-in for the Tencent XG push SDK's local message (not here): when ("yyyyMMdd", hour,
 * minute), title, text and notification id.
 */
package com.tencent.android.tpush;

public class XGLocalMessage {
    private int type;
    private String date, hour, min, title, content;
    private int notificationId;

    public void setType(int type) { this.type = type; }
    public void setDate(String date) { this.date = date; }
    public void setHour(String hour) { this.hour = hour; }
    public void setMin(String min) { this.min = min; }
    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setNotificationId(int notificationId) { this.notificationId = notificationId; }

    public String getDate() { return date; }
    public String getHour() { return hour; }
    public String getMin() { return min; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public int getNotificationId() { return notificationId; }
}
