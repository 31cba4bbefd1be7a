package app.fenverio;

import n0.d_2;
import n0.e_2;

/**
 * Schema version 1; raising it calls g.
 */
public final class FenveRioDbCallback extends e_2.a_2 {
    public FenveRioDbCallback() {
        super(1);
    }

    @Override
    public void d(d_2 db) {
        // kit_id is the primary key, so saving the same id replaces the row.
        db.k("CREATE TABLE flyawaykits (kit_id TEXT PRIMARY KEY, name TEXT, group_tag TEXT, start_time INTEGER, end_time INTEGER, access_token TEXT)");
    }

    @Override
    public void g(d_2 db, int oldVersion, int newVersion) {
        // Only schema version 1 exists, so there is nothing to migrate.
    }
}
