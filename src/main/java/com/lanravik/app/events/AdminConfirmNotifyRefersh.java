/*
 * Empty marker type; the class alone carries the event's meaning.
 */
package com.lanravik.app.events;

public class AdminConfirmNotifyRefersh {
}
