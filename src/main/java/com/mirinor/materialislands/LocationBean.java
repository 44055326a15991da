/*
 * Turns a device position lookup into a one-shot RxJava Observable of Location. getLocation reads
 * the automatic-location setting and the stored last position up front. It then either emits the
 * stored position directly, or checks location settings and hands off to getLastLocation.
 * getLastLocation falls back to getLocationUpdates when the fused provider has no cached fix. The
 * fused client and the single-update request built in the constructor are shared by those steps,
 * and fresh fixes are written back through storeLastLocation so later runs have a fallback.
 */
package com.mirinor.materialislands;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class LocationBean {

    private static final String TAG = LocationBean.class.getSimpleName();
    /**
     * Shared by getLastLocation and getLocationUpdates; removeLocationUpdates must be called on
     * this same client for a callback registered through it.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest.Builder locationSettingsRequest;

    LocationBean(Context context) {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        // Balanced power priority with setNumUpdates(1), so an active request ends after one fix;
        // the same request object is reused for the settings check and for requestLocationUpdates.
        locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY).setNumUpdates(1);
        // The builder is kept rather than the built request; getLocation calls build() on it for
        // each settings check.
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
    }

    /**
     * Both preferences are read when getLocation is called, not when the Observable is subscribed,
     * so a preference change only takes effect on a new call.
     */
    Observable<Location> getLocation(Context context) {
        boolean useAutomaticLocation = WallpaperServiceHelperMethods.useAutomaticLocation(context);
        final LatLng lastLocationLatLng = WallpaperServiceHelperMethods.getLastLocation(context);
        return Observable.create(emitter -> {
                // Manual mode emits the stored position once, or an error if no position was ever
                // stored.
                if (!useAutomaticLocation) {
                    // automatic location is off, use last stored location
                    if (lastLocationLatLng != null) {
                        // have last run location, so pass to the rest of the chain
                        Location lastLocation = new Location("");
                        // Only latitude and longitude are copied from the stored LatLng; accuracy,
                        // time and the other fields keep their Location defaults.
                        lastLocation.setLatitude(lastLocationLatLng.latitude);
                        lastLocation.setLongitude(lastLocationLatLng.longitude);
                        emitter.onNext(lastLocation);
                    } else {
                        // no last location stored, so cannot continue
                        emitter.onError(new Exception("Failed"));
                    }
                    // After onError this onComplete has no effect, since an RxJava emitter
                    // delivers only its first terminal event.
                    emitter.onComplete();
                } else {
                    // Automatic mode first asks the settings client whether the device's current
                    // location settings satisfy the balanced single-update request.
                    SettingsClient settingsClient = LocationServices.getSettingsClient(context);
                    Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest.build());
                    task.addOnSuccessListener((locationSettingsResponse) -> {
                        // The stored position is prepared as a fallback for the later steps; it
                        // stays null when nothing was stored, and later code only emits it when it
                        // is non-null.
                        Location lastLocation = null;
                        if (lastLocationLatLng != null) {
                            lastLocation = new Location("");
                            lastLocation.setLatitude(lastLocationLatLng.latitude);
                            lastLocation.setLongitude(lastLocationLatLng.longitude);
                        }
                        getLastLocation(emitter, lastLocation, context);
                    }).addOnFailureListener((e) -> {
                        // When the settings check fails, the exception is ignored and the stored
                        // position is used exactly as in manual mode.
                        if (lastLocationLatLng != null) {
                            // have last run location, so pass to the rest of the chain
                            Location lastLocation = new Location("");
                            lastLocation.setLatitude(lastLocationLatLng.latitude);
                            lastLocation.setLongitude(lastLocationLatLng.longitude);
                            emitter.onNext(lastLocation);
                        } else {
                            // no last location stored, so cannot continue
                            emitter.onError(new Exception("Failed"));
                        }
                        emitter.onComplete();
                    });
                }
        });
    }

    /**
     * Asks the fused provider for its cached fix. A non-null fix is stored, emitted and completes
     * the stream, while a null fix or a failed task moves on to an active single-update request
     * that carries the same fallback.
     */
    @SuppressLint("MissingPermission")
    private Task<Location> getLastLocation(ObservableEmitter<Location> emitter, @Nullable Location lastLocation,
                                           Context context) {
        return fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
            // Got last known location, which can be null.
            if (location != null) {
                // Save the location for the next update
                WallpaperServiceHelperMethods.storeLastLocation(context, location);
                // update and complete the getLocation Observable
                emitter.onNext(location);
                emitter.onComplete();
            } else {
                // request for a current location
                getLocationUpdates(emitter, lastLocation, context);
            }
        }).addOnFailureListener((e) -> getLocationUpdates(emitter, lastLocation, context));
    }

    /**
     * Registers a callback for the constructor's request and finishes the stream from whichever
     * callback reports first; each branch that finishes also unregisters the callback, so the
     * request does not keep running after the stream ends.
     */
    @SuppressLint("MissingPermission")
    private Task<Void> getLocationUpdates(ObservableEmitter<Location> observableEmitter, Location lastLocation,
                                          Context context) {
        return fusedLocationProviderClient.requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A result carries the new fix, which is stored and emitted; without a result, the
                // prepared fallback is emitted if it exists, otherwise the stream completes with
                // no item.
                if (locationResult != null) {
                    // Save the location for the next update
                    WallpaperServiceHelperMethods.storeLastLocation(context, locationResult.getLastLocation());
                    // update the observable
                    observableEmitter.onNext(locationResult.getLastLocation());
                } else {
                    if (lastLocation != null) {
                        observableEmitter.onNext(lastLocation);
                    }
                }
                // remove location updates and complete the emitter
                fusedLocationProviderClient.removeLocationUpdates(this);
                // Completion follows unregistering in both branches; when neither a fix nor a
                // fallback exists, the subscriber sees completion without any item.
                observableEmitter.onComplete();
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // An unavailable location ends the request early: the fallback is emitted if
                // present, otherwise an error is raised.
                if (!locationAvailability.isLocationAvailable()) {
                    // can't get an updated location, so pass the last location onwards if exists
                    fusedLocationProviderClient.removeLocationUpdates(this);
                    if (lastLocation != null) {
                        observableEmitter.onNext(lastLocation);
                    } else if (!observableEmitter.isDisposed()) {
                        observableEmitter.onError(new Exception("Failed"));
                    }
                    // No effect if onError has just fired.
                    observableEmitter.onComplete();
                }
            }
        }, null);
    }

}
