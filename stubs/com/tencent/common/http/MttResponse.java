/*
 * Stand-in for the browser host's HTTP response: status, body stream and the bytes it carried.
 */
package com.tencent.common.http;

public class MttResponse {
    private final int statusCode;
    private final MttInputStream inputStream;
    private long flow;

    MttResponse(int statusCode, MttInputStream inputStream) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The body of a 200 response, else null. */
    public MttInputStream getInputStream() {
        return inputStream;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }

    public long getFlow() {
        return flow;
    }
}
