/*
 * Gives the inherited wallpaper service a stream that only ever carries Islands.CHICHENITZA. The
 * BehaviorSubject hands the island to each new subscriber at once, re-emits it every
 * UPDATE_INTERVAL_MINUTES minutes, and again on each pushIsland call.
 */
package com.mirinor.materialislands;

import com.mirinor.materialislands.IslandItemContentProvider.Islands;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class ChichenitzaWallpaperService extends IslandWallpaperService {
    private static final Islands island = Islands.CHICHENITZA;

    private BehaviorSubject<Islands> islandBehaviorSubject = BehaviorSubject.createDefault(island);

    @Override
    Observable<Islands> subscribeToIsland() {
        // Each subscribeToIsland call starts its own timer, which keeps ticking until the returned
        // stream is disposed; doOnDispose then stops it.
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
