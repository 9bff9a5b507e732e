/*
 * Generates randomized attack entries through DatabaseManager for a given month. createAttacks
 * keeps the year, month, hour and minute of its argument and varies only the day. createAttack
 * fills each new attack with random values.
 */
package de.britevex.migraene_app.model;

import java.util.Random;

import org.joda.time.DateTime;

class SimulationDataManager {

    static void createDummyData() {
        return;
    }

    private static void createAttacks(DateTime dateTime, int count) {
        DateTime randomDateTime = null;

        for (int index = 0; index < count; index++) {
            // nextInt(27) + 1 gives days 1 to 27, which exist in every month.
            randomDateTime = new DateTime(dateTime.getYear(), dateTime.getMonthOfYear(), new Random().nextInt(27) + 1, dateTime.getHourOfDay(), dateTime.getMinuteOfHour());

            createAttack(randomDateTime);
        }
    }

    private static void createAttack(DateTime dateTime) {
        Attack attack = DatabaseManager.createAttack();
        attack.date = dateTime.toDate();
        // Duration is 1 to 6; intensity and medication effect are each 1 to 3.
        attack.duration = new Random().nextInt(6) + 1;
        attack.intensityValue = new Random().nextInt(3) + 1;
        attack.setMedication("ASS");
        attack.medicationEffectValue = new Random().nextInt(3) + 1;
    }
}
