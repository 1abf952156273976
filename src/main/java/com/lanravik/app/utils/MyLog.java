/*
 * Logging facade whose v, d, i and e methods all have empty bodies, so every message is dropped.
 */
package com.lanravik.app.utils;

public class MyLog {

    public static void v(String tag,String msg){
    }

    public static void d(String tag,String msg){
    }

    public static void i(String tag,String msg){
    }

    public static void e(String tag,String msg){
    }

}
