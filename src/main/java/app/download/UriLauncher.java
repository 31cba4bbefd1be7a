package app.download;

import h4.Completable;

/**
 * Opens the local file recorded in a download ticket.
 */
public interface UriLauncher {
	Completable open(DownloadTicket aDownloadTicket);
}
