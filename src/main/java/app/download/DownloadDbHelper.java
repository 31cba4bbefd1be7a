/*
 * Supplies the SQLite schema at version 1, a single downloads table whose columns mirror
 * DownloadTicket's seven fields. onUpgrade does nothing, so raising the version keeps the old
 * table and rows.
 */
package app.download;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadDbHelper extends SupportSQLiteOpenHelper.Callback {
	public DownloadDbHelper() {
		super( 1 );
	}
	
	// Creates the downloads table.
	@Override
	public void onCreate( SupportSQLiteDatabase db ) {
		Intrinsics.checkNotNullParameter( db, "db" );
		// download_id is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid.
		db.execSQL( "CREATE TABLE downloads (download_id INTEGER PRIMARY KEY, content_id TEXT, download_title TEXT, bytes_downloaded INTEGER, " +
			"download_size " +
			"INTEGER, download_status INTEGER, download_uri TEXT)" );
	}
	
	// Version changes leave the table as it is.
	@Override
	public void onUpgrade( SupportSQLiteDatabase db, int oldVersion, int newVersion ) {
		Intrinsics.checkNotNullParameter( db, "db" );
	}
}
