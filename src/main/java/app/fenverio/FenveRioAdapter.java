/*
 * Lists kit sessions, each paired with a stream of optional beacon ids, and reports a join tap as
 * a session and beacon pair. Each row holder sets the name and date range once per bind. It then
 * holds two subscriptions: one shows the join button only while the stream carries a beacon, and
 * the other turns debounced taps into a listener call. Both live in the holder's
 * CompositeDisposable, which bind clears before subscribing again and onViewRecycled clears on
 * recycle, so a reused row never acts for its old item.
 */
package app.fenverio;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.maincontent.ItemViewHolder;
import app.maincontent.SelectableListAdapter;

import com.ralvaza.caltenix.R;

import kotlin.Pair;
import kotlin.Unit;

import java.util.concurrent.TimeUnit;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.functions.Function1;

import logging.Logger;

import app.model2.BeaconId;
import app.model2.Session;
import app.model2.Timestamp;

import io.reactivex.rxkotlin.DisposableKt;

import app.model.Optional;

public final class FenveRioAdapter extends SelectableListAdapter<Pair<Session, Observable<Optional<BeaconId>>>> {
   /**
    * Invoked with the tapped session and the beacon read at tap time; when it is null, taps are
    * dropped in notifyKitClicked.
    */
   private final Function1<Pair<Session, BeaconId>, Unit> kitClickListener;

   @SuppressWarnings("unchecked")
   public FenveRioAdapter(Function1<? super Pair<Session, BeaconId>, Unit> kitClickListener) {
      super(false, null);
      // The cast narrows the wildcard type so the field can be invoked with a Pair<Session,
      // BeaconId>; the annotation covers the unchecked warning.
      this.kitClickListener = (Function1<Pair<Session, BeaconId>, Unit>) kitClickListener;
   }

   @Override
   public ItemViewHolder<Pair<Session, Observable<Optional<BeaconId>>>> onCreateViewHolder(ViewGroup parent, int viewType) {
      // The parent supplies layout parameters only; attachToRoot is false because the list
      // attaches the row itself.
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.layout_flyaway_kit_item, parent, false);
      return new FenveRioViewHolder(view);
   }

   @Override
   public void onViewRecycled(ItemViewHolder<Pair<Session, Observable<Optional<BeaconId>>>> holder) {
      super.onViewRecycled(holder);
      // Disposes the old item's visibility and click subscriptions so they stop touching this
      // recycled view.
      if (holder instanceof FenveRioViewHolder) {
         ((FenveRioViewHolder) holder).clearDisposables();
      }
   }

   private final class FenveRioViewHolder extends ItemViewHolder<Pair<Session, Observable<Optional<BeaconId>>>> {
      private final TextView nameView;
      private final TextView descriptionView;
      private final View joinButton;
      private CompositeDisposable disposables;

      public FenveRioViewHolder(View itemView) {
         super(itemView);
         this.nameView = (TextView) itemView.findViewById(R.id.txtName);
         this.descriptionView = (TextView) itemView.findViewById(R.id.txtDescription);
         this.joinButton = itemView.findViewById(R.id.btnJoin);
         this.disposables = new CompositeDisposable();
      }

      // 0 is View.VISIBLE, 4 is View.INVISIBLE.
      private Integer mapButtonState(Optional<BeaconId> it) {
         return it.isPresent() ? View.VISIBLE : View.INVISIBLE;
      }

      private void applyButtonState(Integer buttonState) {
         this.joinButton.setVisibility(buttonState);
      }

      private ObservableSource<Optional<BeaconId>> takeFirstPackage(Observable<Optional<BeaconId>> packageStream, Object it) {
         // The click value is ignored; take(1) delivers only the stream's next value, so each
         // click yields at most one beacon, and under switchMap a newer click cancels a lookup
         // still waiting.
         return packageStream.take(1L);
      }

      private boolean hasBeacon(Optional<BeaconId> it) {
         return it.isPresent();
      }

      private BeaconId getBeacon(Optional<BeaconId> it) {
         return (BeaconId) it.getValue();
      }

      private void notifyKitClicked(Session kit, BeaconId beacon) {
         Function1<Pair<Session, BeaconId>, Unit> listener = FenveRioAdapter.this.kitClickListener;
         if (listener != null) {
            listener.invoke(new Pair<>(kit, beacon));
         }
      }

      private String formatDate(Context context, Timestamp timestamp) {
         String pattern = context.getString(R.string.format_date);
         return DateFormat.format(pattern, timestamp.getDate()).toString();
      }

      @Override
      public void bind(Pair<Session, Observable<Optional<BeaconId>>> item) {
         Logger.info("Binding holder for " + item.getFirst().getName());
         // Drops the previous item's subscriptions before adding this item's, so the button never
         // shows or reports an earlier session.
         this.clearDisposables();
         this.disposables = new CompositeDisposable();
         final Session kit = item.component1();
         final Observable<Optional<BeaconId>> packageStream = item.component2();
         this.nameView.setText(kit.getName());
         String fromDate = this.formatDate(this.itemView.getContext(), kit.getStart());
         String toDate = this.formatDate(this.itemView.getContext(), kit.getExpires());
         String description = this.itemView.getContext().getString(R.string.string_flyaway_kit_description, fromDate, toDate);
         this.descriptionView.setText(description);
         // Visibility is computed on a computation thread and applied on the main thread, again
         // for every new stream value.
         Disposable stateDisposable = packageStream
                 .subscribeOn(Schedulers.computation())
                 .map(this::mapButtonState)
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(this::applyButtonState);
         DisposableKt.addTo(stateDisposable, this.disposables);
         // Clicks are observed on the main thread, but after observeOn the debounce, lookup and
         // listener call run on computation threads, so the listener is not called on the main
         // thread. Example: taps at 0 ms and 150 ms give one emission at 350 ms.
         Observable<BeaconId> joinClicks = RxView.clicks(this.joinButton)
                 .subscribeOn(AndroidSchedulers.mainThread())
                 .observeOn(Schedulers.computation())
                 .debounce(200L, TimeUnit.MILLISECONDS)
                 .switchMap(it -> this.takeFirstPackage(packageStream, it))
                 .filter(this::hasBeacon)
                 .map(this::getBeacon);
         Disposable joinDisposable = joinClicks.subscribe(beacon -> this.notifyKitClicked(kit, beacon));
         DisposableKt.addTo(joinDisposable, this.disposables);
      }

      public final void clearDisposables() {
         this.disposables.clear();
      }
   }
}
