// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served; a database service).
// It answers from a small in-memory store, empty unless a test puts documents in (putDocumentForTest).
// With no backend to ask, a read of a document that isn't in the store fails, as a Firestore client that
// is offline with nothing cached does; a test can instead have the backend answer that it doesn't exist.
// Answers come as Tasks (play-services-tasks) on the main thread.
package com.google.firebase.firestore;

import android.util.Log;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseFirestore {
    private static final String TAG = "FirebaseFirestore";
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static volatile boolean logging;
    private static volatile boolean backendReachable;

    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public static void setLoggingEnabled(boolean enabled) {
        logging = enabled;
    }

    /** There is no network side to turn on; the task succeeds at once. */
    public Task<Void> enableNetwork() {
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** Test only: puts (or, with null data, removes) the document at collection/document. */
    @VisibleForTesting
    public static void putDocumentForTest(String collectionPath, String documentId, Map<String, Object> data) {
        synchronized (INSTANCE.documents) {
            String path = collectionPath + "/" + documentId;
            if (data == null) INSTANCE.documents.remove(path);
            else INSTANCE.documents.put(path, new HashMap<>(data));
        }
    }

    /** Test only: true, a document that isn't in the store reads as one that doesn't exist, as online. */
    @VisibleForTesting
    public static void setBackendReachableForTest(boolean reachable) {
        backendReachable = reachable;
    }

    Task<DocumentSnapshot> read(String path) {
        Map<String, Object> data;
        synchronized (documents) {
            data = documents.get(path);
        }
        if (logging) Log.d(TAG, "get " + path + (data == null ? ": not in the store" : ": " + data));
        if (data == null && !backendReachable) {
            return Tasks.forException(new IllegalStateException(
                    "Failed to get document " + path + ": it is not in the local store and no Firestore backend is reachable"));
        }
        return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
    }
}
