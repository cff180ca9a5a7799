// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore, not served):
// names one document of the in-memory store in FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public final class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return firestore.read(path);
    }
}
