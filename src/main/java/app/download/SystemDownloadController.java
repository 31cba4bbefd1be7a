/*
 * Keeps stored tickets in step with Android's DownloadManager. startMonitoring subscribes to a 500
 * ms poll that takes the repository's latest active ticket list. For each tick it queries the
 * manager for those ids, writes back each row's bytes, local URI and status, and removes tickets
 * that got no row. stopMonitoring disposes that subscription. enqueue and openTicket only pass
 * through to the repository and the launcher.
 */
package app.download;

import android.app.DownloadManager;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

import api.client.ContentItem;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.CompositeDisposable;
import logging.Logger;

public final class SystemDownloadController implements DownloadController {
	private final DownloadRepository repository;
	private final DownloadManager downloadManager;
	private final UriLauncher uriLauncher;
	/**
	 * Holds the single polling subscription; startPolling replaces it each time.
	 */
	private CompositeDisposable disposables;
	
	public SystemDownloadController( DownloadRepository repo, DownloadManager downloadManager, UriLauncher uriLauncher ) {
		Intrinsics.checkNotNullParameter( repo, "repo" );
		Intrinsics.checkNotNullParameter( downloadManager, "downloadManager" );
		Intrinsics.checkNotNullParameter( uriLauncher, "uriLauncher" );
		this.repository = repo;
		this.downloadManager = downloadManager;
		this.uriLauncher = uriLauncher;
		this.disposables = new CompositeDisposable();
	}
	
	// Every 500 ms emits the latest ticket list, skipping empty ones.
	private final Observable<List<DownloadTicket>> pollActiveTickets() {
		// withLatestFrom drops ticks until observeActiveTickets has emitted at least once, then
		// pairs each tick with its most recent list.
		Observable<List<DownloadTicket>> activeTickets = Observable.interval( 500L, TimeUnit.MILLISECONDS )
			.withLatestFrom( this.repository.observeActiveTickets(), SystemDownloadController::selectTickets )
			.filter( SystemDownloadController::hasActiveTickets );
		Intrinsics.checkNotNullExpressionValue( activeTickets, "intervalObservable.withL…-> tickets.isNotEmpty() }" );
		return activeTickets;
	}
	
	private static final List<DownloadTicket> selectTickets( Long tick, List<DownloadTicket> tickets ) {
		Intrinsics.checkNotNullParameter( tick, "<anonymous parameter 0>" );
		Intrinsics.checkNotNullParameter( tickets, "tickets" );
		return tickets;
	}
	
	private static final boolean hasActiveTickets( List tickets ) {
		Intrinsics.checkNotNullParameter( tickets, "tickets" );
		return !tickets.isEmpty();
	}
	
	private final void startPolling() {
		// Disposing first means a second start replaces the running poll instead of adding
		// another.
		this.disposeSubscription();
		// A fresh composite is needed because a disposed CompositeDisposable immediately disposes
		// anything added to it later.
		this.disposables = new CompositeDisposable();
		CompositeDisposable subscriptions = this.disposables;
		// The download manager queries run on a new thread; an error is logged and ends this
		// subscription until monitoring restarts.
		subscriptions.add( this.pollActiveTickets().subscribeOn( Schedulers.newThread() ).subscribe( activeDownloads -> refreshDownloads( this, activeDownloads ), SystemDownloadController::logError ) );
	}
	
