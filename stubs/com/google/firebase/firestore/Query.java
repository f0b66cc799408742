// Stand-in for Cloud Firestore's Query (see FirebaseFirestore): equality filters and one ordering.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Filters the documents FirebaseFirestore returns for one path; each builder method returns a new
 * copy.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final Map<String, Object> equalities = new HashMap<>();
    private String orderField;
    private Direction direction;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.equalities.putAll(equalities);
        query.orderField = orderField;
        query.direction = direction;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.equalities.put(field, value);
        return query;
    }

    /**
     * Replaces the earlier ordering, unlike Firestore, where each orderBy adds another sort key.
     */
    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /**
     * Returns an already completed task, unlike Firestore, whose get completes after reading
     * server or cache.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : db.documents(path).entrySet()) {
            Map<String, Object> data = document.getValue();
            boolean match = orderField == null || data.get(orderField) != null;
            for (Map.Entry<String, Object> equality : equalities.entrySet()) {
                match &= Objects.equals(data.get(equality.getKey()), equality.getValue());
            }
            if (match) {
                matches.add(new QueryDocumentSnapshot(document.getKey(), data));
            }
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> order = new Comparator<QueryDocumentSnapshot>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    Object x = a.get(orderField), y = b.get(orderField);
                    if (x instanceof Number && y instanceof Number) {
                        return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    }
                    return ((Comparable) x).compareTo(y);
                }
            };
            Collections.sort(matches, direction == Direction.DESCENDING ? Collections.reverseOrder(order) : order);
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
