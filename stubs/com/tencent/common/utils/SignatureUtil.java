/*
 * Stand-in for the browser host's SignatureUtil: an installed package's signatures from the PackageManager.
 */
package com.tencent.common.utils;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.mtt.ContextHolder;

public class SignatureUtil {
    /** The package's signatures, or null when it is not installed. */
    public static Signature[] collectCertificates(String packageName) {
        try {
            return ContextHolder.getAppContext().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
