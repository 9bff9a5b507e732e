/*
 * Drives the diary storage through DatabaseManager. Every write sits between start and finish, or
 * cancel, and the static queries on Attack, Medication and the score classes read the data back.
 * The tests cover month lookup and newest-first ordering. They cover how closing
 * AttackInputActivity treats an edited attack versus a new one. They cover reopening the store
 * with init. They also run a BackupManager round trip over eight record kinds, then an import that
 * holds no attacks.
 */
package de.britevex.migraene_app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import de.britevex.migraene_app.activities.AttackInputActivity;
import de.britevex.migraene_app.activities.CalendarActivity;
import de.britevex.migraene_app.utilities.BackupManager;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The diary's storage as the app uses it: DatabaseManager transactions, the model queries, a
 * restart of the app and the backup.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmStoreTest {

    /**
     * Shared fixture date; the edit test also expects the attack to return to it after the edit is
     * undone.
     */
    private static final Date MARCH_10 = new DateTime(2024, 3, 10, 12, 0).toDate();

    /**
     * Commits one attack with the given date. The assertSame checks expect later queries to hand
     * back this very object.
     */
    private static Attack saveAttack(Date date) {
        DatabaseManager.start();
        Attack attack = DatabaseManager.createAttack();
        attack.realmSet$date(date);
        DatabaseManager.finish();
        return attack;
    }

    @Test
    public void savedAttacksAreFoundByMonthAndLatestFirst() {
        Attack march = saveAttack(MARCH_10);
        // 23:00 on April's last day must still count as April at the month boundary.
        Attack april = saveAttack(new DateTime(2024, 4, 30, 23, 0).toDate());

        // Asked with the month's last day, so any day inside a month selects that month.
        ArrayList<Attack> inMarch = Attack.getAttacksForMonth(new DateTime(2024, 3, 31, 0, 0));
        assertEquals(1, inMarch.size());
        assertSame(march, inMarch.get(0));
        assertSame(april, Attack.getAttacksForMonth(new DateTime(2024, 4, 1, 0, 0)).get(0));
        assertEquals(0, Attack.getAttacksForMonth(new DateTime(2024, 5, 1, 0, 0)).size());

        // A limit of 5 with only two attacks returns both, the later date first.
        ArrayList<Attack> latest = Attack.getLatestAttacks(5);
        assertEquals(2, latest.size());
        assertSame(april, latest.get(0));
        assertSame(march, latest.get(1));
    }

    @Test
    public void closingAttackInputDropsNewAttackAndRestoresEditedOne() {
        Attack attack = saveAttack(MARCH_10);

        // With a shared attack set, the activity opens that attack for editing.
        CalendarActivity.sharedAttack = attack;
        AttackInputActivity edit = Robolectric.buildActivity(AttackInputActivity.class).setup().get();
        // The month argument is zero-based, so 4 moves the attack into May, which the next query
        // checks.
        edit.onDateSet(null, 2024, 4, 1);
        // The open transaction's own queries see the change.
        assertEquals(1, Attack.getAttacksForMonth(new DateTime(2024, 5, 1, 0, 0)).size());
        // Going back undoes the change: the date returns to the fixture and May is empty again.
        edit.onBackPressed();
        assertEquals(MARCH_10, attack.getDate());
        assertEquals(0, Attack.getAttacksForMonth(new DateTime(2024, 5, 1, 0, 0)).size());

        // Opening the input again adds a second attack, which is gone after going back.
        AttackInputActivity add = Robolectric.buildActivity(AttackInputActivity.class).setup().get();
        assertEquals(2, Attack.getAllAttacks().size());
        add.onBackPressed();
        assertEquals(1, Attack.getAllAttacks().size());
        assertSame(attack, Attack.getAllAttacks().get(0));
    }

    @Test
    public void committedDataIsReadBackAfterRestart() {
        Attack attack = saveAttack(MARCH_10);
        // A second committed transaction on an already saved attack, plus a medication.
        DatabaseManager.start();
        attack.setRemarks("Menstruation");
        attack.realmSet$duration(5);
        Medication medication = DatabaseManager.createMedication();
        medication.setMedication("Ibuprofen Tablette");
        DatabaseManager.finish();
        // An attack created and then cancelled must not survive, so the count after restart stays
        // 1.
        DatabaseManager.start();
        DatabaseManager.createAttack();
        DatabaseManager.cancel();

        // init reopens the store; assertNotSame shows the results are new objects read back, not
        // the ones held in memory.
        DatabaseManager.init();

        ArrayList<Attack> attacks = Attack.getAllAttacks();
        assertEquals(1, attacks.size());
        assertNotSame(attack, attacks.get(0));
        assertEquals(MARCH_10, attacks.get(0).getDate());
        assertEquals(5, attacks.get(0).realmGet$duration());
        assertEquals("Menstruation", attacks.get(0).getRemarks());
        assertEquals("Ibuprofen Tablette", Medication.getAllMedications().get(0).getMedication());
    }

    @Test
    public void backupGivesBackAllKindsAndTextWithoutAttacksChangesNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // The backup keeps whole seconds.
        Date date = new DateTime(2024, 2, 3, 10, 20, 30).toDate();
        DatabaseManager.start();
        DatabaseManager.createAttack().realmSet$date(date);
        DatabaseManager.createMedication().setFromDate(date);
        DatabaseManager.createRelaxationEvent().realmSet$date(date);
        DatabaseManager.createMidasScore().realmSet$date(date);
        DatabaseManager.createHit6Score().realmSet$date(date);
        DatabaseManager.createSpecialEvent().realmSet$date(date);
        DatabaseManager.createPgicScore().realmSet$date(date);
        // WhodasScore's date is set as a field, not through an accessor.
        DatabaseManager.createWhodasScore().date = date;
        DatabaseManager.finish();

        // The backup is a String; the later import of a JSON literal shows it is JSON text.
        String backup = BackupManager.createBackup();

        // Records added after the backup: an extra attack and a HIT-6 entry with the current time.
        // After import each kind holds exactly the backed-up record.
        DatabaseManager.start();
        DatabaseManager.createAttack();
        DatabaseManager.createHit6Score().realmSet$date(new Date());
        DatabaseManager.finish();

        BackupManager.importBackup(backup, context);

        assertEquals(1, Attack.getAllAttacks().size());
        assertEquals(date, Attack.getAllAttacks().get(0).getDate());
        assertEquals(date, Medication.getAllMedications().get(0).getFromDate());
        assertEquals(date, RelaxationEvent.getAllEventsSortedByDate().get(0).date);
        assertEquals(date, MidasScore.getAllMidasEntries().get(0).realmGet$date());
        assertEquals(1, Hit6Score.getAll().size());
        assertEquals(date, Hit6Score.getAll().get(0).realmGet$date());
        assertEquals(date, SpecialEventCounter.getAll().get(0).date);
        assertEquals(date, PgicScore.getAll().get(0).realmGet$date());
        assertEquals(date, WhodasScore.getAll().get(0).date);

        // A backup holding only an empty medications list leaves both attacks and medications as
        // they are, at one each.
        BackupManager.importBackup("{\"medications\":[]}", context);
        assertEquals(1, Attack.getAllAttacks().size());
        assertEquals(1, Medication.getAllMedications().size());
    }
}
