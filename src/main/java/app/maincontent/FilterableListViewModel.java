package app.maincontent;

import android.annotation.SuppressLint;

import api.client.ApiException;
import api.client.ApiException2;

import app.extensions.ObservableUtils;
import app.provider.PreferenceStore;
import app.provider.StringProvider;
import app.teamcontent.SortOption;

import com.ralvaza.caltenix.R;

import java.util.EnumSet;
import java.util.List;

public abstract class FilterableListViewModel<T> {
    private final h4.h_2<Boolean> networkAvailable;

    private final StringProvider stringProvider;

    private final PreferenceStore preferenceProvider;
    private final int threshold;
    private final v2.b_2<SortOption> sortMethodSubject;

    private final EnumSet<SortOption> sortMethods;

    private final v2.b_2<String> filterSubject;

    private final v2.b_2<Boolean> isLoadingSubject;

    private final v2.b_2<String> messageSubject;

    private final v2.b_2<Boolean> networkUnavailableSubject;

    private final v2.b_2<List<T>> dataSubject;

    private final v2.b_2<String> errorMessageSubject;

    public abstract h4.n_2<List<T>> getDataSource();

    public abstract List<T> filterItems(List<? extends T> data, String filter);

    public int getThreshold() {
        return this.threshold;
    }

    public abstract EnumSet<SortOption> getSortMethods();

    public abstract List<T> sortItems(List<? extends T> data, SortOption sortMethod);

    @SuppressLint({"CheckResult"})
    public final void load() {
        t6.a_2.a("Loading data");

        // Duplicate network states are collapsed before the loading and error state is reset.
        this.networkAvailable.y()
                .A0(e5.a_2.a())
                .F(hasNetwork -> onNetworkChanged(this, hasNetwork))
                .L(hasNetwork -> isNetworkAvailable(hasNetwork))
                .D0(1L)//only the first available network state
                .B0(hasNetwork -> loadData(this, hasNetwork))//load data
                .x0(data -> onDataLoaded(this, data), error -> onLoadError(this, error));
    }

    public h4.h_2<SortOption> getSortMethodStream() {

        h4.h_2<SortOption> stream = this.sortMethodSubject.X();
        return stream;
    }

    public h4.h_2<Boolean> getHasEnoughItemsStream() {
        // The answer is recomputed for each new list; nothing is emitted before the first load
        // because the data relay starts empty.
        h4.h_2 stream = this.dataSubject.d0(data -> hasEnoughItems(this, data));

        return stream;
    }

    public void setSortMethod(SortOption sortMethod) {
        this.sortMethodSubject.accept(sortMethod);
    }

    public final void setFilterText(String filterText) {
        this.filterSubject.accept(filterText);
    }

    public final h4.h_2<Boolean> getNetworkUnavailableStream() {

        h4.h_2<Boolean> stream = this.networkUnavailableSubject.X();  // hides networkUnavailableSubject under an observable
        return stream;
    }

    public final h4.h_2<String> getErrorMessageStream() {
        h4.h_2<String> stream = this.errorMessageSubject.X();
        return stream;
    }

    public final h4.h_2<String> getFilterStream() {
        h4.h_2<String> stream = this.filterSubject.X();
        return stream;
    }

    public final h4.h_2<Boolean> getLoadingStream() {
        h4.h_2<Boolean> stream = this.isLoadingSubject.X();
        return stream;
    }

    public final h4.h_2<String> getMessageStream() {
        h4.h_2<String> stream = this.messageSubject.X();
        return stream;
    }

    public final h4.h_2<List<T>> getItemsStream() {

        // Repeated identical lists and sort options are dropped before combining.
        h4.h_2<List<T>> data = this.dataSubject.X().y();
        h4.h_2<SortOption> sortMethodStream = this.getSortMethodStream().y();

        // A result is emitted only after data, sort and filter have each produced a value.
        h4.h_2 items = ObservableUtils.combineLatest(data, sortMethodStream, this.getFilterStream()).d0(values -> processItems(this, values));
        return items;
    }


