/*
 * Holds one process-wide Volley request queue, built from the application context. getInstance
 * creates the single instance lazily under the class lock. The constructor also installs a new
 * CookieManager as the JVM-wide default cookie handler, so HTTP connections opened through the
 * default handler share one cookie store.
 */
package brirora.drumsolothegame;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;

public final class VolleySingleton {
    private RequestQueue requestQueue;
    @SuppressLint("StaticFieldLeak")
    private static VolleySingleton instance;
    private static Context appContext;

    private VolleySingleton(Context context) {
        appContext = context;
        requestQueue = getRequestQueue();
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Only the first caller's context is used, and only its application context; contexts passed
     * on later calls are ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if(instance == null) {
            instance = new VolleySingleton(context.getApplicationContext());
        }
        return instance;
    }

    public<T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Builds the queue lazily if it is still null; the constructor calls this first so the queue
     * already exists once construction finishes.
     */
    public RequestQueue getRequestQueue() {
        if(requestQueue == null)
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        return requestQueue;
    }
}
