/*
 * Posts a JSON body through one shared Volley queue. A GetDataResponseHandler built around this
 * request is given to Volley as both the success and the error listener. The static handleResponse
 * and handleError pass either outcome on to the request's listener, together with its code.
 */
package com.pellatro.androidtv.remote;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * One JSON POST to the app's own server. The listener gets the answer with this request's code,
 * or null with the code when the request fails.
 */
public class GetDataRequest {
    /**
     * Created once for the whole process from the application context, so the queue holds no
     * Activity.
     */
    private static RequestQueue requestQueue;
    private final Context context;
    private final int code;
    private OnGetResponseListener listener;

    public GetDataRequest(Context context, int code) {
        this.context = context;
        this.code = code;
    }

    public void setOnGetResponseListener(OnGetResponseListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void getResponse(JSONObject params, String url) {
        GetDataResponseHandler handler = new GetDataResponseHandler(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, handler, handler);
        getRequestQueue(context).add(request);
    }

    public static void handleResponse(GetDataRequest request, JSONObject response) {
        if (request.listener != null) {
            request.listener.OnGetResponseResult(response, request.code);
        }
    }

    /**
     * The VolleyError is dropped, so a null object is the listener's only sign of failure,
     * whatever the cause.
     */
    public static void handleError(GetDataRequest request, VolleyError error) {
        if (request.listener != null) {
            request.listener.OnGetResponseResult(null, request.code);
        }
    }

    /**
     * synchronized so two first requests on different threads can't build two queues.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public interface OnGetResponseListener {
        void OnGetResponseResult(JSONObject jsonObject, int code);
    }
}