	private static final void refreshDownloads( SystemDownloadController this$0, List activeDownloads ) {
		Intrinsics.checkNotNullParameter( this$0, "this$0" );
		Intrinsics.checkNotNullExpressionValue( activeDownloads, "activeDownloads" );
		Collection downloadIds = new ArrayList( CollectionsKt.collectionSizeOrDefault( activeDownloads, 10 ) );
		Iterator ticketIterator = activeDownloads.iterator();
		while ( ticketIterator.hasNext() ) {
			downloadIds.add( ( ( DownloadTicket )ticketIterator.next() ).getDownloadId() );
		}
		// Matched ids are removed from this mutable copy while reading the cursor, so the ids left
		// over are those with no row in the download manager.
		List remainingDownloadIds = CollectionsKt.toMutableList( ( Iterable )downloadIds );
		DownloadManager.Query query = new DownloadManager.Query();
		long[] idArray = CollectionsKt.toLongArray( ( Collection )remainingDownloadIds );
		DownloadManager.Query filteredQuery = query.setFilterById(Arrays.copyOf( idArray, idArray.length ));
		Cursor cursor = this$0.downloadManager.query( filteredQuery );
		try {
			while ( cursor.moveToNext() ) {
				long id = cursor.getLong( cursor.getColumnIndex( "_id" ) );
				long bytesDownloadedSoFar = cursor.getLong( cursor.getColumnIndex( "bytes_so_far" ) );
				String localUri = cursor.getString( cursor.getColumnIndex( "local_uri" ) );
				String localUriOrEmpty;
				// The local URI column can be null before the file exists. The ticket requires a
				// non-null value, so null becomes "".
				if ( localUri == null ) {
					localUriOrEmpty = "";
				} else {
					localUriOrEmpty = localUri;
				}
				int downloadStatus = cursor.getInt( cursor.getColumnIndex( "status" ) );
				Iterator candidates = activeDownloads.iterator();
				// Finds the ticket with the row's id. A row with no matching ticket throws
				// NoSuchElementException, which ends the poll through logError.
				while ( true ) {
					if ( !candidates.hasNext() ) {
						throw new NoSuchElementException( "Collection contains no element matching the predicate." );
					}
					Object element = candidates.next();
					if ( ( ( DownloadTicket )element ).getDownloadId() == id ) {
						DownloadTicket ticket = ( DownloadTicket )element;
						// id is a long, so it is boxed to Long and List.remove(Object) removes
						// that value rather than an index.
						remainingDownloadIds.remove( id );
						// In the nested copies below, masks 119, 63 and 95 each clear one bit (8,
						// 64, 32). Each copy therefore takes just bytesDownloaded, then localUri,
						// then status from the row.
						Logger.debug( "Bytes Downloaded So Far: " + bytesDownloadedSoFar );
						// Logs a fraction, not a percentage: 512 of 2048 bytes prints 0.25.
						Logger.debug( "Percent Complete: " + ( ( float )bytesDownloadedSoFar ) / ticket.getTotalSize() );
						// Applies the downloaded bytes, then the local URI, then the status.
						DownloadTicket updatedTicket = DownloadTicket.copyWithDefaults( DownloadTicket.copyWithDefaults( DownloadTicket.copyWithDefaults( ticket,
							0L,
							( String )null,
							( String )null,
							bytesDownloadedSoFar,
							0L,
							0,
							( String )null,
							119,
							( Object )null ), 0L, ( String )null, ( String )null, 0L, 0L, 0, localUriOrEmpty, 63, ( Object )null ),
							0L, ( String )null, ( String )null, 0L, 0L, downloadStatus, ( String )null, 95, ( Object )null );
						Logger.debug( "Updating ticket" );
						// Each update finishes before the next row is read. A failed write is
						// rethrown here and ends the poll through logError.
						this$0.repository.updateTicket( updatedTicket ).blockingAwait();
						break;
					}
				}
			}
		} finally {
			// Runs even when the ticket lookup or an update throws.
			cursor.close();
		}
		// Tickets the download manager no longer knows about are removed.
		if ( true ^ remainingDownloadIds.isEmpty() ) {
			Logger.warn( "No info for " + remainingDownloadIds.size() + " downloads?" );
			Iterator idIterator = remainingDownloadIds.iterator();
			while ( idIterator.hasNext() ) {
				long element = ( ( Number )idIterator.next() ).longValue();
				// Removals also run one at a time and block until each completes.
				this$0.repository.removeTicket( element ).blockingAwait();
			}
		}
	}
	
	private static final void logError( Throwable e ) {
		Logger.d(e,"Error with download manager service");
	}
	
	private final void disposeSubscription() {
		// Disposes and then clears; stopping leaves the composite disposed until the next start
		// replaces it.
		this.disposables.dispose();
		this.disposables.clear();
	}
	
	@Override
	public Completable enqueue( final ContentItem dataItem ) {
		Intrinsics.checkNotNullParameter( dataItem, "dataItem" );
		// Only stores the item; polling still depends on startMonitoring.
		return this.repository.enqueue( dataItem );
	}
	
	@Override
	public void startMonitoring() {
		this.startPolling();
	}
	
	@Override
	public void stopMonitoring() {
		this.disposeSubscription();
	}
	
	@Override
	public Completable openTicket( final DownloadTicket downloadTicket ) {
		Intrinsics.checkNotNullParameter( downloadTicket, "downloadTicket" );
		return this.uriLauncher.open( downloadTicket );
	}
}
