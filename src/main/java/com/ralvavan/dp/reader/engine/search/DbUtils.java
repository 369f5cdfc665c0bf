package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Runs the SQL scripts that create the search databases. A script is a class path file of
 * statements ended by ';'; a trigger's statement runs until its "END;". Lines starting with "--"
 * are comments.
 */
public class DbUtils
{
    /**
     * Executes every statement of the script, in order.
     *
     * @param context    context whose class loader finds the script
     * @param db         the database to run the statements on
     * @param scriptPath class path of the script, e.g. "sql/CentralizedIndexDB.sql"
     * @throws IOException if the script can't be found or read
     */
    public static void executeSqlScript(Context context, SQLiteDatabase db, String scriptPath) throws IOException
    {
        // Looked up through the class loader, so the script must be on the class path, not in the
        // app's assets.
        InputStream input = context.getClassLoader().getResourceAsStream(scriptPath);
        if (input == null)
        {
            throw new IOException("SQL script not found: " + scriptPath);
        }
        try
        {
            // Read as UTF-8 on every device, whatever its default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                String trimmed = line.trim();
                // Only whole-line comments are skipped; a "--" after code stays in the statement.
                if (trimmed.isEmpty() || trimmed.startsWith("--"))
                {
                    continue;
                }
                // Lines are kept apart by '\n', so the SQL keeps its line breaks.
                statement.append(trimmed).append('\n');
                // Inside a trigger the ';' ends the body's statements, not the trigger itself.
                boolean isTrigger = statement.toString().toUpperCase().startsWith("CREATE TRIGGER");
                // A statement runs once its line ends with ';'. For example, CREATE TRIGGER t ...
                // BEGIN ...; END; runs as one statement at its END; line. Lines after the last ';'
                // are not executed.
                if (trimmed.endsWith(";") && (!isTrigger || trimmed.equalsIgnoreCase("END;")))
                {
                    db.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        }
        finally
        {
            // Closed even when execSQL throws; closing the underlying stream is enough for the
            // reader wrapped around it.
            IOUtils.closeQuietly(input);
        }
    }
}
