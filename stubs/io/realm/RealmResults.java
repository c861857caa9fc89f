// Stand-in for Realm Java's io.realm.RealmResults: the rows of a RealmQuery as a read-only List.
// Like Realm's, the results are live: after a transaction of the store commits, the next read runs
// the query again, while within a transaction (and during an iteration) they stay as they were.
// Change listeners are told after every commit of the store (see Realm.java).
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Realm's RealmResults also offers where(), sort(), first(), last(), sum(), min(), max() and more,
 * while this stub has only the List reads, deleteAllFromRealm and the change listeners.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final Realm.Store store;
    private final Class<E> clazz;
    private final List<RealmQuery.Condition> conditions;
    private final List<Comparator<Object>> sorts;
    private List<E> rows;
    private long version = -1;

    RealmResults(Realm.Store store, Class<E> clazz, List<RealmQuery.Condition> conditions, List<Comparator<Object>> sorts) {
        this.store = store;
        this.clazz = clazz;
        this.conditions = conditions;
        this.sorts = sorts;
    }

    private synchronized List<E> rows() {
        long current = store.version();
        if (rows == null || version != current) {
            rows = Collections.unmodifiableList(RealmQuery.evaluate(store, clazz, conditions, sorts));
            version = current;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    @Override
    public Object[] toArray() {
        return rows().toArray();
    }

    /**
     * Removes these rows from the store; must run inside a transaction. The results are empty
     * afterwards.
     */
    public synchronized boolean deleteAllFromRealm() {
        List<E> current = rows();
        store.delete(clazz, current);
        rows = Collections.emptyList();
        return !current.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.removeListener(this, listener);
    }
}
