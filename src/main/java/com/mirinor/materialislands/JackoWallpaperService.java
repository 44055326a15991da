package com.mirinor.materialislands;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class JackoWallpaperService extends IslandWallpaperService {
    private static final IslandItemContentProvider.Islands island = IslandItemContentProvider.Islands.JACKO;
    private BehaviorSubject<IslandItemContentProvider.Islands> islandBehaviorSubject = BehaviorSubject.createDefault(island);

    @Override
    Observable<IslandItemContentProvider.Islands> subscribeToIsland() {
        Observable.interval(UPDATE_INTERVAL_MINUTES, TimeUnit.MINUTES)
                .doOnNext(aLong -> islandBehaviorSubject.onNext(island))
                .subscribe();
        return islandBehaviorSubject;
    }

    @Override
    void pushIsland() {
        islandBehaviorSubject.onNext(island);
    }
}
