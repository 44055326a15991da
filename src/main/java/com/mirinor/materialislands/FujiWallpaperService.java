/*
 * Reports Islands.FUJI to the parent wallpaper service through a BehaviorSubject, emitting it on
 * subscription, after every UPDATE_INTERVAL_MINUTES minutes and on demand from pushIsland.
 */
package com.mirinor.materialislands;

import com.mirinor.materialislands.IslandItemContentProvider.Islands;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class FujiWallpaperService extends IslandWallpaperService {
    private static final Islands island = Islands.FUJI;

    /**
     * Seeded with the island via createDefault, so a subscriber gets a value immediately instead
     * of waiting a full interval.
     */
    private BehaviorSubject<Islands> islandBehaviorSubject = BehaviorSubject.createDefault(island);

    @Override
    Observable<Islands> subscribeToIsland() {
        // A second subscribeToIsland call starts a second timer; each one stops only when its own
        // returned stream is disposed.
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
