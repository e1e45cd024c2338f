// Stand-in for the Firebase Realtime Database client: a read-only database whose tree is the
// JSON file named by the system property "firebase.database.file".
package com.google.firebase.database;

import java.util.Collections;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }
}
