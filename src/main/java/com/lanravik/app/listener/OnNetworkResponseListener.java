/*
 * Callback that receives either a request's raw reply text or its Volley error.
 */
package com.lanravik.app.listener;

import com.android.volley.VolleyError;

public interface OnNetworkResponseListener {
    void onResponseLoaded(String result);
    void onResponseFailed(VolleyError volleyError);
}
