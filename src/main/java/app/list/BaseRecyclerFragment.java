package app.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.maincontent.FilterableListViewModel;
import app.maincontent.SelectableListAdapter;
import app.model.BoolPredicate;
import app.teamcontent.SortOption;

import com.ralvaza.caltenix.R;

import extensions.ContextExtensions;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Pair;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.text.StringsKt;
import timber.log.Timber;
import com.jakewharton.rxbinding2.view.RxView;

import com.jakewharton.rxbinding2.widget.RxPopupMenu;
import com.jakewharton.rxbinding2.widget.RxSearchView;

/**
 * Base class for fragments with RecyclerView that supports all the following:
 * - search bar for searching items
 * - sort menu for sorting items
 * - loading indicator while data is being loaded asynchronously
 * - message text emitted by the view model
 * - error placeholder if error occurs during loading data
 * - pull to refresh for loading the data again
 * @param <T> Type of data that is being displayed in this RecyclerView
 */
public abstract class BaseRecyclerFragment<T> extends Fragment implements BoolPredicate {
    protected RecyclerView recyclerView;
    protected TextView txtMessage;
    protected Button btnRetry;
    protected View imgError;
    protected View imgNoInternet;
    protected SwipeRefreshLayout swipeRefreshRecycler;
    protected PopupMenu popupSortMenu;
    protected View panelSearchFilter;
    protected View btnSort;
    protected SearchView searchView;

    /**
     * This container is replaced in bindViewModel, so always read it through getDisposables rather
     * than caching it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private FilterableListViewModel<T> viewModel;

    protected final FilterableListViewModel<T> getViewModel() { return viewModel; }

    /**
     * The view cache starts empty and is cleared, not recreated, when the view is torn down.
     */
    public BaseRecyclerFragment() {
        viewCache = new LinkedHashMap<>();
    }

    /**
     * Get the ViewModel for this page. To be implemented in child classes.
     */
    public abstract FilterableListViewModel<T> createViewModel();

    /**
     * Get the Adapter for binding data to the RecyclerView for this page. To be implemented in child classes.
     */
    public abstract SelectableListAdapter<T> createAdapter();


    // region Create
    /**
     * Inflate the view for this Fragment. If you want to inflate another view other than the default "fragment_recycler",
     * then you must override this method and its layout must have views with ids that follow the conventions of the default, such as recyclerView, swipeRefreshRecycler, txtMessage, btnRetry...
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_recycler, container, false);

        // Find all the views that are being used in this fragment and bind to them
        this.setRecyclerView(view.findViewById(R.id.recyclerViewContent));
        this.setTxtMessage(view.findViewById(R.id.txtMessage));
        this.setBtnRetry(view.findViewById(R.id.btnRetry));
        this.setImgError(view.findViewById(R.id.imgViewError));
        this.setImgNoInternet(view.findViewById(R.id.imgViewNoInternet));
        this.setSwipeRefreshRecycler(view.findViewById(R.id.swipeRefreshRecycler));
        this.setPanelSearchFilter(view.findViewById(R.id.panelSearchFilter));
        this.setSearchView(view.findViewById(R.id.searchBar));
        this.setBtnSort(view.findViewById(R.id.btnSort));

        // Bind the adapter
        this.getRecyclerView().setAdapter(this.createAdapter());

        // Bind refresh event
        this.getSwipeRefreshRecycler().setOnRefreshListener(() -> onRefresh(this));

        // Bind the View model
        this.viewModel = this.createViewModel();

        // Get the view model's sort methods
        final EnumSet<SortOption> sortMethods = viewModel != null
                ? viewModel.getSortMethods()
                : null;
        // A missing view model or a null set of sort methods falls back to {None}. This builds the
        // menu with only the None item and hides the sort button.
        final EnumSet<SortOption> availableSortOptions = sortMethods != null
                ? sortMethods
                : EnumSet.of(SortOption.None);

        // The sort button is hidden when the allowed set is empty or holds only None. For example,
        // {None} hides it, while {None, Date} or {Size} shows it.
        final boolean shouldShowSortMenu = !(availableSortOptions.size() == 0 || (availableSortOptions.size() == 1 && availableSortOptions.contains(SortOption.None)));
        final int btnSortVisibility = shouldShowSortMenu ? View.VISIBLE : View.GONE;

        // Build sort menu and hide options that are not allowed by the view model
        this.setPopupSortMenu(buildSortMenu(this.getBtnSort(), availableSortOptions));

        // Show or hide the sort button based on whether sorting is allowed by the view model
        this.getBtnSort().setVisibility(btnSortVisibility);

        // Bind to the retry button
        this.getBtnRetry().setOnClickListener(button -> onRetryClicked(this, button));

        // Without a view model no streams are subscribed. The refresh and retry handlers also
        // check for null, so they do nothing in that case.
        if(this.viewModel != null){
            this.bindViewModel(viewModel);
        }

        return view;
    }

    /**
     * Handle pull-to-refresh event
     */
    private static void onRefresh(BaseRecyclerFragment recyclerFragment){
        FilterableListViewModel viewModel = recyclerFragment.getViewModel();
        // Pull-to-refresh reloads the data. The refreshing indicator is driven by the loading
        // stream, not set directly here.
        if(viewModel != null) viewModel.load();
    }

