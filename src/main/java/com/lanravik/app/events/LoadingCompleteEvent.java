/*
 * Event that carries a loading flag; the no-argument constructor leaves it false.
 */
package com.lanravik.app.events;

public class LoadingCompleteEvent {
    public boolean isLoading;

    public LoadingCompleteEvent() {
    }

    public LoadingCompleteEvent(boolean isLoading) {
        this.isLoading = isLoading;
    }
}
