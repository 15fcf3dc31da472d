package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which no registry serves. The app only signs out of it,
 * and no account is ever signed in here, so signOut has nothing to end.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Returns one fixed instance with no app behind it, unlike Firebase, whose getInstance throws
     * when no default FirebaseApp has been initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
