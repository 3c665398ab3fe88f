// Stand-in for the Firebase Realtime Database: an in-memory tree of values keyed by path.
package com.google.firebase.database;

import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final TreeMap<String, Object> values = new TreeMap<>();
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * This does nothing here, unlike the real database, which reconnects to its server.
     */
    public void goOnline() {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Keys that sort in push order. */
    synchronized String nextPushKey() {
        return String.format("-%013d%06d", System.currentTimeMillis(), pushCount++);
    }
}