    /**
     * Handle retry button clicked.
     */
    private static void onRetryClicked(BaseRecyclerFragment recyclerFragment, View button){
        FilterableListViewModel viewModel = recyclerFragment.getViewModel();
        // Retry triggers the same reload as pull-to-refresh. The error image and retry button are
        // then updated by the error state stream.
        if(viewModel != null) viewModel.load();
    }

    /**
     * Hide or show options in the popup menu based on what the view model allows.
     */
    private PopupMenu buildSortMenu(View view, EnumSet<SortOption> availableOptions){
        // Create sort menu
        final PopupMenu menu = new PopupMenu(this.getContext(), view);

        // Inflate the menu from R.menu xml
        menu.inflate(R.menu.menu_sort);

        // Find and cache the menu items
        final MenuItem itemNone = menu.getMenu().findItem(R.id.menuItemNone);
        final MenuItem itemAlphaAscending = menu.getMenu().findItem(R.id.menuItemAlphabeticalAscending);
        final MenuItem itemAlphaDescending = menu.getMenu().findItem(R.id.menuItemAlphabeticalDescending);
        final MenuItem itemSize = menu.getMenu().findItem(R.id.menuItemSize);
        final MenuItem itemDate = menu.getMenu().findItem(R.id.menuItemDate);

        // Show or hide the sort options based on what the view model allows
        itemNone.setVisible(availableOptions.contains(SortOption.None));
        itemAlphaAscending.setVisible(availableOptions.contains(SortOption.AlphabeticallyAscending));
        itemAlphaDescending.setVisible(availableOptions.contains(SortOption.AlphabeticallyDescending));
        itemSize.setVisible(availableOptions.contains(SortOption.Size));
        itemDate.setVisible(availableOptions.contains(SortOption.Date));

        return menu;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        // Subscriptions are disposed here, after the superclass call, so no handler touches views
        // once this runs.
        this.disposeSubscriptions();
    }

    /**
     * Bind to the view model and subscribe event handlers to the observables
     * Override this method to subscribe to more observables in derived classes. Or you can subscribe to more observables outside this class.
     */
    public void bindViewModel(FilterableListViewModel<T> viewModel){
        // Existing subscriptions are disposed and the container is replaced before subscribing
        // again. Calling this twice therefore leaves one set of handlers, not duplicates.
        this.disposeSubscriptions();
        disposables = new CompositeDisposable();
        Timber.d("Creating subscriptions");

        final var disp = getDisposables();
        // Update loading state
        disp.addAll(subscribeLoading(viewModel),
            // Update the data
            subscribeData(viewModel),
            // Update error state
            subscribeErrorState(viewModel),
            // Update internet availability state
            subscribeShowNetwork(viewModel),
            // Update messages
            subscribeMessage(viewModel),
            // Bind searching and sorting
            subscribeSearchAndSort(viewModel)
        );
    }

