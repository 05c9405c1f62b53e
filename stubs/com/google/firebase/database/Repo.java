// Stand-in for the server and sync engine of Firebase Realtime Database (not served by any registry):
// the one tree of this process, every write to it, and the listeners it notifies. Every callback is
// posted to the main looper, never run inside the call that caused it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class Repo {
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final Query query;
        final Object listener;
        Object seen;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static Object view(Query q) {
        return q.view(root);
    }

    /** Writes each value at its path (relative to the root) as one change, then notifies. */
    static void write(Map<String, Object> values) {
        Object tree = root;
        for (Map.Entry<String, Object> e : values.entrySet())
            tree = Tree.put(tree, Tree.segments(e.getKey()), 0, Tree.toTree(e.getValue(), Tree.get(root, e.getKey())));
        root = tree;
        for (Registration r : registrations) {
            Object now = r.query.view(root);
            if (!Objects.equals(r.seen, now)) notify(r, r.seen, now);
            r.seen = now;
        }
    }

    static void listen(Query q, Object listener) {
        Registration r = new Registration(q, listener);
        r.seen = q.view(root);
        registrations.add(r);
        notify(r, null, r.seen);
    }

    static void remove(Query q, Object listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(q.path)
                && (q instanceof DatabaseReference || r.query.sameSpec(q)));
    }

    private static void notify(Registration r, Object before, Object after) {
        DatabaseReference ref = new DatabaseReference(r.query.path);
        if (r.listener instanceof ValueEventListener) {
            DataSnapshot s = new DataSnapshot(ref, after);
            post(r, () -> ((ValueEventListener) r.listener).onDataChange(s));
            return;
        }
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = Tree.children(before), now = Tree.children(after);
        for (Map.Entry<String, Object> e : old.entrySet())
            if (!now.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                post(r, () -> l.onChildRemoved(s));
            }
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            Object was = old.get(e.getKey());
            String p = previous;
            if (was == null) post(r, () -> l.onChildAdded(s, p));
            else if (!was.equals(e.getValue())) post(r, () -> l.onChildChanged(s, p));
            previous = e.getKey();
        }
    }

    /** Runs the event unless its listener was removed before the event's turn came. */
    private static void post(Registration r, Runnable event) {
        post(() -> {
            if (registrations.contains(r)) event.run();
        });
    }
}
