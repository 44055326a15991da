package com.mirinor.materialislands;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

/**
 * Island wallpaper service that is the urban island wallpaper
 */
public class UrbanWallpaperService
        extends IslandWallpaperService {

    private static final IslandItemContentProvider.Islands island =
            IslandItemContentProvider.Islands.URBANITY;

    /**
     * The default value means a new subscriber gets the island at once, without waiting for the
     * timer.
     */
    private BehaviorSubject<IslandItemContentProvider.Islands> islandBehaviorSubject =
            BehaviorSubject.createDefault( island );

    @Override
    Observable<IslandItemContentProvider.Islands> subscribeToIsland() {

        // Re-emits the same island every UPDATE_INTERVAL_MINUTES, first after one interval. Each
        // call's timer stops when the subscription to the returned subject is disposed.
        Disposable intervalDisposable = Observable.interval( UPDATE_INTERVAL_MINUTES,
                TimeUnit.MINUTES )
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept( Long aLong ) throws Exception {
                        islandBehaviorSubject.onNext( island );
                    }
                })
                .subscribe();

        return islandBehaviorSubject.doOnDispose(intervalDisposable::dispose);
    }

    @Override
    void pushIsland() {
        // Emits at once, apart from the timer.
        islandBehaviorSubject.onNext( island );
    }

}
