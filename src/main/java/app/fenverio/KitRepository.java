/*
 * Storage contract for kits: a stream of stored lists, plus Completables to add a collection and
 * remove all.
 */
package app.fenverio;

import app.model2.Session;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;

public interface KitRepository {
    Observable<List<Session>> getKits();

    Completable saveKits(Collection<Session> collection);

    Completable clearKits();
}
