// Stand-in for Cloud Firestore's CollectionReference (com.google.firebase:firebase-firestore, not served):
// names a collection of the in-memory store in FirebaseFirestore.
package com.google.firebase.firestore;

public final class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
