/*
 * Keeps the latest countries result or failure until a view is attached, then hands it over once.
 * Both the callbacks of loadCountries and attach() go through deliver(). A result therefore
 * reaches the view whichever of the two happens first.
 */
package com.weldaza.fma.domain.view;

import com.mindbodyonline.domain.WorldRegionCountry;

import e.d.d.a.c.a.g_2;

import java.util.List;

/**
 * Loads the countries of the billing step. The answer (or the failure) is kept until a view is
 * attached, so one that arrives while the activity is stopped or recreated is not lost.
 */
public class PaymentPresenter {
    private PaymentView view;
    private List<WorldRegionCountry> countries;
    private Exception error;

    /**
     * Calls deliver() straight away, so a result that arrived while no view was attached is shown
     * as soon as a view is attached.
     */
    public void attach(PaymentView view) {
        this.view = view;
        deliver();
    }

    public void detach() {
        view = null;
    }

    public void loadCountries() {
        // Each callback stores its value and then tries to deliver it. If a second load finishes
        // before delivery, its value replaces the first one.
        g_2.h().c(result -> {
            countries = result;
            deliver();
        }, failure -> {
            error = failure;
            deliver();
        });
    }

    /**
     * Hands a kept answer to the attached view once, then forgets it.
     */
    private void deliver() {
        if (view == null) {
            return;
        }
        // A result takes precedence over a failure, and it also clears any stale error. Both
        // fields are cleared before the view is called, so attaching again does not deliver the
        // same value twice.
        if (countries != null) {
            List<WorldRegionCountry> loaded = countries;
            countries = null;
            error = null;
            view.onCountriesLoaded(loaded, g_2.d(loaded));
        } else if (error != null) {
            Exception failure = error;
            error = null;
            view.onCountriesLoadFailed(failure);
        }
    }

    public interface PaymentView {
        void onCountriesLoaded(List<WorldRegionCountry> countries, int selectedIndex);

        void onCountriesLoadFailed(Exception e);
    }
}
