/*
 * A Volley request that delivers the raw NetworkResponse, both body and headers, to its listener.
 * It gives the response a fixed cache lifetime whatever the server's caching headers say. Errors
 * go unchanged to the stored error listener.
 */
package vod;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class VolleyCacheRequest extends Request<NetworkResponse>
{
    private final Response.Listener<NetworkResponse> mListener;
    private final Response.ErrorListener mErrorListener;

    public VolleyCacheRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        this.mListener = listener;
        this.mErrorListener = errorListener;

    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response)
    {
        // Any server cache headers are parsed first. If they yield no entry, for example because
        // caching is disallowed, a new entry is created so the response is cached anyway.
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        if(cacheEntry == null)
        {
            cacheEntry = new Cache.Entry();
        }

        // refresh after 3 minutes, expire after 24 hours
        final long cacheHitTime = System.currentTimeMillis();
        // When the soft TTL passes, Volley serves the cached copy and also refreshes it from the
        // network. When the full TTL passes, it fetches from the network first. For example, at 5
        // minutes the cached copy is shown and then refreshed.
        final long softExpire = 180000L + cacheHitTime;
        final long ttl = cacheHitTime + 86400000L;

        cacheEntry.data = response.data;
        cacheEntry.softTtl = softExpire;
        cacheEntry.ttl = ttl;
        String headerValue;
        // The server's Date header, when present, is recorded as serverDate.
        headerValue = response.headers.get("Date");
        if(headerValue != null)
        {
            cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        cacheEntry.responseHeaders = response.headers;

        // The response itself is passed on unparsed, together with the cache entry Volley will
        // store.
        return Response.success(response, cacheEntry);
    }

    @Override
    protected void deliverResponse(NetworkResponse response)
    {
        mListener.onResponse(response);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError)
    {
        return super.parseNetworkError(volleyError);
    }

    @Override
    public void deliverError(VolleyError error)
    {
        mErrorListener.onErrorResponse(error);
    }
}
