/*
 * Supplies the team content list. It waits for the first available auth service, fetches its
 * content items, wraps each one in a ContentItemViewModel and returns them sorted by name. It
 * overrides filtering by name or description and sorting by the chosen SortOption. It stores that
 * choice under a preference key, which the constructor restores. While mapping, an item with the
 * config archive's name is also pushed to a relay that callers observe through
 * getContentItemStream.
 */
package app.teamcontent;

import api.client.ContentItem;
import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.StringProvider;
import app.download.DownloadController;
import app.download.DownloadRepository;
import app.maincontent.FilterableListViewModel;
import app.model.Optional;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import com.jakewharton.rxrelay2.BehaviorRelay;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

public final class TeamContentListModel extends FilterableListViewModel<ContentItemViewModel> {
    private final PreferenceProvider preferenceProvider;
    private final StringProvider stringProvider;
    /**
     * Holds the latest config archive item and starts as an empty Optional. It is only updated
     * when a fetch contains that item, so a later fetch without it leaves the previous value in
     * place.
     */
    private BehaviorRelay<Optional<ContentItem>> contentItemSubject;
    private final Observable<Optional<AuthService>> teamServiceStream;
    private final DownloadController downloadMonitorService;
    private final DownloadRepository downloadRepository;

    public TeamContentListModel(StringProvider stringProvider, Observable<Boolean> networkAvailabilityStream, Observable<Optional<AuthService>> teamServiceStream, DownloadController downloadMonitorService, DownloadRepository downloadRepository, PreferenceProvider preferenceProvider) {
        super(networkAvailabilityStream, stringProvider, preferenceProvider);
        this.teamServiceStream = teamServiceStream;
        this.downloadMonitorService = downloadMonitorService;
        this.downloadRepository = downloadRepository;
        this.preferenceProvider = preferenceProvider;
        this.stringProvider = stringProvider;
        // An empty stored value means no choice yet and maps to None. Any other value must match a
        // constant name exactly, or valueOf throws IllegalArgumentException; renaming a SortOption
        // constant therefore breaks restoring saved choices.
        String string = preferenceProvider.getString("sort_content_preference", "");
        // This calls the overridden setSortMethod, which writes the preference back, so
        // preferenceProvider must already be assigned.
        setSortMethod(string.length() == 0 ? SortOption.None : SortOption.valueOf(string));
        // BehaviorRelay gives each new subscriber the current value, so the content item stream
        // always starts with an Optional.
        this.contentItemSubject = BehaviorRelay.createDefault(new Optional<>(null));
        Intrinsics.checkNotNullParameter(stringProvider, "stringProvider");
        Intrinsics.checkNotNullParameter(networkAvailabilityStream, "networkAvailabilityStream");
        Intrinsics.checkNotNullParameter(teamServiceStream, "teamServiceStream");
        Intrinsics.checkNotNullParameter(downloadMonitorService, "downloadMonitorService");
        Intrinsics.checkNotNullParameter(downloadRepository, "downloadRepository");

    }

    /**
     * Gives fresh data its default order: name ascending, with null names first as compareValues
     * orders them. It returns a new list and leaves the input as it is.
     */
    private static final List<ContentItemViewModel> sortByName(List<ContentItemViewModel> contentItems) {
        Intrinsics.checkNotNullParameter(contentItems, "contentItems");
        return CollectionsKt.sortedWith(contentItems, new Comparator<ContentItemViewModel>() {
            @Override
            public final int compare(ContentItemViewModel first, ContentItemViewModel second) {
                return ComparisonsKt.compareValues(first.getName(), second.getName());
            }
        });
    }

    private static final boolean hasValue(Optional<AuthService> svc) {
        Intrinsics.checkNotNullParameter(svc, "svc");
        return svc.isPresent();
    }

    /**
     * Runs only after hasValue has passed, so the non-null check holds here.
     */
    private static final AuthService unwrapValue(Optional<AuthService> svc) {
        Intrinsics.checkNotNullParameter(svc, "svc");
        Object value = svc.getValue();
        Intrinsics.checkNotNull(value);
        return (AuthService) value;
    }

    private static final SingleSource<List<ContentItem>> getServiceInfo(AuthService svc) {
        Intrinsics.checkNotNullParameter(svc, "svc");
        return svc.getContentItems();
    }

