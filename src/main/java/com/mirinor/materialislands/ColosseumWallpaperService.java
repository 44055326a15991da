/*
 * Supplies the parent wallpaper service with a stream fixed to Islands.COLOSSEUM: subscribers get
 * the island immediately from the BehaviorSubject, then again on every interval tick of
 * UPDATE_INTERVAL_MINUTES minutes and on each pushIsland call.
 */
package com.mirinor.materialislands;

import com.mirinor.materialislands.IslandItemContentProvider.Islands;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class ColosseumWallpaperService extends IslandWallpaperService {
    private static final Islands island = Islands.COLOSSEUM;

    private BehaviorSubject<Islands> islandBehaviorSubject = BehaviorSubject.createDefault(island);

    @Override
    Observable<Islands> subscribeToIsland() {
        // The timer runs regardless of how many subscribers there are and is cancelled only when a
        // subscriber disposes the returned observable, through doOnDispose.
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
