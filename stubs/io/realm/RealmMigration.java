// Stand-in for Realm's migration callback: Realm runs it when the stored file has a lower schema
// version than the configuration.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
