/*
 * Stand-in for the browser SDK's ValueCallback: a value handed back to the caller.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
