// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path, id;

    DocumentReference(FirebaseFirestore db, String path, String id) {
        this.db = db;
        this.path = path;
        this.id = id;
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        db.documents(path).put(id, new HashMap<>(data));
        return Tasks.forResult(null);
    }

    /** Merges the fields into the document; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> document = db.documents(path).get(id);
        if (document == null) {
            return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + path + "/" + id));
        }
        document.putAll(data);
        return Tasks.forResult(null);
    }
}
