package app.fenverio;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Schema version 1; raising it calls onUpgrade.
 */
public final class FenveRioDbCallback extends SupportSQLiteOpenHelper.Callback {
    public FenveRioDbCallback() {
        super(1);
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        // kit_id is the primary key, so saving the same id replaces the row.
        db.execSQL("CREATE TABLE flyawaykits (kit_id TEXT PRIMARY KEY, name TEXT, group_tag TEXT, start_time INTEGER, end_time INTEGER, access_token TEXT)");
    }

    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
        // Only schema version 1 exists, so there is nothing to migrate.
    }
}
