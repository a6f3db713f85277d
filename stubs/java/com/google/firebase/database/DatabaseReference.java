// Stand-in for the Firebase Realtime Database's DatabaseReference: a query on one node.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(String url, String path) {
        super(url, path, null);
    }
}
