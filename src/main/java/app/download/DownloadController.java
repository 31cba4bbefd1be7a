/*
 * Contract for queueing content for download, watching download progress while monitoring is on,
 * and opening a ticket's file.
 */
package app.download;

import api.client.ContentItem;

import io.reactivex.Completable;

public interface DownloadController {
	Completable enqueue(ContentItem aDataItem);
	
	void startMonitoring();
	
	void stopMonitoring();
	
	Completable openTicket(DownloadTicket aDownloadTicket);
}