    /**
     * Builds one view model per item in input order; an empty input gives an empty list.
     */
    private static final List<ContentItemViewModel> mapToViewModels(TeamContentListModel this$0, List<ContentItem> contentItems) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(contentItems, "contentItems");
        ArrayList<ContentItemViewModel> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(contentItems, 10));
        for (ContentItem contentItem : contentItems) {
            // The config archive is also published on the content item stream
            if (Intrinsics.areEqual(contentItem.getName(), "CalteNixConfig.zip")) {
                this$0.contentItemSubject.accept(new Optional<>(contentItem));
            }
            // The config archive is kept in the list as well.
            list.add(new ContentItemViewModel(this$0.stringProvider, contentItem, this$0.downloadMonitorService, this$0.downloadRepository));
        }
        return list;
    }

    @Override
    public void setSortMethod(SortOption sortMethod) {
        Intrinsics.checkNotNullParameter(sortMethod, "sortMethod");
        super.setSortMethod(sortMethod);
        this.preferenceProvider.putString("sort_content_preference", sortMethod.name());
    }

    public final Observable<Optional<ContentItem>> getContentItemStream() {
        // hide exposes the relay as a read-only Observable, so callers cannot push values into it.
        Observable<Optional<ContentItem>> hidden = this.contentItemSubject.hide();
        Intrinsics.checkNotNullExpressionValue(hidden, "contentItemSubject.hide()");
        return hidden;
    }

    public final ContentItemViewModel toViewModel(ContentItem contentItem) {
        Intrinsics.checkNotNullParameter(contentItem, "contentItem");
        return new ContentItemViewModel(this.stringProvider, contentItem, this.downloadMonitorService, this.downloadRepository);
    }

    public final Observable<Integer> getVersionCodeStream() {
        // -1 is the default passed for when no version code has been stored.
        return this.preferenceProvider.observeInt("version_code", -1);
    }

    public final void setVersionCode(int version) {
        this.preferenceProvider.putInt("version_code", version);
    }

    /**
     * Same as toViewModel.
     */
    public final ContentItemViewModel createItemViewModel(ContentItem contentItem) {
        return toViewModel(contentItem);
    }

    /**
     * Same as setVersionCode.
     */
    public final void saveVersionCode(int version) {
        setVersionCode(version);
    }

    @Override
    public List<ContentItemViewModel> filterItems(List data, String filter) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(filter, "filter");
        ArrayList arrayList = new ArrayList();
        for (Object obj : data) {
            ContentItemViewModel contentItemViewModel = (ContentItemViewModel) obj;
            if (StringsKt.contains(contentItemViewModel.getName(), filter, true) || StringsKt.contains(contentItemViewModel.getDescription(), filter, true)) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    @Override
    public List<ContentItemViewModel> sortItems(List data, SortOption sortOption) {
        Comparator comparator;
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(sortOption, "sortOption");
        switch (sortOption.ordinal()) {
            case 1:
                comparator = new DateComparator();
                break;
            case 2:
                comparator = new SizeComparator();
                break;
            case 3:
                comparator = new AscendingNameComparator();
                break;
            case 4:
                comparator = new DescendingNameComparator();
                break;
            default:
                return data;
        }
        return CollectionsKt.sortedWith(data, comparator);
    }

    @Override
    public Single<List<ContentItemViewModel>> getDataSource() {
        TeamContentListModel self = this;
        Single<List<ContentItemViewModel>> source = this.teamServiceStream
            .subscribeOn(Schedulers.computation())
            .filter(TeamContentListModel::hasValue)
            .map(TeamContentListModel::unwrapValue)
            .take(1)
            .singleOrError()
            .observeOn(Schedulers.io())
            .flatMap(TeamContentListModel::getServiceInfo)
            .retry(3)
            .map(list -> mapToViewModels(self, list))
            .map(TeamContentListModel::sortByName);
        Intrinsics.checkNotNullExpressionValue(source, "teamServiceStream\n      \u2026 -> b.contentItemName } }");
        return source;
    }

    @Override
    public EnumSet<SortOption> getSortMethods() {
        // Offers every SortOption, None included.
        return SortOption.sets.allOptions();
    }
}
