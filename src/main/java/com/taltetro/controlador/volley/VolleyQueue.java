package com.taltetro.controlador.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyQueue {

    /**
     * There is one process-wide instance. The application context of the first call's context is
     * kept, and contexts passed later are ignored.
     */
    private static VolleyQueue instance;
    private static Context appContext;
    private RequestQueue requestQueue;

    private VolleyQueue(Context context) {
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    public static synchronized VolleyQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueue(context);
        }
        return instance;
    }

    public <T> void add(Request<T> req) {
        getRequestQueue().add(req);
    }


    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built lazily, and from the application context rather than the passed one.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }
}