    private static final <T> h4.j_2<List<T>> loadData(FilterableListViewModel<T> viewModel, Boolean hasNetwork) {
        return viewModel.getDataSource().q();
    }


    private static final void onDataLoaded(FilterableListViewModel viewModel, List data) {


        // The message is cleared and loading is switched off before the data goes out, so
        // subscribers never see stale state with new data.
        viewModel.messageSubject.accept("");
        viewModel.isLoadingSubject.accept(false);
        viewModel.dataSubject.accept(data);//put an updated list into dataSubject
    }

    private static final void onLoadError(FilterableListViewModel viewModel, Throwable error) {


        t6.a_2.d(error, "Error while loading data");
        viewModel.messageSubject.accept("");
        viewModel.isLoadingSubject.accept(false);
        // Authentication failures are logged but show no error message.
        if (error instanceof ApiException) {
            t6.a_2.a("Authentication Exception");
        } else {
            if (error instanceof ApiException2) {
                ApiException2 requestError = (ApiException2)error;
                // A positive status code is shown in the message, for example 404; zero or less
                // falls back to the generic text.
                if (requestError.getStatusCode() > 0) {
                    viewModel.errorMessageSubject.accept(viewModel.stringProvider.formatString(R.string.string_request_error_with_code, requestError.getStatusCode()));
                    return;
                }
            }

            viewModel.errorMessageSubject.accept(viewModel.stringProvider.getString(R.string.string_request_error));
        }
    }

    private static final Boolean hasEnoughItems(FilterableListViewModel viewModel, List data) {


        // The threshold is fixed at 10, so nine items give false and ten give true.
        Boolean enough = data.size() >= viewModel.getThreshold();
        return enough;
    }

    private static final List processItems(FilterableListViewModel viewModel, g5.n_2 values) {


        List processedData = (List)values.a();
        SortOption sortMethod = (SortOption)values.b();
        String filterText = (String)values.c();

        // filtering and sorting only apply once the list reaches the threshold
        if (processedData.size() >= viewModel.getThreshold()) {

            if (filterText.length() > 0) {
                processedData = viewModel.filterItems(processedData, filterText);
            }

            if (sortMethod != SortOption.None) {
                processedData = viewModel.sortItems(processedData, sortMethod);
            }
        }

        return processedData;
    }

    private static final void onNetworkChanged(FilterableListViewModel viewModel, Boolean hasNetwork) {


        // Each network change clears the previous error and loading state.
        viewModel.isLoadingSubject.accept(false);
        viewModel.errorMessageSubject.accept("");
        if (hasNetwork) {
            viewModel.networkUnavailableSubject.accept(false);
            viewModel.messageSubject.accept("");
        } else {
            viewModel.networkUnavailableSubject.accept(true);
            viewModel.messageSubject.accept(viewModel.stringProvider.getString(R.string.network_unavailable));
        }

    }

    private static final boolean isNetworkAvailable(Boolean hasNetwork) {
        return hasNetwork;
    }

    public FilterableListViewModel(h4.h_2<Boolean> networkAvailabilityStream, StringProvider stringProvider, PreferenceStore preferenceProvider) {
        super();
        this.networkAvailable = networkAvailabilityStream;
        this.stringProvider = stringProvider;
        this.preferenceProvider = preferenceProvider;
        // Fixed threshold; subclasses may override getThreshold, but processItems and
        // hasEnoughItems read it through that getter.
        this.threshold = 10;
        this.sortMethods = SortOption.sets.all();
        this.sortMethodSubject = v2.b_2.O0(SortOption.None);
        this.filterSubject = v2.b_2.O0("");
        this.isLoadingSubject = v2.b_2.O0(false);
        this.messageSubject = v2.b_2.O0("");
        this.networkUnavailableSubject = v2.b_2.O0(false);
        // Unlike the other relays this one has no starting value, so the item streams stay silent
        // until the first load.
        v2.b_2<List<T>> dataRelay = v2.b_2.N0();
        this.dataSubject = dataRelay;
        this.errorMessageSubject = v2.b_2.O0("");
    }
}