    /**
     * Dispose all the subscriptions. Override this method to dispose other subscriptions outside this class.
     */
    public void disposeSubscriptions(){
        Timber.d("Disposing subscriptions");
        // The container is cleared and then disposed. bindViewModel creates a fresh one because a
        // disposed container cannot be reused.
        this.disposables.dispose();
        this.disposables.clear();
    }

    /**
     * Bind to the loading state from ViewModel
     */
    private Disposable subscribeLoading(FilterableListViewModel<T> viewModel){
        return viewModel.getIsLoadingStream()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(b -> {
                // The swipe indicator mirrors the loading flag both ways, so a manual pull is also
                // turned off when loading ends.
                Timber.d("IsLoading: " + b);
                this.getSwipeRefreshRecycler().setRefreshing(b);
            });
    }

    /**
     * Bind to the data from ViewModel
     */
    private Disposable subscribeData(FilterableListViewModel<T> viewModel){
        return viewModel.getDataStream()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                data -> {
                    Timber.d("Data emitted: " + data.size());
                    final var adapter = this.getRecyclerView().getAdapter();
                    // Data is applied only when the adapter is a SelectableListAdapter. Any other
                    // adapter silently ignores emitted data.
                    SelectableListAdapter<T> slAdapter = adapter instanceof SelectableListAdapter ? (SelectableListAdapter<T>)adapter : null;
                    if(slAdapter != null) {
                        slAdapter.setItems(data);
                        Timber.d("Notifying data set changed");
                        slAdapter.notifyDataSetChanged();
                    }
                },
                ex -> Timber.e(ex,"Error updating data")
            );
    }

    /**
     * Bind to the error state from the ViewModel
     */
    private Disposable subscribeErrorState(FilterableListViewModel<T> viewModel){
        // The error message is mapped to a flag: any non-empty message shows the error image and
        // retry button, and an empty one hides them.
        return viewModel.getErrorMessageStream()
            .distinctUntilChanged()
            .subscribeOn(Schedulers.computation())
            .map(msg -> !StringsKt.isBlank(msg))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                b -> {
                    Timber.d("IsInErrorState: " + b);
                    if (b) {
                        this.getImgError().setVisibility(View.VISIBLE);
                        this.getBtnRetry().setVisibility(View.VISIBLE);
                    } else {
                        this.getImgError().setVisibility(View.GONE);
                        this.getBtnRetry().setVisibility(View.GONE);
                    }
                },
                ex -> Timber.e(ex,"Error setting error state")
            );
    }

    private Disposable subscribeMessage(FilterableListViewModel<T> viewModel){
        // The message and error streams are combined, so a text update happens whenever either
        // stream emits.
        return Observable.combineLatest(
                viewModel.getMessageStream(),
                viewModel.getErrorMessageStream(),
                (message, errMessage) -> {
                    Context context = this.getContext();
                    if (context == null) {
                        // Throwing here turns the combined stream into an error, which the error
                        // handler below logs. No further messages are shown after that.
                        throw new IllegalStateException("No context");
                    }
                    // A non-empty error message takes precedence over the plain message and
                    // switches the text color to the error attribute. Both strings are read with
                    // length(), so neither stream may emit null.
                    int color = (errMessage.length() > 0)
                            ? ContextExtensions.getColorFromAttr(context, R.attr.colorErrorForeground)
                            : ContextExtensions.getColorFromAttr(context, R.attr.colorPrimaryForeground);

                    return (errMessage.length() > 0)
                        ? new Pair<>(errMessage, color)
                        : new Pair<>(message, color);
                })
            .distinctUntilChanged()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(pair -> {
                var message = pair.component1();
                var color = pair.component2();
                Timber.d("Message emitted " + message);
                // A non-empty message replaces the list: the text is shown and the RecyclerView is
                // hidden. An empty message restores the list.
                if(!StringsKt.isBlank(message)) {
                    this.getTxtMessage().setVisibility(View.VISIBLE);
                    this.getRecyclerView().setVisibility(View.GONE);
                    this.getTxtMessage().setText(message);
                    this.getTxtMessage().setTextColor(color);
                } else {
                    this.getTxtMessage().setVisibility(View.GONE);
                    this.getRecyclerView().setVisibility(View.VISIBLE);
                    // The text is still reset on the empty branch, so stale text never reappears
                    // if visibility changes elsewhere.
                    this.getTxtMessage().setText(message);
                }
            }, ex -> Timber.e(ex,"Error updating message"));
    }

    /**
     * Show or hide the no-internet image based on network availability.
     */
    private Disposable subscribeShowNetwork(FilterableListViewModel<T> viewModel){
        // The no-internet image is toggled independently of the error image, so both can be
        // visible at once.
        return viewModel.getShowNetworkUnavailableStream()
            .distinctUntilChanged()
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                b -> {
                    Timber.d("ShowInternetUnavailable: " + b);
                    if (b) {
                        this.getImgNoInternet().setVisibility(View.VISIBLE);
                    } else {
                        this.getImgNoInternet().setVisibility(View.GONE);
                    }
                },
                ex -> Timber.e(ex,"Error with internet availability")
            );
    }

    private Disposable subscribeSearchAndSort(FilterableListViewModel<T> viewModel){
        // The four subscriptions are grouped and returned as one disposable. Disposing that one
        // disposable through the fragment's container ends all of them together.
        final CompositeDisposable composite = new CompositeDisposable();

        // Subscribe to observable that emits a boolean that indicates whether search and sort is allowed by ViewModel
        // and map that boolean to visibility value to bind to the panel
        // Show or hide the Search and Sort panel
        Disposable disSearchPanelVisibility = viewModel.getCanSortAndFilterStream()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.computation())
                // Map boolean to visibility values
                .map(
                        b -> b ? View.VISIBLE : View.GONE
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        visibility -> this.getPanelSearchFilter().setVisibility(visibility),
                        ex -> Timber.e(ex, "Error with search and filter visibility stream")
                );

        // Update the filter text in ViewModel when SearchView changes
        // Filter the list using filter text
            Disposable disFilter = RxSearchView.queryTextChanges(this.getSearchView())
                    // Update the fragment immediately when user starts typing
                    .subscribeOn(AndroidSchedulers.mainThread())
                    // When user pauses, then filter the data in background
                    .debounce(250, TimeUnit.MILLISECONDS, Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .subscribe(
                            query -> viewModel.setFilterText(query.toString()),
                            ex -> Timber.e(ex,"Error with filter stream")
                    );

        // Show sort Menu when Sort button is clicked
            Disposable disShowSortMenu = RxView.clicks(this.getBtnSort())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .withLatestFrom(viewModel.getSortMethodStream(), (t1, method) -> method)
                    // Show sort menu on the main thread
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            method -> {
                                // Check correct menu item corresponding to the current Sort Method gotten from ViewModel
                                final int id = method == SortOption.AlphabeticallyAscending
                                        ? R.id.menuItemAlphabeticalAscending
                                        : method == SortOption.AlphabeticallyDescending
                                        ? R.id.menuItemAlphabeticalDescending
                                        : method == SortOption.Date
                                        ? R.id.menuItemDate
                                        : method == SortOption.Size
                                        ? R.id.menuItemSize
                                        : R.id.menuItemNone;

                                // The menu item matching the view model's current sort method is
                                // checked each time before showing. Any method not listed above
                                // falls back to the None item.
                                this.getPopupSortMenu().getMenu().findItem(id).setChecked(true);

                                // Clear focus from search bar
                                this.getSearchView().clearFocus();

                                // Show the menu
                                this.getPopupSortMenu().show();

                            },
                            ex -> Timber.e(ex, "Error menu button stream")
                    );


        // Update sort method in ViewModel when sort menu item is clicked.
            Disposable disMenuItemClicks = RxPopupMenu.itemClicks(this.getPopupSortMenu())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            menuItem -> {
                                final SortOption method;
                                switch (menuItem.getItemId()) {
                                    // Item ids not listed below return early, so the view model's
                                    // sort method is left unchanged.
                                    default: return;

                                    case R.id.menuItemAlphabeticalAscending: method = SortOption.AlphabeticallyAscending;
                                        break;

                                    case R.id.menuItemAlphabeticalDescending: method = SortOption.AlphabeticallyDescending;
                                        break;

                                    case R.id.menuItemDate: method = SortOption.Date;
                                        break;

                                    case R.id.menuItemSize: method = SortOption.Size;
                                        break;

                                    case R.id.menuItemNone: method = SortOption.None;
                                        break;
                                }

                                // Only reached for a recognised item id, so method is always
                                // assigned here.
                                viewModel.setSortMethod(method);
                            },
                            ex -> Timber.e(ex, "Error with menu button clicks stream")
                    );


        // Dispose the new subscriptions when this fragment is disposed.
        DisposableKt.addTo(disSearchPanelVisibility ,composite);
        // Each subscription must be added here, otherwise it would survive disposeSubscriptions
        // and keep the search view and menu bound to an old view model.
        DisposableKt.addTo(disFilter ,composite);
        DisposableKt.addTo(disShowSortMenu ,composite);
        DisposableKt.addTo(disMenuItemClicks ,composite);

        return composite;
    }

    @Override
    public boolean test(boolean unused) {
        // If there is text in search bar, then clear it and return true, otherwise return false
        final boolean isSatisfied = this.getSearchView().getQuery().length() > 0;
        // Passing true also submits the empty query, so the filter stream sees the cleared text. A
        // true result means the search bar was cleared and the request was handled here; false
        // means nothing was typed.
        if(isSatisfied) this.getSearchView().setQuery("", true);
        return isSatisfied;
    }

    // endregion Create

    // region View Cache

    /** Utility for caching Views **/
    public Map<Integer, View> viewCache;

    public void clearViewCache(){viewCache.clear();}
    // endregion View Cache

    //region Destroy View
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the superclass call so no view from the old hierarchy is
        // reused with a new one.
        this.clearViewCache();
    }
    //endregion Destroy View

    // region Binds
    protected final Button getBtnRetry() { return btnRetry; }
    protected final void setBtnRetry(Button btn) { btnRetry = btn; }

    protected final View getImgError() { return imgError; }
    protected final void setImgError(View view) { imgError = view; }

    protected final CompositeDisposable getDisposables() { return disposables; }
    protected final View getImgNoInternet() { return imgNoInternet; }
    protected final void setImgNoInternet(View view) { imgNoInternet = view; }

    protected final RecyclerView getRecyclerView() { return recyclerView; }
    protected final void setRecyclerView(RecyclerView rc) { recyclerView = rc; }

    protected final TextView getTxtMessage() { return txtMessage; }
    protected final void setTxtMessage(TextView txt) { txtMessage = txt; }

    protected final SwipeRefreshLayout getSwipeRefreshRecycler() { return swipeRefreshRecycler; }
    protected final void setSwipeRefreshRecycler(SwipeRefreshLayout rfsh) { swipeRefreshRecycler = rfsh; }

    protected final View getPanelSearchFilter() { return panelSearchFilter; }
    protected final void setPanelSearchFilter(View panel) { panelSearchFilter = panel; }

    protected final PopupMenu getPopupSortMenu() { return popupSortMenu; }
    protected final void setPopupSortMenu(PopupMenu menu) { popupSortMenu = menu; }

    protected final View getBtnSort() { return btnSort; }
    protected final void setBtnSort(View btn) { btnSort = btn; }

    protected final SearchView getSearchView() { return searchView; }
    protected final void setSearchView(SearchView search) { searchView = search; }

    // endregion Binds
}
