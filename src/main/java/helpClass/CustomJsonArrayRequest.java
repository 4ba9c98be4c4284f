package helpClass;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request that sends its params form-encoded (application/x-www-form-urlencoded, UTF-8) and
 * reads the reply body, as UTF-8, as a JSON array. Every call to the web service goes through it.
 */
public class CustomJsonArrayRequest extends Request<JSONArray> {

    /** The service's calls change state (payments, orders), so a slow reply is waited for, not re-sent. */
    private static final int TIMEOUT_MS = 30000;

    private final Response.Listener<JSONArray> listener;
    private final Map<String, String> params;

    public CustomJsonArrayRequest(int method, String url, Map<String, String> params,
                                  Response.Listener<JSONArray> responseListener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = responseListener;
        this.params = params;
        // Volley keys its cache by URL only; replies to POSTs with different params must not mix.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            return Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
