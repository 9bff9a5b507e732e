// Stand-in for Realm's RealmObject, the base class of the models. Its only state is transient, so
// Gson (the data file and the backup) writes none of it.
package io.realm;

public abstract class RealmObject {
    /**
     * The Realm holding this object; null for an unmanaged object (made with new or
     * copyFromRealm).
     */
    transient Realm realm;

    /**
     * False once the object was deleted or dropped by cancelTransaction; unmanaged objects are
     * always valid.
     */
    public final boolean isValid() {
        return realm == null || realm.contains(this);
    }

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be deleted.");
        }
        realm.remove(this);
    }
}
