/*
 * Fetches a URL through Volley without parsing the body itself. It hands the listener an
 * XmlPullParser set on the UTF-8 response bytes, and the listener drives the whole parse.
 */
package app.transit.api;

import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;

/** A Volley request for an XML feed; the listener walks the answer with a pull parser. */
public class XmlRequest<T> extends Request<XmlPullParser> {
    private final Response.Listener<XmlPullParser> listener;

    public XmlRequest(int method, String url, Response.Listener<XmlPullParser> listener, Response.ErrorListener errorListener) {
        // TransitApi puts query values into the URL as they are; spaces are the one character they hold
        // that an HTTP request line can't carry.
        super(method, url.replace(" ", "%20"), errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // setInput only attaches the stream. Malformed XML shows up later, as the listener
            // calls next(), so those errors reach the listener and not the ParseError path below.
            parser.setInput(new ByteArrayInputStream(response.data), "UTF-8");
            // The parser reads response.data from memory, so it stays usable after the network
            // call has ended.
            return Response.success(parser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (XmlPullParserException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        listener.onResponse(response);
    }
}
