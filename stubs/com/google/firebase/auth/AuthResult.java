// Stand-in for Firebase Auth's AuthResult (not served by the registries here): the result type of a
// successful sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public interface AuthResult {
}
