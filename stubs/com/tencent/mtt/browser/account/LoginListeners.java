/*
 * Stand-in for the browser host's sign-in listeners.
 */
package com.tencent.mtt.browser.account;

public class LoginListeners {
    public interface InitListener {
        void onInitSuccess();

        void onInitFailed();
    }

    public interface ErrorListener {
        void onError();
    }
}
