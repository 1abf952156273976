/*
 * Copies an alert, including its uid and read state, and adds a showDate flag.
 */
package com.lanravik.app.alerts;

public class MyImplAlert extends MyAlert {
    public final boolean showDate;

    public MyImplAlert(MyAlert alert, boolean showDate) {
        super(alert.message,alert.date,alert.timestamp,alert.agent_id);
        uid = alert.uid;
        // Restores read after super, because the four-argument constructor resets it to 0.
        read = alert.read;
        this.showDate = showDate;
    }
}
