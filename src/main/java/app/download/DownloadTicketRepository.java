package app.download;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.util.List;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;
import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;

import api.client.ContentItem;

import discovery.ServiceProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import logging.Logger;

/**
 * Download tickets stored in the downloads table of one database; the queries re-emit whenever the
 * table changes. Enqueueing hands the file to the platform download manager and stores its first
 * ticket, which SystemDownloadController then keeps current.
 */
public final class DownloadTicketRepository implements DownloadRepository {
    private final Context context;
    private final DownloadManager downloadManager;
    /**
     * Only writes made through this wrapper make the queries re-emit.
     */
    private final BriteDatabase database;

    /**
     * Queries built on this database run on Schedulers.io().
     */
    DownloadTicketRepository(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        SupportSQLiteOpenHelper.Configuration configuration = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name("Downloads.db")
                .callback(new DownloadDbHelper())
                .build();
        SupportSQLiteOpenHelper dbHelper = new FrameworkSQLiteOpenHelperFactory().create(configuration);
        this.database = new SqlBrite.Builder().build().wrapDatabaseHelper(dbHelper, Schedulers.io());
    }

    /**
     * The item's file on the organization's server, fetched with the signed-in user's token into
     * the app's external files, which the file provider shares for opening. Files are kept by hash
     * on the server; an item listed without a hash is asked for by its uid.
     */
    private DownloadManager.Request buildRequest(ContentItem contentItem) {
        SharedPreferences preferences = ServiceProvider.instance.getPreferences(this.context);
        String baseUrl = ServiceProvider.instance.getBaseUrl(preferences.getString("tc_domain", ""));
        // getHash must not be null here, or this throws; an item without a hash carries an empty
        // one.
        String fileId = contentItem.getHash().isEmpty() ? contentItem.getUid() : contentItem.getHash();
        // baseUrl is joined without a separator, so it must end with a slash for the path to come
        // out right.
        return new DownloadManager.Request(Uri.parse(baseUrl + "api/v1/fileshares/" + fileId))
                .addRequestHeader("Authorization", "Bearer " + preferences.getString("tc_refresh_token", ""))
                .setTitle(contentItem.getName())
                .setDestinationInExternalFilesDir(this.context, Environment.DIRECTORY_DOWNLOADS, contentItem.getName());
    }

    /**
     * The delete and the insert commit together, so observers never see the item without a ticket
     * in between.
     */
    private static void insertTicket(DownloadTicketRepository repository, ContentItem contentItem, long downloadId) {
        Logger.debug("Enqueued download " + downloadId + " for " + contentItem.getUid());
        // One ticket per content item: an earlier download of the same item is replaced.
        BriteDatabase.Transaction transaction = repository.database.newTransaction();
        try {
            repository.database.delete("downloads", "content_id = ?", contentItem.getUid());
            // Status 1 is the download manager's pending state.
            repository.database.insert("downloads", SQLiteDatabase.CONFLICT_REPLACE, toValues(new DownloadTicket(downloadId,
                    contentItem.getUid(), contentItem.getName(), 0L, contentItem.getSize(), 1, "")));
            // Without this mark, end() rolls back both the delete and the insert.
            transaction.markSuccessful();
        } finally {
            // end() runs on failure too, so no transaction is left open; the exception still
            // reaches the Completable.
            transaction.end();
        }
    }

    /**
     * Column names must match both the downloads table and toTicket.
     */
    private static ContentValues toValues(DownloadTicket ticket) {
        ContentValues values = new ContentValues();
        values.put("download_id", ticket.getDownloadId());
        values.put("content_id", ticket.getContentId());
        values.put("download_title", ticket.getTitle());
        values.put("bytes_downloaded", ticket.getBytesDownloaded());
        values.put("download_size", ticket.getTotalSize());
        values.put("download_status", ticket.getStatus());
        values.put("download_uri", ticket.getLocalUri());
        return values;
    }

    /**
     * getColumnIndexOrThrow fails at once if a column is missing; every query here selects all
     * columns.
     */
    private static DownloadTicket toTicket(Cursor cursor) {
        return new DownloadTicket(cursor.getLong(cursor.getColumnIndexOrThrow("download_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("content_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("download_title")),
                cursor.getLong(cursor.getColumnIndexOrThrow("bytes_downloaded")),
                cursor.getLong(cursor.getColumnIndexOrThrow("download_size")),
                cursor.getInt(cursor.getColumnIndexOrThrow("download_status")),
                cursor.getString(cursor.getColumnIndexOrThrow("download_uri")));
    }

    @Override
    public Completable enqueue(final ContentItem contentItem) {
        // Nothing is enqueued before subscription. If the download manager's enqueue throws, no
        // ticket is written.
        return Completable.fromAction(() -> insertTicket(this, contentItem, this.downloadManager.enqueue(buildRequest(contentItem))));
    }

    @Override
    public Completable updateTicket(final DownloadTicket downloadTicket) {
        // A ticket removed in the meantime stays removed.
        return Completable.fromAction(() -> this.database.update("downloads", SQLiteDatabase.CONFLICT_NONE, toValues(downloadTicket),
                "download_id = ?", String.valueOf(downloadTicket.getDownloadId())));
    }

    @Override
    public Completable removeTicket(final long downloadId) {
        // Deleting an id that has no ticket is not an error.
        return Completable.fromAction(() -> this.database.delete("downloads", "download_id = ?", String.valueOf(downloadId)));
    }

    @Override
    public Completable clearTickets() {
        // A null where clause deletes every row.
        return Completable.fromAction(() -> this.database.delete("downloads", null));
    }

    @Override
    public Completable removeByContentId(final String contentId) {
        // Only the stored ticket is removed; the download manager is not told.
        return Completable.fromAction(() -> this.database.delete("downloads", "content_id = ?", contentId));
    }

    /**
     * Tickets the download manager is still working on: pending (1), running (2) or paused (4).
     */
    @Override
    public Observable<List<DownloadTicket>> observeActiveTickets() {
        // A ticket drops out of this list once its status is updated to successful (8) or failed
        // (16).
        return this.database.createQuery("downloads", "SELECT * FROM downloads WHERE download_status IN (1, 2, 4)")
                .mapToList(DownloadTicketRepository::toTicket);
    }

    /**
     * The content item's ticket, or the empty placeholder while it has none.
     */
    @Override
    public Observable<DownloadTicket> observeTicket(final String contentId) {
        // More than one row for a content id is an error for mapToOneOrDefault; insertTicket's
        // delete-then-insert keeps it to one.
        return this.database.createQuery("downloads", "SELECT * FROM downloads WHERE content_id = ?", contentId)
                .mapToOneOrDefault(DownloadTicketRepository::toTicket, DownloadTicket.Companion.empty());
    }
}
