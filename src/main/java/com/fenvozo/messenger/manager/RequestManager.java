package com.fenvozo.messenger.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one volley request queue shared by the SDK. The queue is made from the application
 * context, so it outlives the activity that first asked for it.
 */
public class RequestManager {
    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        // The application context is taken so the queue never holds on to the activity or context
        // passed in.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two first calls from different threads cannot build two queues. Only the
     * first call's context is used; later calls ignore theirs.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
