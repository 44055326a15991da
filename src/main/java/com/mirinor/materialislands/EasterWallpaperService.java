/*
 * Streams the constant Islands.EASTER to the parent service. The subject replays it on
 * subscription, and a per-call interval timer and pushIsland each re-emit the same value, giving
 * downstream a fresh event without a different island.
 */
package com.mirinor.materialislands;

import com.mirinor.materialislands.IslandItemContentProvider.Islands;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class EasterWallpaperService extends IslandWallpaperService {
    private static final Islands island = Islands.EASTER;

    private BehaviorSubject<Islands> islandBehaviorSubject = BehaviorSubject.createDefault(island);

    @Override
    Observable<Islands> subscribeToIsland() {
        // Tick values are ignored; only their timing matters. Disposing the returned stream also
        // disposes this timer.
        Disposable intervalDisposable = Observable.interval(UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES)
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        islandBehaviorSubject.onNext(island);
                    }
                })
                .subscribe();

        return islandBehaviorSubject.doOnDispose(intervalDisposable::dispose);
    }

    @Override
    void pushIsland() {
        islandBehaviorSubject.onNext(island);
    }
}
