/*
 * Builds SQL for a SQLite trigger that keeps a Source's file details when an update carries no new
 * location. If zave_version is unchanged and the new url is null or empty, it copies hash,
 * hash_ubih, url, file_size and zave_parts_byte_array back from the old row.
 */
package com.ralvavan.dp.kioskkit;

class KeepSourceOldValuesTrigger extends Trigger {

    private String _triggerName = "keepSourceHashValuesTrigger";

    @Override
    public String getTriggerCreate() {
        String trigger = "";
        trigger = trigger + "CREATE TRIGGER " + _triggerName + " ";
        trigger = trigger + "    AFTER UPDATE ";
        trigger = trigger + "    ON Source ";
        trigger = trigger + "    FOR EACH ROW ";
        // A changed zave_version or a non-empty url skips the restore, so the newly written file
        // details are kept.
        trigger = trigger + "    WHEN ((OLD.zave_version = NEW.zave_version) AND (NEW.url IS NULL OR NEW.url = ''))";
        trigger = trigger + "    BEGIN ";
        trigger = trigger + "        UPDATE Source ";
        trigger = trigger + "        SET hash = OLD.hash,";
        trigger = trigger + "            hash_ubih = OLD.hash_ubih,";
        trigger = trigger + "            url = OLD.url,";
        trigger = trigger + "            file_size = OLD.file_size,";
        trigger = trigger + "            zave_parts_byte_array = OLD.zave_parts_byte_array";
        trigger = trigger + "        WHERE id = OLD.id; ";
        trigger = trigger + "    END;";

        return trigger.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        return "DROP TRIGGER IF EXISTS " + _triggerName + ";";
    }
}
