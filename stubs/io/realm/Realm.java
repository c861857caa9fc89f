// Stand-in for Realm Java's io.realm.Realm. The real database needs its native library and a
// bytecode transformer, which run only on a device, so this is a small in-memory store with the
// members the app calls:
// - one store per configuration name, shared by every thread and kept for the process's life;
// - the stored objects are the inserted instances themselves, so a setter called on a queried
//   object inside a transaction is what later queries see;
// - insertOrUpdate appends (every caller empties the table first), deleteAll and
//   RealmResults.deleteAllFromRealm remove rows;
// - a transaction's inserts and deletes are seen by other threads only when it commits; after the
//   commit every change listener of the store is told, on the looper of the thread that added it.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final Map<String, Store> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        this.store = store;
    }

    /**
     * Nothing to load: the stores live in memory.
     */
    public static synchronized void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    private static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /**
     * Without a default configuration this is the store named "default.realm", as in Realm.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            configuration = new RealmConfiguration.Builder().build();
        }
        return getInstance(configuration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = stores.get(configuration.getRealmFileName());
        if (store == null) {
            store = new Store();
            stores.put(configuration.getRealmFileName(), store);
        }
        // Realm caches one reference-counted instance per thread and confines it to that thread;
        // here every call makes a new Realm over the shared store, usable from any thread.
        return new Realm(store);
    }

    /**
     * Nothing to release: the store stays in memory for the other instances.
     */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Runs the transaction and commits it. If it throws, its inserts and deletes are dropped
     * (setters already called on stored objects stay) and the exception goes to the caller.
     */
    public void executeTransaction(Transaction transaction) {
        store.beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.cancelTransaction();
            throw e;
        }
        store.commitTransaction();
    }

    /**
     * Stores the given instances. An instance already stored is kept once.
     */
    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            // Realm matches existing rows by primary key; here only the very same instance counts
            // as present, so two objects with equal keys are both kept.
            List<RealmObject> table = store.writableTable(object.getClass());
            Set<RealmObject> present = store.identitySet(table);
            if (present.add(object)) {
                table.add(object);
            }
        }
    }

    public void deleteAll() {
        store.deleteAll();
    }

    /**
     * The rows of one Realm name. Committed tables are never changed in place: a transaction
     * copies a table on its first write and the commit publishes the copies, so readers on other
     * threads see either the old or the new table.
     */
    static final class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, List<RealmObject>> committed = new HashMap<>();
        private Map<Class<?>, List<RealmObject>> pending;
        private Map<List<RealmObject>, Set<RealmObject>> pendingIdentities;
        private volatile long version;
        final List<ListenerEntry> listeners = new CopyOnWriteArrayList<>();

        long version() {
            return version;
        }

        /**
         * The rows a query on this thread sees: the transaction's own copy while this thread
         * writes, else the last committed table.
         */
        List<RealmObject> readTable(Class<?> clazz) {
            if (writeLock.isHeldByCurrentThread() && pending.containsKey(clazz)) {
                return pending.get(clazz);
            }
            synchronized (this) {
                List<RealmObject> table = committed.get(clazz);
                return table == null ? Collections.emptyList() : table;
            }
        }

        List<RealmObject> writableTable(Class<?> clazz) {
            List<RealmObject> table = pending.get(clazz);
            if (table == null) {
                synchronized (this) {
                    List<RealmObject> rows = committed.get(clazz);
                    table = rows == null ? new ArrayList<>() : new ArrayList<>(rows);
                }
                pending.put(clazz, table);
            }
            return table;
        }

        Set<RealmObject> identitySet(List<RealmObject> table) {
            Set<RealmObject> set = pendingIdentities.get(table);
            if (set == null) {
                set = Collections.newSetFromMap(new IdentityHashMap<>());
                set.addAll(table);
                pendingIdentities.put(table, set);
            }
            return set;
        }

        void delete(Class<?> clazz, Collection<? extends RealmObject> rows) {
            List<RealmObject> table = writableTable(clazz);
            Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(rows);
            List<RealmObject> kept = new ArrayList<>();
            for (RealmObject row : table) {
                if (!gone.contains(row)) {
                    kept.add(row);
                }
            }
            table.clear();
            table.addAll(kept);
            pendingIdentities.remove(table);
        }

        void deleteAll() {
            List<Class<?>> classes;
            synchronized (this) {
                classes = new ArrayList<>(committed.keySet());
            }
            classes.addAll(pending.keySet());
            for (Class<?> clazz : classes) {
                List<RealmObject> table = writableTable(clazz);
                table.clear();
                pendingIdentities.remove(table);
            }
        }

        void beginTransaction() {
            writeLock.lock();
            // Realm throws when a thread that is already in a transaction begins another; here the
            // lock is reentrant, so a nested executeTransaction joins the outer one, and only the
            // outermost commit publishes and notifies.
            if (writeLock.getHoldCount() == 1) {
                pending = new HashMap<>();
                pendingIdentities = new IdentityHashMap<>();
            }
        }

        void cancelTransaction() {
            if (writeLock.getHoldCount() == 1) {
                pending = null;
                pendingIdentities = null;
            }
            writeLock.unlock();
        }

        void commitTransaction() {
            if (writeLock.getHoldCount() > 1) {
                writeLock.unlock();
                return;
            }
            synchronized (this) {
                committed.putAll(pending);
                version++;
            }
            pending = null;
            pendingIdentities = null;
            writeLock.unlock();
            notifyListeners();
        }

        void addListener(RealmResults<?> results, RealmChangeListener<?> listener) {
            for (ListenerEntry entry : listeners) {
                if (entry.results == results && entry.listener.equals(listener)) {
                    return;
                }
            }
            Looper looper = Looper.myLooper();
            // Realm refuses to add a change listener on a thread without a Looper; here such a
            // listener gets a null handler and is called directly on whichever thread commits.
            listeners.add(new ListenerEntry(results, listener, looper == null ? null : new Handler(looper)));
        }

        void removeListener(RealmResults<?> results, RealmChangeListener<?> listener) {
            for (ListenerEntry entry : listeners) {
                if (entry.results == results && entry.listener.equals(listener)) {
                    listeners.remove(entry);
                }
            }
        }

        /**
         * A listener added on this thread is called now; one added on another looper thread is
         * posted to that looper.
         */
        private void notifyListeners() {
            for (ListenerEntry entry : listeners) {
                if (entry.handler == null || entry.handler.getLooper() == Looper.myLooper()) {
                    entry.deliver();
                } else {
                    entry.handler.post(entry::deliver);
                }
            }
        }
    }

    static final class ListenerEntry {
        final RealmResults<?> results;
        final RealmChangeListener<?> listener;
        final Handler handler;

        ListenerEntry(RealmResults<?> results, RealmChangeListener<?> listener, Handler handler) {
            this.results = results;
            this.listener = listener;
            this.handler = handler;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void deliver() {
            // Removed in the meantime (e.g. the adapter moved to other results): not told.
            if (results.store.listeners.contains(this)) {
                ((RealmChangeListener) listener).onChange(results);
            }
        }
    }
}
