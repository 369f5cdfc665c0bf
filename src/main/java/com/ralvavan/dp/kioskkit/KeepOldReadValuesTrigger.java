/*
 * Builds the SQL for a SQLite trigger that makes an Issue's read state sticky across updates.
 * After an update where either the old or the new row is read, the row is rewritten so read stays
 * true once it was true. readDate keeps the later of the two dates and is null only when neither
 * row has one.
 */
package com.ralvavan.dp.kioskkit;

class KeepOldReadValuesTrigger extends Trigger {

    private static String _triggerName = "keepOldReadValues";

    @Override
    public String getTriggerCreate() {
        String trigger = "";
        trigger = trigger + "CREATE TRIGGER " + _triggerName + " ";
        trigger = trigger + "    AFTER UPDATE ";
        trigger = trigger + "    ON Issue ";
        trigger = trigger + "    FOR EACH ROW ";
        trigger = trigger + "    WHEN (NEW.read OR OLD.read)";
        trigger = trigger + "    BEGIN ";
        trigger = trigger + "        UPDATE Issue ";
        trigger = trigger + "        SET ";
        trigger = trigger + "            read = (OLD.read OR NEW.read), ";
        trigger = trigger + "            readDate = (";
        trigger = trigger + "                CASE";
        trigger = trigger + "                    WHEN (OLD.readDate IS NULL AND NEW.readDate IS NULL) ";
        trigger = trigger + "                    THEN NULL ";
        // MAX with a NULL argument yields NULL in SQLite, so each side is coalesced to 0 first.
        // With OLD.readDate = 100 and NEW.readDate = NULL, the result is MAX(100, 0) = 100.
        trigger = trigger + "                    ELSE MAX(COALESCE(OLD.readDate, 0), COALESCE(NEW.readDate, 0)) ";
        trigger = trigger + "                END) ";
        trigger = trigger + "        WHERE id = OLD.id; ";
        trigger = trigger + "    END;";

        // The fragments are padded with spaces, so trimming and collapsing each run to a single
        // space gives one compact statement.
        return trigger.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";";
    }
}
