/*
 * One menu entry made of a display name, a url and an icon code.
 */
package com.lanravik.app.model;

public class MenuData {
    public String name;
    public String url;
    public String icon_code;
}
