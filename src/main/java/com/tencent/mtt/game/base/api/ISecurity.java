/*
 * MD5 of text or a file, Base64 encoding, keyed encryption returned as Base64, URL decoding, and
 * package signatures, including this app's own.
 */
package com.tencent.mtt.game.base.api;

import android.content.pm.Signature;

import java.io.File;

public interface ISecurity
{
    String md5Text(String text);

    String md5File(File file);

    String encodeBase64(byte[] byteData);

    String encryptToBase64(byte[] key, byte[] clearData);

    String urlDecode(String urlString);

    Signature[] getSignatures(String packageName);

    Signature getAppSignature();
}
