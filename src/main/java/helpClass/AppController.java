package helpClass;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The Application (named in the manifest). It owns the app's one Volley queue.
 *
 * <p>Server setting: when the Java system property {@code helpdesk.server} is set (for example
 * {@code http://127.0.0.1:8085}), every request sent through the queue has the scheme, host and
 * port of its URL replaced by that value; path and query are kept. Unset or empty, URLs go out as
 * written. {@link #rewrite(String)} applies the same rule for code that opens its own connection.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /** Name of the system property that points every request at another server. */
    public static final String SERVER_PROPERTY = "helpdesk.server";

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(originalUrl);
                }
            });
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Applies the {@code helpdesk.server} setting to one URL: with the property set, the URL's
     * "scheme://host[:port]" is replaced by the property's value (a trailing "/" on it is
     * ignored) and the rest (path, query, fragment) is kept, e.g.
     * "https://www.helpdesk.example/HelpDesk.WebServices/CheckVersion.php?a=1" becomes
     * "http://127.0.0.1:8085/HelpDesk.WebServices/CheckVersion.php?a=1". With the property unset
     * or empty, or for a URL without "://", the URL is returned unchanged.
     */
    public static String rewrite(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null) {
            return url;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        if (server.length() == 0) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int authorityStart = schemeEnd + 3;
        int rest = url.length();
        for (int i = authorityStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                rest = i;
                break;
            }
        }
        return server + url.substring(rest);
    }
}
