/*
 * Base view model for a list that is loaded once a network is available and is then shown filtered
 * and sorted. Subclasses supply the data source, the filter rule, the sort rule and the offered
 * sort options. This class holds the state in behavior relays: the loaded list, the sort option,
 * the filter text, and the loading, message, error and no-network values. load watches the network
 * stream, reports each change, and on the first available state fetches the data source once, then
 * pushes either the list or an error message into the relays. getItemsStream recombines the list
 * with the latest sort and filter choices; views read everything else through hidden streams.
 */
package app.maincontent;

import android.annotation.SuppressLint;

import api.client.ApiException;
import api.client.ApiException2;

import app.extensions.ObservableUtils;
import app.data.PreferenceStore;
import app.data.StringProvider;
import app.teamcontent.SortOption;

import com.ralvaza.caltenix.R;

import java.util.EnumSet;
import java.util.List;
import com.jakewharton.rxrelay2.BehaviorRelay;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import kotlin.Triple;
import timber.log.Timber;

public abstract class FilterableListViewModel<T> {
    /**
     * Network availability input. load stops listening to it after its first true value.
     */
    private final Observable<Boolean> networkAvailable;

    private final StringProvider stringProvider;

    private final PreferenceStore preferenceProvider;
    /**
     * Minimum list size, set to 10 in the constructor. At or above it, filtering, sorting and the
     * sort/filter controls take effect.
     */
    private final int threshold;
    /**
     * Starts at SortOption.None, which processItems treats as no sorting.
     */
    private final BehaviorRelay<SortOption> sortMethodSubject;

    private final EnumSet<SortOption> sortMethods;

    /**
     * Starts as empty text, which processItems treats as no filter.
     */
    private final BehaviorRelay<String> filterSubject;

    private final BehaviorRelay<Boolean> isLoadingSubject;

    private final BehaviorRelay<String> messageSubject;

    private final BehaviorRelay<Boolean> networkUnavailableSubject;

    /**
     * Created without a default value, so the items and has-enough-items streams emit nothing
     * until the first successful load.
     */
    private final BehaviorRelay<List<T>> dataSubject;

    private final BehaviorRelay<String> errorMessageSubject;

    /**
     * Queried once per load, after the network first reports that it is available.
     */
    public abstract Single<List<T>> getDataSource();

    public abstract List<T> filterItems(List<? extends T> data, String filter);

    public int getThreshold() {
        return this.threshold;
    }

    public abstract EnumSet<SortOption> getSortMethods();

    public abstract List<T> sortItems(List<? extends T> data, SortOption sortMethod);

    @SuppressLint({"CheckResult"})
    public final void load() {
        Timber.d("Loading data");

        this.networkAvailable.distinctUntilChanged()
                .subscribeOn(Schedulers.computation())
                .doOnNext(hasNetwork -> onNetworkChanged(this, hasNetwork))
                .filter(hasNetwork -> isNetworkAvailable(hasNetwork))
                .take(1L)//only the first available network state
                .switchMap(hasNetwork -> loadData(this, hasNetwork))//load data
                .subscribe(data -> onDataLoaded(this, data), error -> onLoadError(this, error));
    }

    public final void initialize() {
        load();
    }

    public final Observable<List<T>> getDataStream() {
        return getItemsStream();
    }

    public final Observable<Boolean> getIsLoadingStream() {
        return getLoadingStream();
    }

    public final Observable<Boolean> getShowNetworkUnavailableStream() {
        return getNetworkUnavailableStream();
    }

    /**
     * Emits true once the loaded list holds at least the threshold of 10 items.
     */
    public final Observable<Boolean> getCanSortAndFilterStream() {
        return getHasEnoughItemsStream();
    }

    public Observable<SortOption> getSortMethodStream() {

        Observable<SortOption> stream = this.sortMethodSubject.hide();
        return stream;
    }

    public Observable<Boolean> getHasEnoughItemsStream() {
        Observable stream = this.dataSubject.map(data -> hasEnoughItems(this, data));

        return stream;
    }

    /**
     * Pushes a new option, and the items stream re-sorts the current list with it. Setting the
     * same option again emits nothing new, because the items stream drops repeated options.
     */
    public void setSortMethod(SortOption sortMethod) {
        this.sortMethodSubject.accept(sortMethod);
    }

    /**
     * Every call re-emits the processed list, even for the same text, because the filter stream
     * has no repeat check.
     */
    public final void setFilterText(String filterText) {
        this.filterSubject.accept(filterText);
    }

    public final Observable<Boolean> getNetworkUnavailableStream() {

        Observable<Boolean> stream = this.networkUnavailableSubject.hide();  // hides networkUnavailableSubject under an observable
        return stream;
    }

    public final Observable<String> getErrorMessageStream() {
        Observable<String> stream = this.errorMessageSubject.hide();
        return stream;
    }

    public final Observable<String> getFilterStream() {
        Observable<String> stream = this.filterSubject.hide();
        return stream;
    }

    public final Observable<Boolean> getLoadingStream() {
        Observable<Boolean> stream = this.isLoadingSubject.hide();
        return stream;
    }

    public final Observable<String> getMessageStream() {
        Observable<String> stream = this.messageSubject.hide();
        return stream;
    }

