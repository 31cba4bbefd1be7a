/*
 * Opens a download ticket's file, reporting the outcome through a Completable.
 */
package app.download;

import io.reactivex.Completable;

public interface UriLauncher {
	Completable open(DownloadTicket aDownloadTicket);
}
