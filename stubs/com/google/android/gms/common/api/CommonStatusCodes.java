// Stand-in for Play services' CommonStatusCodes (not served by the registries here): the codes the
// SmsRetriever broadcast reports.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
}
