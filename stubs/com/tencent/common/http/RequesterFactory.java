/*
 * Stand-in for the browser host's requester factory: every type gives a new HttpURLConnection requester.
 */
package com.tencent.common.http;

public class RequesterFactory {
    public static Requester getRequester(int type) {
        return new Requester();
    }
}
