/*
 * Robolectric tests of the promos screen of MainNavigationActivity, run against a local ApiServer.
 * Each test starts a fresh server and activity, picks a promos group from the drawer list and
 * waits for the ViewPager to get its adapter once the promos have arrived. The tests check the
 * toolbar's previous and next items and how the pages behave when the activity is recreated. They
 * also cover the data error and network error dialogs, and what happens when the activity is
 * paused while a request is still pending. The server, controller and activity are set up fresh
 * for each test; after controller.recreate() the activity has to be read again from the
 * controller.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weldaza.beatzbarre.R;
import com.weldaza.fma.TestSupport;
import com.weldaza.fma.views.MainNavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PromosFragmentTest {
    private ApiServer server;
    /**
     * Kept so tests can pause, resume and recreate the activity; recreate() swaps in a new
     * instance, which is why activity is reassigned after it.
     */
    private ActivityController<MainNavigationActivity> controller;
    private MainNavigationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // setup() takes the activity through create, start and resume, so the drawer list is
        // already attached when the wait below begins.
        controller = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        activity = controller.get();
        // Contact, the two promos groups of the gym info, Add payment card.
        TestSupport.idleUntil(() -> navigationList().getCount() == 4);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looked up on every call instead of cached, because recreating the activity replaces its
     * views.
     */
    private ListView navigationList() {
        return activity.findViewById(R.id.navigation_list);
    }

    /**
     * The view passed is null and the id is 0, so only the position reaches the list's click
     * handling.
     */
    private ViewPager openGroup(int position) throws Exception {
        navigationList().performItemClick(null, position, 0);
        return shownPager();
    }

    /**
     * The pager can exist before the promos have arrived from the server, so the test also waits
     * for an adapter; a pager with no adapter means no promos are shown.
     */
    private ViewPager shownPager() throws Exception {
        TestSupport.idleUntil(() -> activity.findViewById(R.id.pager) != null
                && ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null);
        return activity.findViewById(R.id.pager);
    }

    /**
     * Idling first lets any pending menu update run. findItem gives null for an item that is not
     * in the menu, and the drawer test relies on that.
     */
    private MenuItem item(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Sends the id to the activity's menu selection handling, the same path a toolbar tap takes.
     */
    private void select(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void drawerGroupShowsItsPromosFromTheFirst() throws Exception {
        ViewPager pager = openGroup(1);

        // Group 1 on the server holds three promos, and the pager opens on the first one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Child 0 is the page for item 0, because that page is built first when the pager starts
        // at item 0.
        assertEquals("First class free", ((TextView) pager.getChildAt(0).findViewById(R.id.promo_title)).getText());
    }

    @Test
    public void prevAndNextPageAndAreDisabledAtTheEnds() throws Exception {
        ViewPager pager = openGroup(1);
        assertFalse(item(R.id.action_prev).isEnabled());
        assertTrue(item(R.id.action_next).isEnabled());

        // Two steps take the pager from page 0 to page 2, the last of three, which disables next
        // and enables prev.
        select(R.id.action_next);
        select(R.id.action_next);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(item(R.id.action_prev).isEnabled());
        assertFalse(item(R.id.action_next).isEnabled());

        select(R.id.action_prev);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(item(R.id.action_next).isEnabled());
    }

    @Test
    public void onePromoDisablesBothAndAnOpenDrawerLeavesThemOut() throws Exception {
        // Group 2 holds a single promo, so that page is both the first and the last.
        openGroup(2);
        assertFalse(item(R.id.action_prev).isEnabled());
        assertFalse(item(R.id.action_next).isEnabled());

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // A drawer opened without animation is open at once; the items then leave the menu
        // altogether instead of just being disabled.
        assertNull(item(R.id.action_prev));
        assertNull(item(R.id.action_next));
    }

    @Test
    public void pagesLeaveWithTheScreenAndBackAfterRecreatingShowsThemAgain() throws Exception {
        openGroup(1);
        // Row 0 is Contact, which replaces the promos screen.
        navigationList().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The pages leave with the promos screen.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        controller.recreate();
        activity = controller.get();

        // Going back pops the promos screen off the back stack of the recreated activity, and it
        // loads group 1 again with the same three pages.
        activity.onBackPressed();
        ViewPager pager = shownPager();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("First class free", ((TextView) pager.getChildAt(0).findViewById(R.id.promo_title)).getText());
    }

    @Test
    public void noGroupShowsTheDataErrorAndGoesBack() throws Exception {
        // A PromosFragment built with no arguments has no group to load. Adding it to the back
        // stack gives the dialog's button an entry to pop back to.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, new PromosFragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.server_data_error), shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Popping the entry leaves the contact screen that was under the promos screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ContactFragment);
    }

    @Test
    public void failedRequestShowsTheNetworkError() throws Exception {
        // Stopped before the click, so the promos request cannot connect.
        server.stop();
        navigationList().performItemClick(null, 1, 0);

        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && activity
                .getString(R.string.network_error_message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void leavingCancelsThePendingRequestAndRecreatingKeepsTheGroup() throws Exception {
        navigationList().performItemClick(null, 2, 0);
        Fragment fragment;
        // Runs main-looper tasks one at a time and stops as soon as the promos fragment is
        // resumed. This pauses the activity while the request for group 2 is still pending.
        do {
            shadowOf(Looper.getMainLooper()).runOneTask();
            fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        } while (!(fragment instanceof PromosFragment) || !fragment.isResumed());
        controller.pause();
        // The wait gives the network thread time to answer, and idling delivers anything it
        // posted. A pager still without an adapter shows that the answer was not applied after the
        // pause.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());

        // Resumed before recreating. A count of 1 shows that the new activity loaded group 2
        // again.
        controller.resume();
        controller.recreate();
        activity = controller.get();
        assertEquals(1, shownPager().getAdapter().getCount());
    }
}
