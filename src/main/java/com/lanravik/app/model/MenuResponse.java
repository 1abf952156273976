/*
 * Wraps a list of menu entries that starts empty rather than null.
 */
package com.lanravik.app.model;

import java.util.ArrayList;

public class MenuResponse {
    public ArrayList<MenuData> data = new ArrayList<>();
}
