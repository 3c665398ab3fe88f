// Stand-in for the Firebase Realtime Database reference: push() makes a child with a fresh key, setValue stores under the path, getValue reads back.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference push() {
        return new DatabaseReference(database, path + "/" + database.nextPushKey());
    }

    /** Replaces whatever was stored at this path or below it. */
    public void setValue(Object value) {
        // Stores the object as given and returns nothing, unlike the real setValue, which
        // serializes it and returns a Task.
        synchronized (database.values) {
            database.values.subMap(path + "/", path + "0").clear();
            if (value == null) {
                database.values.remove(path);
            } else {
                database.values.put(path, value);
            }
        }
    }

    /** The value stored here, else a map of the children (key to value) in key order, else null. */
    public Object getValue() {
        // The real reference has no getValue, and reads come as a DataSnapshot.
        synchronized (database.values) {
            if (database.values.containsKey(path)) {
                return database.values.get(path);
            }
            Map<String, Object> children = new LinkedHashMap<>();
            String prefix = path + "/";
            for (String p : database.values.subMap(prefix, path + "0").keySet()) {
                String key = p.substring(prefix.length()).split("/")[0];
                if (!children.containsKey(key)) {
                    children.put(key, new DatabaseReference(database, prefix + key).getValue());
                }
            }
            return children.isEmpty() ? null : children;
        }
    }
}
