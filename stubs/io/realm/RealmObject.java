// Stand-in for Realm Java's io.realm.RealmObject (the Realm database needs its native library and
// bytecode transformer, which run only on a device). Here it is only the base class of the stored
// models; the in-memory store in Realm keeps the instances themselves.
package io.realm;

public abstract class RealmObject {
}
