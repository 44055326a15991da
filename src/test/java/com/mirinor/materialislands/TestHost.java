/*
 * Both helpers serve the other tests: startMainActivity registers the billing binding before the
 * activity is built, then idles the looper once. idleUntil polls against two clocks, the looper's
 * and the wall clock.
 */
package com.mirinor.materialislands;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Does the host's part for the tests: binds the billing stand-in and starts MainActivity. */
final class TestHost {
    private TestHost() {
    }

    /**
     * An empty set binds UnpaidBillingService, and any other set binds PaidBillingService with
     * those ids; the binding is registered before the activity is built, so a bind for this intent
     * during setup finds it.
     */
    static MainActivity startMainActivity(Set<String> boughtIds) {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "InAppBillingService"),
                boughtIds.isEmpty() ? new UnpaidBillingService() : new PaidBillingService(boughtIds));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A condition that is already true still idles the looper once for 20 ms, which runs work
        // that setup posted.
        idleUntil(() -> true);
        return controller.get();
    }

    /** Lets the main looper run (its clock advancing as in real time) until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        // A ten-second wall-clock limit; each pass moves the looper clock on 20 ms, runs what is
        // due, checks, then sleeps 20 ms of real time so that work on other threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        // Thrown only once the limit has passed; assertStatus in WeatherTest catches it.
        throw new AssertionError("condition not met in time");
    }
}
