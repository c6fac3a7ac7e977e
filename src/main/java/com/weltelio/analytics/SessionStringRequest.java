/*
 * Volley string request whose body and session and user ids are set after construction. getBody
 * sends the stored text, and getHeaders adds the ids as a Cookie plus send-time and version
 * headers; retries are turned off in the constructor.
 */
package com.weltelio.analytics;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class SessionStringRequest extends StringRequest {
    final static String TAG="WelteLio-sr";


    private String body;
    private String uid;
    private String sid;

    public SessionStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        // Retry count -1 means Volley never retries a failed request; a request with no answer
        // fails after Volley's default timeout.
        setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, 1.0f));
    }

    /**
     * setBody must be called before the request is queued, since body is dereferenced here; the
     * text is encoded with the platform default charset.
     */
    public byte[] getBody() throws AuthFailureError {
        return body.getBytes();
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        // A null id is concatenated as the text null, e.g. sid=null; uid=abc.
        headers.put("Cookie", "sid=" + this.sid  + "; uid=" + this.uid);
        headers.put("AA-Send-Date", DeviceInfo.getSystemTimeInMilliSecondsString());
        headers.put("AA-Version", "4.0.0");

        return headers;
    }

    public String getSid() {
        return this.sid;
    }

    public String getUid() {
        return this.uid;

        }

    public void setBody(String body) {
        this.body = body;
        }

    public void setSid(String sid) {
        this.sid = sid;
        }

    public void setUid(String uid) {
        this.uid = uid;
        }
}
