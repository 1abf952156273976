/*
 * Sends JSON-bodied HTTP requests through one shared Volley queue and reports each outcome to an
 * OnNetworkResponseListener. getInstance lazily builds a single process-wide instance, and its
 * constructor creates the queue. makeNetworkRequest builds a StringRequest, attaches the body,
 * headers and retry settings, queues it, and returns it tagged with its url. Replies and errors
 * are logged before the listener is called.
 */
package com.lanravik.app.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanravik.app.listener.OnNetworkResponseListener;
import com.lanravik.app.utils.MyLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestHandler {

    private RequestQueue mRequestQueue;
    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile RequestHandler requestHandlerSingletonInstance = null;

    private RequestHandler(Context context) {
        mRequestQueue = getRequestQueue(context);
    }

    /**
     * Only the first call's context is used, and later calls ignore their argument. Keeping the
     * application context avoids holding on to an Activity for the life of the process.
     */
    public static RequestHandler getInstance(Context context) {
        if (requestHandlerSingletonInstance == null) {

            synchronized (RequestHandler.class) {
                if (requestHandlerSingletonInstance == null)
                    requestHandlerSingletonInstance = new RequestHandler(context.getApplicationContext());
            }
        }
        return requestHandlerSingletonInstance;
    }

    /**
     * The constructor sets mRequestQueue, so later calls return that same queue and ignore the
     * context.
     */
    public RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            MyLog.d("Volley", "Request Queue Hash Code: " + mRequestQueue.hashCode());
        }

        return mRequestQueue;
    }

    public StringRequest makeNetworkRequest(final OnNetworkResponseListener networkResponseListener, String url, int httpMethod, final JSONObject body, final HashMap<String, String> apiHeaders) {
        MyLog.d("API-REQUEST-URL", url);
        StringRequest stringRequest = new StringRequest(httpMethod, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyLog.d("API-REQUEST-RESPONSE", response);
                // A listener that throws on the reply is told the request failed.
                if (networkResponseListener != null)
                    try {
                        networkResponseListener.onResponseLoaded(response);
                    } catch (Exception e) {
                        // Wrapping the exception as a ParseError makes the failure handler treat
                        // it like a malformed reply. If that handler throws too, the exception
                        // propagates.
                        networkResponseListener.onResponseFailed(new ParseError(e));
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = "Something went Wrong.";
                // Both the status and the body are empty strings when no HTTP reply arrived, as
                // with a timeout.
                String errorBody = error.networkResponse != null && error.networkResponse.data != null ? (new String(error.networkResponse.data)) : "";
                String errorStatusCode = error.networkResponse != null ? (error.networkResponse.statusCode + "") : "";
                // This text only goes to the log, and the listener still gets the raw error. A
                // null message keeps the generic text. NoConnectionError is tested before
                // NetworkError because in Volley it is a subclass of NetworkError.
                if (error.getMessage() != null)
                    errorMessage = error instanceof TimeoutError
                            ? "Your internet connection timed out."
                            : error instanceof NoConnectionError
                            ? "Unable to connect to the internet."
                            : error instanceof AuthFailureError
                            ? "Unable to authenticate with host."
                            : error instanceof ServerError
                            ? "Internal server error."
                            : error instanceof NetworkError
                            ? "Network error."
                            : error instanceof ParseError
                            ? "Parsing error."
                            : "Something went Wrong.";
                MyLog.d("API-REQUEST-ERROR", errorMessage + " (" + errorStatusCode + ") " + errorBody);
                if (networkResponseListener != null)
                    networkResponseListener.onResponseFailed(error);
            }
        }) {
            @Override
            public byte[] getBody() {
                // A null body throws at toString. That is caught, and the request then goes out
                // with no body.
                try {
                    MyLog.d("API-REQUEST-BODY", body.toString());
                    return body.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException | NullPointerException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Add the headers
                Map<String, String> headers = apiHeaders != null ? apiHeaders : new HashMap<>();
                headers.put("Content-Type", "application/json");
                MyLog.d("API-REQUEST-HEADERS", headers.toString());
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Caching is off, so every call reaches the server.
        stringRequest.setShouldCache(false);
        // The first timeout is 60 seconds and one retry is allowed. Volley adds the timeout times
        // the multiplier before retrying, so the retry waits 60000 + 60000 × 1 = 120 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1));
        // Tagging by url lets a caller cancel every pending request to that url with
        // cancelAll(url).
        stringRequest.setTag(url);
        mRequestQueue.add(stringRequest);
        MyLog.d("Volley", "String Request Start Hash Code: " + stringRequest.hashCode());
        return stringRequest;
    }
}
