/*
 * Supplies the groups list: it waits for an AuthService on the services stream, fetches the groups
 * from it, and filters by text and sorts by the chosen option when the base class calls it. The
 * sort option is persisted under "sort_group_preference". It is restored in the constructor and
 * written back on every change. The selected group is stored under "selected_group" as its title,
 * and getSelectedGroupId exposes that stored value as a stream for matching against the loaded
 * items.
 */
package app.groups;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import api.client.ApiException;
import api.client.ApiException2;

import app.maincontent.FilterableListViewModel;

import app.model.Optional;

import app.model2.Slot;

import app.teamcontent.SortOption;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.Single;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.StringProvider;

import kotlin.text.StringsKt;

public final class GroupsViewModel extends FilterableListViewModel<Slot> {
   private final PreferenceProvider preferenceProvider;
   private final Observable<Optional<AuthService>> servicesObservable;

   public GroupsViewModel(Observable<Boolean> networkObservable, StringProvider stringProvider, PreferenceProvider preferenceProvider, Observable<Optional<AuthService>> servicesObservable) {
      super(networkObservable, stringProvider, preferenceProvider);
      Intrinsics.checkNotNullParameter(networkObservable, "networkObservable");
      Intrinsics.checkNotNullParameter(stringProvider, "stringProvider");
      Intrinsics.checkNotNullParameter(preferenceProvider, "preferenceProvider");
      Intrinsics.checkNotNullParameter(servicesObservable, "servicesObservable");
      this.preferenceProvider = preferenceProvider;
      this.servicesObservable = servicesObservable;
      // An empty stored value means no sort was saved and gives None. Any other value goes through
      // valueOf, which throws IllegalArgumentException if the name matches no constant.
      String savedSort = preferenceProvider.getString("sort_group_preference", "");
      SortOption sortMethod;
      if (savedSort.length() == 0) {
         sortMethod = SortOption.None;
      } else {
         sortMethod = SortOption.valueOf(savedSort);
      }

      // Goes through the override below, so restoring also writes the same value back to
      // preferences.
      this.setSortMethod(sortMethod);
   }

   /**
    * Stream filter that passes only present optionals, so unwrapService never sees an empty one.
    */
   private static final boolean hasService(Optional service) {
      Intrinsics.checkNotNullParameter(service, "service");
      return service.isPresent();
   }

   private static final AuthService unwrapService(Optional service) {
      Intrinsics.checkNotNullParameter(service, "service");
      Object value = service.getValue();
      // Cannot fail in the stream, because hasService has already dropped empty optionals.
      Intrinsics.checkNotNull(value);
      return (AuthService)value;
   }

   /**
    * The checked API exceptions thrown here turn into stream errors inside map, which is what
    * triggers the retry in getDataSource.
    */
   private static final List fetchGroups(AuthService service) throws ApiException, ApiException2 {
      Intrinsics.checkNotNullParameter(service, "service");
      return service.getGroups();
   }

   @Override
   public void setSortMethod(SortOption sortMethod) {
      Intrinsics.checkNotNullParameter(sortMethod, "sortMethod");
      super.setSortMethod(sortMethod);
      // The enum's name() is stored so the constructor's valueOf can read it back.
      this.preferenceProvider.putString("sort_group_preference", sortMethod.name());
   }

   public final Observable<String> getSelectedGroupId() {
      // Emits an empty string when no group has been stored.
      return this.preferenceProvider.observeString("selected_group", "");
   }

   /**
    * A null group or a null title is stored as "", which findSelectedIndex matches only against an
    * item whose title or id is "".
    */
   public final void setSelectedGroup(Slot group) {
      String selectedId;
      if (group != null) {
         selectedId = group.getTitle();
      } else {
         selectedId = null;
      }

      if (selectedId == null) {
         selectedId = "";
      }

      this.preferenceProvider.putString("selected_group", selectedId);
   }

   @Override
   public List<Slot> filterItems(List data, String filter) {
      Intrinsics.checkNotNullParameter(data, "data");
      Intrinsics.checkNotNullParameter(filter, "filter");
      ArrayList matches = new ArrayList();
      Iterator iterator = data.iterator();

      while(iterator.hasNext()) {
         Object item = iterator.next();
         Slot group = (Slot)item;
         String text = group.getLabel();
         Intrinsics.checkNotNullExpressionValue(text, "d.name");
         boolean matchesFilter = true;
         if (!StringsKt.contains(text, filter, true)) {
            text = group.getKind();
            Intrinsics.checkNotNullExpressionValue(text, "d.description");
            if (!StringsKt.contains(text, filter, true)) {
               matchesFilter = false;
            }
         }

         if (matchesFilter) {
            matches.add(item);
         }
      }

      return matches;
   }

   @Override
   public List<Slot> sortItems(List data, SortOption sortOption) {
      Intrinsics.checkNotNullParameter(data, "data");
      Intrinsics.checkNotNullParameter(sortOption, "sortOption");
      Object comparator;
      // Date puts the latest end time first. None, and any other option such as Size, returns the
      // list in its incoming order.
      switch(sortOption) {
      case AlphabeticallyAscending:
         comparator = new GroupNameAscendingComparator();
         break;
      case AlphabeticallyDescending:
         comparator = new GroupNameDescendingComparator();
         break;
      case Date:
         comparator = new GroupDateComparator();
         break;
      default:
         return data;
      }

      // sortedWith returns a new list and leaves data unchanged; the sort is stable, so equal
      // labels keep their incoming order.
      return CollectionsKt.sortedWith(data, (Comparator)comparator);
   }

   @Override
   public Single<List<Slot>> getDataSource() {
      Logger.log("Loading groups");
      // Waits for the first present AuthService, then fetches groups once on the io scheduler; the fetch is
      // retried up to 3 times after failures.
      Single groups = this.servicesObservable.observeOn(Schedulers.computation()).filter(GroupsViewModel::hasService).map(GroupsViewModel::unwrapService).take(1L).singleOrError().observeOn(Schedulers.io()).map(GroupsViewModel::fetchGroups).retry(3L);
      Intrinsics.checkNotNullExpressionValue(groups, "servicesObservable\n     …                .retry(3)");
      return (Single<List<Slot>>)groups;
   }

   @Override
   public EnumSet<SortOption> getSortMethods() {
      EnumSet<SortOption> sortMethods = SortOption.sets.all();
      // Size is left out of the offered options; sortItems would leave the order unchanged for it
      // anyway.
      sortMethods.remove(SortOption.Size);
      return sortMethods;
   }
}
