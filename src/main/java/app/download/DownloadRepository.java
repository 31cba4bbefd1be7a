/*
 * Store of download tickets. Content is enqueued, tickets are updated or removed by download id,
 * by content id or all at once, and the active list or a single content's ticket can be watched as
 * streams.
 */
package app.download;

import java.util.List;

import api.client.ContentItem;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface DownloadRepository {
	Completable enqueue(ContentItem contentItem);
	
	Completable updateTicket(DownloadTicket downloadTicket);
	
	Completable removeTicket(long downloadId);
	
	Completable clearTickets();
	
	Completable removeByContentId(String contentId);
	
	Observable<List<DownloadTicket>> observeActiveTickets();
	
	Observable<DownloadTicket> observeTicket(String contentId);
}
