/*
 * Supplies the Jacko island to the shared wallpaper engine. A subject starts with that island and
 * emits it again from a five-minute timer and whenever pushIsland is called.
 */
package com.mirinor.materialislands;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class JackoWallpaperService extends IslandWallpaperService {
    private static final IslandItemContentProvider.Islands island = IslandItemContentProvider.Islands.JACKO;
    private BehaviorSubject<IslandItemContentProvider.Islands> islandBehaviorSubject = BehaviorSubject.createDefault(island);

    @Override
    Observable<IslandItemContentProvider.Islands> subscribeToIsland() {
        Disposable intervalDisposable = Observable.interval(UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES)
                .doOnNext(aLong -> islandBehaviorSubject.onNext(island))
                .subscribe();
        // Each call starts its own timer, which emits on RxJava's computation thread; disposing
        // the returned stream stops only that timer.
        return islandBehaviorSubject.doOnDispose(intervalDisposable::dispose);
    }

    @Override
    void pushIsland() {
        islandBehaviorSubject.onNext(island);
    }
}
