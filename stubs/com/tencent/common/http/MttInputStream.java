/*
 * Stand-in for the browser host's response stream wrapper.
 */
package com.tencent.common.http;

import java.io.InputStream;

public class MttInputStream {
    private final InputStream impl;

    public MttInputStream(InputStream impl) {
        this.impl = impl;
    }

    public InputStream getImpl() {
        return impl;
    }
}
