/*
 * Callback that reports a tap or long press on a list position.
 */
package com.lanravik.app.listener;

public interface OnNotificationClick {
    void onClick(int position);
    void onLongClick(int position);
}