    public final Observable<List<T>> getItemsStream() {

        // Repeats of the same list or the same sort option are dropped; repeats of the filter text
        // are not.
        Observable<List<T>> data = this.dataSubject.hide().distinctUntilChanged();
        Observable<SortOption> sortMethodStream = this.getSortMethodStream().distinctUntilChanged();

        // Nothing is emitted until dataSubject holds a value, because combineLatest needs a value
        // from each source. After that, any change in list, sort or filter recomputes the output
        // through processItems.
        Observable items = ObservableUtils.combineLatest(data, sortMethodStream, this.getFilterStream()).map(values -> processItems(this, values));
        return items;
    }


    /**
     * hasNetwork is always true here because of the filter in load. The data source's single
     * result becomes a one-item observable.
     */
    private static final <T> ObservableSource<List<T>> loadData(FilterableListViewModel<T> viewModel, Boolean hasNetwork) {
        return viewModel.getDataSource().toObservable();
    }


    /**
     * Clears the message and the loading flag before publishing the list, so loading is already
     * off when observers of the items stream receive the new data.
     */
    private static final void onDataLoaded(FilterableListViewModel viewModel, List data) {


        viewModel.messageSubject.accept("");
        viewModel.isLoadingSubject.accept(false);
        viewModel.dataSubject.accept(data);//put an updated list into dataSubject
    }

    /**
     * A failed load has also ended, so loading and the message are cleared just as on success.
     */
    private static final void onLoadError(FilterableListViewModel viewModel, Throwable error) {


        Timber.e(error, "Error while loading data");
        viewModel.messageSubject.accept("");
        viewModel.isLoadingSubject.accept(false);
        // An ApiException gets no user-facing message, only a debug log entry.
        if (error instanceof ApiException) {
            Timber.d("Authentication Exception");
        } else {
            if (error instanceof ApiException2) {
                ApiException2 requestError = (ApiException2)error;
                // A positive status code, such as 404, is shown inside the formatted message. A
                // code of zero or below falls through to the generic message, as does any other
                // error type.
                if (requestError.getStatusCode() > 0) {
                    viewModel.errorMessageSubject.accept(viewModel.stringProvider.formatString(R.string.string_request_error_with_code, requestError.getStatusCode()));
                    return;
                }
            }

            viewModel.errorMessageSubject.accept(viewModel.stringProvider.getString(R.string.string_request_error));
        }
    }

    /**
     * With the threshold of 10, a 9-item list gives false and a 10-item list gives true.
     */
    private static final Boolean hasEnoughItems(FilterableListViewModel viewModel, List data) {


        Boolean enough = data.size() >= viewModel.getThreshold();
        return enough;
    }

    private static final List processItems(FilterableListViewModel viewModel, Triple values) {


        // Reads the list, the sort option and the filter text from the first, second and third
        // parts of the triple.
        List processedData = (List)values.component1();
        SortOption sortMethod = (SortOption)values.component2();
        String filterText = (String)values.component3();

        // filtering and sorting only apply once the list reaches the threshold
        if (processedData.size() >= viewModel.getThreshold()) {

            // Example: with 12 items and the filter "ab", filterItems runs first, so sorting only
            // handles the matches. An empty filter skips this step.
            if (filterText.length() > 0) {
                processedData = viewModel.filterItems(processedData, filterText);
            }

            // SortOption.None keeps the order the list already has.
            if (sortMethod != SortOption.None) {
                processedData = viewModel.sortItems(processedData, sortMethod);
            }
        }

        return processedData;
    }

    private static final void onNetworkChanged(FilterableListViewModel viewModel, Boolean hasNetwork) {


        // Each network change clears the previous error; loading is on while a network is there,
        // as the load starts on it.
        viewModel.isLoadingSubject.accept(hasNetwork);
        viewModel.errorMessageSubject.accept("");
        // With a network, the no-network flag and the message are cleared. Without one, the flag
        // is set and the message shows the network-unavailable string.
        if (hasNetwork) {
            viewModel.networkUnavailableSubject.accept(false);
            viewModel.messageSubject.accept("");
        } else {
            viewModel.networkUnavailableSubject.accept(true);
            viewModel.messageSubject.accept(viewModel.stringProvider.getString(R.string.network_unavailable));
        }

    }

    /**
     * Used as the filter predicate in load, so only true values let a load start.
     */
    private static final boolean isNetworkAvailable(Boolean hasNetwork) {
        return hasNetwork;
    }

    public FilterableListViewModel(Observable<Boolean> networkAvailabilityStream, StringProvider stringProvider, PreferenceStore preferenceProvider) {
        super();
        this.networkAvailable = networkAvailabilityStream;
        this.stringProvider = stringProvider;
        this.preferenceProvider = preferenceProvider;
        this.threshold = 10;
        this.sortMethods = SortOption.sets.all();
        this.sortMethodSubject = BehaviorRelay.createDefault(SortOption.None);
        this.filterSubject = BehaviorRelay.createDefault("");
        this.isLoadingSubject = BehaviorRelay.createDefault(false);
        this.messageSubject = BehaviorRelay.createDefault("");
        this.networkUnavailableSubject = BehaviorRelay.createDefault(false);
        BehaviorRelay<List<T>> dataRelay = BehaviorRelay.create();
        this.dataSubject = dataRelay;
        this.errorMessageSubject = BehaviorRelay.createDefault("");
    }
}
