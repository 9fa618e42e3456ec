/*
 * Stand-in for the browser host's HTTP requester: sends an MttHttpRequest with java.net.HttpURLConnection.
 */
package com.tencent.common.http;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.request.MttHttpRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class Requester {
    private int connectTimeout;
    private int readTimeout;

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    /** No cookie store is installed in this process, so cookies are never sent. */
    public void setCookieEnable(boolean enable) {
    }

    public MttResponse execute(MttHttpRequest request) throws Exception {
        request.mNetworkStatus = -1;
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            for (String[] header : request.getHeaders())
                conn.setRequestProperty(header[0], header[1]);
            if (request.getMethod() == 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] data = request.getPostData() == null ? new byte[0] : request.getPostData();
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = conn.getResponseCode();
            request.mNetworkStatus = 0;
            byte[] body = null;
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    ByteBuffer bb = FileUtils.toByteArray(in);
                    body = new byte[bb.position()];
                    bb.position(0);
                    bb.get(body);
                }
            }
            return new MttResponse(code, body == null ? null : new MttInputStream(new ByteArrayInputStream(body)));
        } finally {
            conn.disconnect();
        }
    }
}
