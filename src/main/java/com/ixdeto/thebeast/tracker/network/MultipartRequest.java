/*
 * Builds a Volley request whose body is multipart/form-data: Volley calls getHeaders,
 * getBodyContentType and getBody to send it, then parseNetworkResponse to turn the answer into a
 * T, and deliverResponse to hand that T to the listener. Each instance draws its own random
 * boundary, and both the content type and every part delimiter in the body use it, so the two
 * always agree. The params map is kept by reference, so changes made to it before the body is
 * written show up in the request.
 */
package com.ixdeto.thebeast.tracker.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A Volley request that posts its parameters as multipart/form-data fields, one part per map
 * entry (an IdentityHashMap may carry one name several times), and parses the answer as a
 * String or, for another class, as JSON of that class.
 */
public class MultipartRequest<T> extends Request<T> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final Map<String, String> mParams;
    private final Response.Listener<T> mListener;
    /**
     * Hyphens are stripped from the UUID, so the boundary is "----BeastTracker" followed by 32 hex
     * characters.
     */
    private final String mBoundary = "----BeastTracker" + UUID.randomUUID().toString().replace("-", "");

    public MultipartRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                            Map<String, String> params, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClazz = clazz;
        // Copied: the tracker keeps changing its header map for later requests.
        mHeaders = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
        mParams = params;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * For params {a=1} and boundary B, the body is "--B", the Content-Disposition line for name
     * "a", the Content-Type line, an empty line, "1", then the closing "--B--", each ended by
     * CRLF; null params give only the closing line.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (mParams != null) {
                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    StringBuilder part = new StringBuilder();
                    part.append(TWO_HYPHENS).append(mBoundary).append(LINE_END);
                    part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    part.append("Content-Type: text/plain; charset=").append(getParamsEncoding()).append(LINE_END);
                    part.append(LINE_END);
                    bos.write(part.toString().getBytes(getParamsEncoding()));
                    // A null value still yields a part, with an empty body, rather than being
                    // dropped.
                    if (entry.getValue() != null) {
                        bos.write(entry.getValue().getBytes(getParamsEncoding()));
                    }
                    bos.write(LINE_END.getBytes(getParamsEncoding()));
                }
            }
            bos.write((TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END).getBytes(getParamsEncoding()));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so the IOException, such as an unsupported
            // encoding name from getParamsEncoding, is wrapped in it.
            throw new AuthFailureError("Could not write multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header of the answer and falls back to UTF-8
            // when the header names none.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A String target gets the raw text with no JSON parsing; any other class goes through
            // Gson, and malformed JSON becomes a ParseError below.
            T result = mClazz == String.class ? (T) text : new Gson().fromJson(text, mClazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With no listener the parsed result is simply dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
