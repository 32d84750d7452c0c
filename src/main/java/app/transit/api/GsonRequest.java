/*
 * Sends a request through Volley and turns the UTF-8 JSON answer into an object of the given Type
 * with Gson, which is then passed to the success listener. The constructor fixes the method, URL,
 * headers, target type and Gson instance. setBody may add an object, and getBody serializes it as
 * UTF-8 JSON when Volley asks for the body, so it belongs before the request is queued. A body
 * that can't be decoded or parsed becomes a ParseError for the error listener.
 */
package app.transit.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/** A Volley request whose JSON answer Gson turns into T; an optional body is sent as JSON. */
public class GsonRequest<T> extends Request<T> {
    private final Type type;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final Gson gson;
    private Object body;

    public GsonRequest(int method, String url, Type type, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // This constructor uses a plain Gson, so adapters such as ApiUrls' Date deserializer apply
        // only when a configured Gson is passed to the other constructor.
        this(method, url, type, headers, listener, errorListener, new Gson());
    }

    public GsonRequest(int method, String url, Type type, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, Gson gson) {
        // TransitApi puts query values into the URL as they are; spaces are the one character they hold
        // that an HTTP request line can't carry.
        super(method, url.replace(" ", "%20"), errorListener);
        this.type = type;
        this.headers = headers;
        this.listener = listener;
        this.gson = gson;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // With no body set, null tells Volley to send no body.
        if (body == null)
            return null;
        try {
            return gson.toJson(body).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, "UTF-8");
            // type can be a full generic Type, such as a list of models, which a Class<T> could
            // not express. An empty answer makes Gson return null, and that null is delivered as a
            // success.
            T result = gson.fromJson(json, type);
            // The response's cache headers decide how Volley caches this parsed result.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
