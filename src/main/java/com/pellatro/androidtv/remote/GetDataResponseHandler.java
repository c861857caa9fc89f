/*
 * Passes Volley results and errors to the static handlers of GetDataRequest, together with the
 * request this handler was built with.
 */
package com.pellatro.androidtv.remote;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class GetDataResponseHandler implements Response.Listener, Response.ErrorListener{
    public final GetDataRequest request;

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        GetDataRequest.handleError(request, volleyError);
    }

    @Override
    public final void onResponse(Object response) {
        // The cast throws ClassCastException if the response is not a JSONObject.
        GetDataRequest.handleResponse(request, (JSONObject) response);
    }

    public GetDataResponseHandler(GetDataRequest request) {
        this.request = request;
    }
}
