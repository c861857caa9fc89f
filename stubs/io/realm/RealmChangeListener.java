// Stand-in for Realm Java's io.realm.RealmChangeListener: told after a write transaction commits.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
