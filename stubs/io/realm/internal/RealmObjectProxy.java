// Stand-in for Realm's internal proxy marker. The stand-in store keeps plain model objects, so no
// object implements it; the models only test for it before calling realm$injectObjectContext.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
