// Stand-in for the Firebase Realtime Database client's DatabaseError: why a read was cancelled
// (the database file could not be read or parsed).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
