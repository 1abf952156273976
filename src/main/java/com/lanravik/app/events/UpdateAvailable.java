/*
 * Event that carries one boolean, update, set when it is constructed.
 */
package com.lanravik.app.events;

public class UpdateAvailable {
    public boolean update;

    public UpdateAvailable(boolean update) {
        this.update = update;
    }
}
