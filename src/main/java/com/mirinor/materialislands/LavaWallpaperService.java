/*
 * Supplies the lava island to the shared wallpaper engine. A subject starts with that island and
 * emits it again on a timer every UPDATE_INTERVAL_MINUTES and whenever pushIsland is called.
 */
package com.mirinor.materialislands;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

/**
 * This class contains the live wallpaper service for lava islands
 */
public class LavaWallpaperService extends IslandWallpaperService {

    private static final IslandItemContentProvider.Islands island = IslandItemContentProvider.Islands.LAVA;

    private BehaviorSubject<IslandItemContentProvider.Islands> islandBehaviorSubject = BehaviorSubject.createDefault(island);

    @Override
    Observable<IslandItemContentProvider.Islands> subscribeToIsland() {
        Disposable intervalDisposable = Observable.interval(UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES)
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        islandBehaviorSubject.onNext(island);
                    }
                })
                .subscribe();
        // Each call starts its own interval, which emits on RxJava's computation thread. The
        // doOnDispose hook stops only that timer when the engine's subscription ends.
        return islandBehaviorSubject.doOnDispose(intervalDisposable::dispose);
    }

    @Override
    void pushIsland() {
        islandBehaviorSubject.onNext(island);
    }
}
