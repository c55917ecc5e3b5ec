/* Stand-in for xUtils 2 (com.lidroid.xutils) RequestParams: headers and a request body, either UTF-8 form
   parameters (encoded by Apache HttpClient) or a body entity sent in their place. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestParams {
    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setHeader(String name, String value) {
        for (Iterator<String[]> it = headers.iterator(); it.hasNext(); ) {
            if (it.next()[0].equalsIgnoreCase(name)) it.remove();
        }
        addHeader(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The entity is sent instead of the form parameters, those added before and after. */
    public void setBodyEntity(HttpEntity entity) {
        bodyEntity = entity;
        bodyParams.clear();
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    /** The body to send, or null when there is none. */
    public HttpEntity getEntity() throws UnsupportedEncodingException {
        if (bodyEntity != null || bodyParams.isEmpty()) return bodyEntity;
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (String[] p : bodyParams) pairs.add(new BasicNameValuePair(p[0], p[1]));
        return new UrlEncodedFormEntity(pairs, "UTF-8");
    }
}
