package streams;

import discovery.ServiceProvider;
import io.reactivex.Observable;

/**
 * Turns an organization into its server's base URL.
 */
public final class ObservableExtensions {
    private ObservableExtensions() {
    }

    public static Observable<String> toBaseUrl(Observable<String> organization) {
        return organization.map(ServiceProvider.INSTANCE::getBaseUrl);
    }

    public static Observable<String> distinct(Observable<String> organization) {
        // Compares the URLs, so two organizations in a row with the same base URL emit once.
        return toBaseUrl(organization).distinctUntilChanged();
    }

    /**
     * Same stream as toBaseUrl, without the distinct step.
     */
    public static Observable<String> toUrl(Observable<String> organization) {
        return toBaseUrl(organization);
    }
}
