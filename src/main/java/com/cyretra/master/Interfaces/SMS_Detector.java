/*
 * Reads the SMS Retriever broadcast's Status and either passes the first standalone six-digit run
 * in the message to onOTPReceived or reports onOTPTimeOut. init must supply a listener before
 * broadcasts arrive, or each one is dropped.
 */
package com.cyretra.master.Interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the 6-digit OTP in the message to the listener.
 */
public class SMS_Detector extends BroadcastReceiver {
    private OTPReceiveListener otpListener;

    public void init(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Returns without a callback for another action, missing extras or no listener from init.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null || otpListener == null) return;
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) return;
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
            // The word boundaries stop a longer digit run from matching: "<#> 482913 is your OTP"
            // yields 482913, while "1234567" yields nothing and no callback fires.
            Matcher matcher = Pattern.compile("\\b\\d{6}\\b").matcher(message);
            if (matcher.find()) otpListener.onOTPReceived(matcher.group());
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpListener.onOTPTimeOut();
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);

        void onOTPTimeOut();
    }
}
