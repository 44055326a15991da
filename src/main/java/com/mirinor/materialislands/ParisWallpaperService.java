/*
 * Supplies the fixed PARIS island to the base IslandWallpaperService. A BehaviorSubject seeded
 * with PARIS replays it to each subscriber, and subscribeToIsland re-emits the same value every
 * UPDATE_INTERVAL_MINUTES minutes as a periodic tick.
 */
package com.mirinor.materialislands;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class ParisWallpaperService extends IslandWallpaperService {


    /**
     * Reading the static constant declared below is fine, because static fields are set before any
     * instance is built, so the seed is never null.
     */
    private BehaviorSubject<IslandItemContentProvider.Islands> islandBehaviorSubject =
            BehaviorSubject.createDefault(island);
    private static final IslandItemContentProvider.Islands island = IslandItemContentProvider.Islands.PARIS;


    @Override
    Observable<IslandItemContentProvider.Islands> subscribeToIsland() {
        Disposable intervalDisposable = Observable.interval(UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES).doOnNext(
                new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        islandBehaviorSubject.onNext(island);
                    }
                }
        ).subscribe();
        // Disposing the returned stream also stops this call's interval timer.
        return islandBehaviorSubject.doOnDispose(intervalDisposable::dispose);
    }

    @Override
    void pushIsland() {
        islandBehaviorSubject.onNext(island);
    }
}
