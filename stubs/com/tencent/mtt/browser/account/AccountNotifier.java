/*
 * Stand-in for the browser host's account notifier: the listener told when account data changes.
 */
package com.tencent.mtt.browser.account;

public class AccountNotifier {
    public interface Listener {
        void onDataChanged(String key, Object value);
    }
}
