/*
 * Stand-in for the browser host's PluginUtils: the host app's signature from the PackageManager.
 */
package com.tencent.mtt.browser.plugin;

import android.content.pm.Signature;

import com.tencent.common.utils.SignatureUtil;
import com.tencent.mtt.ContextHolder;

public class PluginUtils {
    /** The first signature of the running app, or null when it has none. */
    public static Signature getHostSignature() {
        Signature[] signatures = SignatureUtil.collectCertificates(ContextHolder.getAppContext().getPackageName());
        return signatures == null || signatures.length == 0 ? null : signatures[0];
    }
}
