/*
 * Stand-in for the browser host's HTTP request description, sent by a Requester.
 */
package com.tencent.mtt.base.request;

import java.util.ArrayList;
import java.util.List;

public class MttHttpRequest {
    /** Set by the requester: 0 when the request reached the server, -1 when it did not. */
    public int mNetworkStatus;

    private String url;
    private byte method;
    private byte[] postData;
    private final List<String[]> headers = new ArrayList<String[]>();

    /** SSLv3 is never enabled by the JDK's TLS, so there is nothing to turn off. */
    public void setIsDisableSSLV3(boolean disable) {
    }

    /** The JDK picks the TLS version. */
    public void setHttpsVerStrategy(int strategy) {
    }

    /** Certificates are always verified (type 2); type 1 (trust all) is not offered here. */
    public void setTrustCertificatesType(int type) {
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void replaceHeader(String name, String value) {
        for (int i = headers.size() - 1; i >= 0; i--) {
            if (headers.get(i)[0].equalsIgnoreCase(name))
                headers.remove(i);
        }
        addHeader(name, value);
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    /** 0 GET, 1 POST. */
    public void setMethod(byte method) {
        this.method = method;
    }

    public byte getMethod() {
        return method;
    }

    public void setPostData(byte[] data) {
        postData = data;
    }

    public byte[] getPostData() {
        return postData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
