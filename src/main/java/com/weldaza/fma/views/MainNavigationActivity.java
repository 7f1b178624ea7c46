/*
 * The main screen. It builds the drawer's entries and the actions that go with them, and swaps the
 * fragments inside R.id.content. Two lists stay in step by position: the adapter holds the titles
 * and navigationActions holds what each title does. refreshNavigation rebuilds both from the gym
 * info stored in the data manager, so it has to be called again once that info arrives. Fragment
 * screens go onto the back stack, and back closes an open drawer before it pops a screen.
 */
package com.weldaza.fma.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.weldaza.beatzbarre.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.PromosFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: a navigation drawer over the content. It opens the Contact screen first; the drawer
 * holds Contact, one Promos screen per promos group of the gym info, and Add payment card.
 */
public class MainNavigationActivity extends FMAActionBarActivity {
    private DrawerLayout drawerLayout;
    private ArrayAdapter<String> navigationAdapter;
    /**
     * Kept in the same order as navigationAdapter, so a tap at position p runs the action at index
     * p. Both lists must always be changed together.
     */
    private final List<Runnable> navigationActions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_open, R.string.navigation_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebuilds the options menu so that it matches the drawer's open or closed state.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the toggle icon with the drawer's current state once the listener is in place.
        drawerToggle.syncState();

        ListView navigationList = findViewById(R.id.navigation_list);
        navigationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        navigationList.setAdapter(navigationAdapter);
        // The drawer is closed first, so the chosen screen is not left hidden behind it.
        navigationList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            // The adapter and the list are filled together in addNavigation, so this index is
            // always valid.
            navigationActions.get(position).run();
        });
        refreshNavigation();

        // After recreation the fragment manager restores the shown fragment by itself, so adding a
        // fragment here only on a fresh start avoids stacking a second ContactFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new ContactFragment()).commit();
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void goBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed without popping a screen. Only when it is already closed does
        // back go to the previous screen.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the drawer's entries from the gym info that the data manager holds.
     */
    public void refreshNavigation() {
        // Both lists are cleared before the rebuild, so calling this again never doubles the
        // entries.
        navigationAdapter.clear();
        navigationActions.clear();

        addNavigation(getString(R.string.navigation_contact), () -> showScreen(new ContactFragment()));
        // Before the gym info has arrived this is null, and the drawer then shows only Contact and
        // Add payment card.
        GymInfo gymInfo = Application.getInstance().getDataManager().getGymDetails().getGymInfo();
        if (gymInfo != null && gymInfo.getPromosGroups() != null) {
            for (PromosGroup promosGroup : gymInfo.getPromosGroups()) {
                // Each lambda captures its own promosGroup from this loop pass, so every entry
                // opens its own group.
                addNavigation(promosGroup.getName(), () -> showScreen(PromosFragment.newInstance(promosGroup)));
            }
        }
        addNavigation(getString(R.string.navigation_add_payment_card),
                () -> startActivity(AddPaymentCardActivity.createIntent(this, null, false)));
    }

    /**
     * This is the only place that adds entries, which keeps titles and actions at the same
     * positions.
     */
    private void addNavigation(String title, Runnable action) {
        navigationAdapter.add(title);
        navigationActions.add(action);
    }

    private void showScreen(Fragment fragment) {
        // replace swaps out whatever R.id.content shows. addToBackStack lets back return to the
        // previous screen.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
