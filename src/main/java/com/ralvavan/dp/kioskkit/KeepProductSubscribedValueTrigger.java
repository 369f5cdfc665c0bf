/*
 * Builds SQL for a SQLite trigger on Product that keeps isSubscribed true once it has been true.
 * It only fires when the old value is non-null, so a first assignment from NULL stands as written.
 */
package com.ralvavan.dp.kioskkit;

class KeepProductSubscribedValueTrigger extends Trigger {

    private String _triggerName = "keepProductSubscribedValue";

    @Override
    public String getTriggerCreate() {
        String trigger = "";
        trigger = trigger + "CREATE TRIGGER " + _triggerName + " ";
        trigger = trigger + "    AFTER UPDATE ";
        trigger = trigger + "    ON Product ";
        trigger = trigger + "    FOR EACH ROW ";
        trigger = trigger + "    WHEN (OLD.isSubscribed IS NOT NULL)";
        trigger = trigger + "    BEGIN ";
        trigger = trigger + "        UPDATE Product ";
        // The unqualified isSubscribed reads the row's value after the update. An old value of 1
        // updated to 0 is therefore set back to 1.
        trigger = trigger + "        SET isSubscribed = (OLD.isSubscribed OR isSubscribed)";
        trigger = trigger + "        WHERE id = OLD.id; ";
        trigger = trigger + "    END;";

        return trigger.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        // IF EXISTS lets the drop run even before the trigger has been created.
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";";
    }
}
