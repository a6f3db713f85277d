// Stand-in for the Firebase Realtime Database's DataSnapshot: the value read from a node.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Nested HashMaps, ArrayLists, Strings, Longs, Doubles and Booleans; null when the node has no data. */
    public Object getValue() {
        return value;
    }
}
