/*
 * Produces one hash string per signing certificate of this app's own package. It looks up the
 * signatures, hashes each one and collects the results in a list. An exception in lookup or
 * hashing is logged, and whatever codes were collected before it are returned.
 */
package com.cyretra.master.Interfaces;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Computes the 11-character app hash that the SMS Retriever API expects at the end of an OTP
 * message: SHA-256 of "package signature", the first 9 bytes in Base64.
 */
public class SMS_Key extends ContextWrapper {

    public SMS_Key(Context context) {
        super(context);
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // A null signature array yields the empty list instead of a loop over null.
            if (signatures == null) return appCodes;
            for (Signature signature : signatures) {
                String appInfo = packageName + " " + signature.toCharsString();
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                // The 32-byte SHA-256 digest is cut to 9 bytes, which encode to exactly 12 Base64
                // characters with no padding; the first 11 are kept.
                byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(appInfo.getBytes(StandardCharsets.UTF_8)), 0, 9);
                appCodes.add(Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11));
            }
        } catch (Exception e) {
            Log.e("SMS_Key", "Unable to find package to obtain hash : " + e.getMessage());
        }
        return appCodes;
    }
}
