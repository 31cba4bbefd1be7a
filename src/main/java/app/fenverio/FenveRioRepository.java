/*
 * Stores kit sessions in a local SQLite table and exposes them as a live query, with save and
 * clear as deferred Completables. One repository is kept behind a lock in the companion. It opens
 * the database with FenveRioDbCallback, which creates the flyawaykits table, and wraps it in
 * SqlBrite so writes made through it re-emit getKits. toValues turns a session into a row and
 * toFenveRio turns a row back, with times stored as the long from their date's getTime().
 */
package app.fenverio;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import logging.Logger;

import app.model2.Session;
import app.model2.Timestamp;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class FenveRioRepository implements KitRepository {
    @SuppressLint("StaticFieldLeak")
    private static FenveRioRepository instance;
    public static final Companion companion = new Companion();
    private static final Object lock = new Object();
    private final Context context;
    private final BriteDatabase database;

    private FenveRioRepository(Context context) {
        this.context = context;
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name("FlyawayKits.db")
                .callback(new FenveRioDbCallback())
                .build();
        SupportSQLiteOpenHelper dbHelper = new FrameworkSQLiteOpenHelperFactory().create(configuration);
        // Database work is bound to the io scheduler chosen here.
        this.database = new SqlBrite.Builder().build().wrapDatabaseHelper(dbHelper, Schedulers.io());
    }

    /**
     * Creates the shared repository if none exists; a later call with another context keeps the
     * first instance.
     */
    public static void initialize(Context context) {
        companion.getInstanceOrCreate(context);
    }

    public static void release() {
        companion.destroy();
    }

    private static void insertKits(FenveRioRepository repository, Collection<Session> kits) {
        // Every row goes in one transaction; on error it is logged and ended without markSuccessful(), so the
        // batch is not committed.
        BriteDatabase.Transaction transaction = repository.database.newTransaction();
        try {
            Iterator<Session> iterator = kits.iterator();
            while (iterator.hasNext()) {
                ContentValues values = repository.toValues(iterator.next());
                // CONFLICT_REPLACE replaces an existing row with the same kit_id.
                repository.database.insert("flyawaykits", SQLiteDatabase.CONFLICT_REPLACE, values);
            }
            transaction.markSuccessful();
        } catch (Exception e) {
            Logger.error(e, "Error inserting/updating kits");
        }
        // end() runs on both paths, closing the transaction whether or not it was marked
        // successful.
        transaction.end();
    }

    private ContentValues toValues(Session kit) {
        ContentValues values = new ContentValues();
        values.put("kit_id", kit.getId());
        values.put("name", kit.getName());
        values.put("access_token", kit.getAccessToken());
        values.put("group_tag", kit.getGroupTag());
        // toFenveRio passes these longs back to Timestamp, so a start of 1000 reads back as new
        // Timestamp(1000).
        values.put("start_time", kit.getStart().getDate().getTime());
        values.put("end_time", kit.getExpires().getDate().getTime());
        return values;
    }

    private Session toFenveRio(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing instead
        // of returning -1.
        String id = cursor.getString(cursor.getColumnIndexOrThrow("kit_id"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String accessToken = cursor.getString(cursor.getColumnIndexOrThrow("access_token"));
        String groupTag = cursor.getString(cursor.getColumnIndexOrThrow("group_tag"));
        long startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
        long endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end_time"));
        // Session takes id, name, access token, start, end and then group tag, an order unlike the
        // column reads above.
        return new Session(id, name, accessToken, new Timestamp(startTime), new Timestamp(endTime), groupTag);
    }

    @Override
    public Observable<List<Session>> getKits() {
        // SqlBrite re-runs this query whenever flyawaykits changes through this database, so
        // saveKits and clearKits make it emit a fresh list; each row becomes one Session.
        return this.database.createQuery("flyawaykits", "SELECT * FROM flyawaykits")
                .mapToList(cursor -> this.toFenveRio(cursor));
    }

    @Override
    public Completable saveKits(final Collection<Session> kits) {
        Completable completable;
        // An empty collection completes at once without opening a transaction; otherwise the
        // inserts wait for subscription. insertKits logs insert errors itself, so this Completable
        // still completes.
        if (kits.isEmpty()) {
            completable = Completable.complete();
        } else {
            completable = Completable.fromAction(() -> insertKits(this, kits));
        }
        return completable;
    }

    @Override
    public Completable clearKits() {
        // A null where clause deletes every row, which also makes getKits emit an empty list.
        return Completable.fromAction(() -> this.database.delete("flyawaykits", null));
    }

    public static final class Companion {
        private Companion() {
        }

        public final void destroy() {
            synchronized (lock) {
                Logger.debug("Destroying instance");
                // Only drops the reference; the next getInstanceOrCreate builds a new repository.
                instance = null;
            }
        }

        public final FenveRioRepository getInstanceOrCreate(Context context) {
            // The lock makes the check and the creation one step, so concurrent first calls build
            // only one repository.
            synchronized (lock) {
                FenveRioRepository repository = instance;
                if (repository == null) {
                    Logger.debug("Creating new data base instance");
                    repository = new FenveRioRepository(context);
                    instance = repository;
                }
                return repository;
            }
        }

        public static FenveRioRepository getInstance(Context context) {
            return companion.getInstanceOrCreate(context);
        }
    }
}
