// Stand-in for Cloud Firestore's DocumentSnapshot (com.google.firebase:firebase-firestore, not served):
// a document's fields as read from the in-memory store in FirebaseFirestore.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.util.Map;

public final class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data;
    }
}
