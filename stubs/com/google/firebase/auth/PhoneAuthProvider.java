// Stand-in for Firebase Auth's PhoneAuthProvider (not served by the registries here):
// verifyPhoneNumber has FirebaseAuth send the code (see FirebaseAuth); getCredential pairs a
// verification id with a typed code. The stand-in does no instant verification or auto-retrieval,
// so it only ever calls onCodeSent.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        options.auth.sendCode(options.phoneNumber, options.callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
