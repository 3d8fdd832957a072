// Stand-in for Firebase Auth (not served by the registries here), a plain phone sign-in service.
// Each verifyPhoneNumber request gets a random 6-digit code (SecureRandom) and a new verification
// id; "the SMS" the phone receives is written to the log (tag FirebaseSMS, "SMS to <number>: Your
// verification code is <code>"), and onCodeSent(verificationId, token) follows on the main looper.
// signInWithCredential succeeds only with the code sent for that verification id.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final SecureRandom random = new SecureRandom();
    // verification id -> the code sent in its SMS
    private final Map<String, String> sentCodes = new HashMap<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    void sendCode(String phoneNumber, PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sentCodes.put(verificationId, code);
        Log.i("FirebaseSMS", "SMS to " + phoneNumber + ": Your verification code is " + code);
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onCodeSent(verificationId, new PhoneAuthProvider.ForceResendingToken()));
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String code = sentCodes.get(credential.verificationId);
        if (code != null && code.equals(credential.getSmsCode())) {
            return Tasks.forResult(new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseException("The sms verification code used to create the phone auth credential is invalid."));
    }
}
