/*
 * Checks ContactFragment inside MainNavigationActivity, whose first screen is the contact. The
 * rows come either from the local server or from gym info placed in the data manager beforehand by
 * cache. Each launch builds and sets up a fresh activity and returns the ListView that holds the
 * rows. launchWithServer also starts the server and waits for the first row. Dialogs are found by
 * exact class among those Robolectric recorded as shown. Play services are reported available only
 * in the map test, through the shadow below.
 */
package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.weldaza.beatzbarre.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.TestSupport;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.views.MainNavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {
    /**
     * The phone value the server's contact data is expected to carry. The phone row's title and
     * the dial URI are both built from it.
     */
    private static final String PHONE = "(303) 555-0142";

    private ApiServer server;
    private ActivityController<MainNavigationActivity> controller;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void showsServerContactThenCachedAndFreshWithoutDuplicates() throws Exception {
        ViewGroup rows = launchWithServer();
        // address, hours, comments, phone, email, website and two extra links
        assertEquals(8, rows.getChildCount());
        ListView drawer = controller.get().findViewById(R.id.navigation_list);
        // The drawer is filled from the same response, and its second entry is checked by label.
        assertEquals("New client offers", drawer.getItemAtPosition(1));

        // A second screen shows the held contact at once, then the fresh one in its place.
        ViewGroup again = launch();
        assertEquals(8, again.getChildCount());
        // The second launch shows a progress dialog while it refreshes. Waiting for the dialog to
        // close means the fresh answer has been applied.
        Dialog progress = shown(ProgressDialog.class);
        TestSupport.idleUntil(() -> !progress.isShowing());
        // Still 8: the fresh rows replaced the held ones instead of being appended to them.
        assertEquals(8, again.getChildCount());
    }

    @Test
    public void rowsOpenAChooserForTheirIntentOrAlertWhenNothingHandlesIt() throws Exception {
        ViewGroup rows = launchWithServer();
        String phone = Application.getInstance().getString(R.string.contact_title_phone, PHONE);
        row(rows, phone).performClick();
        // Nothing can handle the dial intent yet, so no activity starts and an alert explains why.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertAlert(R.string.contact_invalid_intent_action);

        String[][] cases = {
                {phone, Intent.ACTION_DIAL, "tel:" + PHONE},
                {"Email", Intent.ACTION_VIEW, "mailto:hello@beatzbarre.example.com"},
                {"Website", Intent.ACTION_VIEW, "https://beatzbarre.example.com"},
                {"Class schedule", Intent.ACTION_VIEW, "https://beatzbarre.example.com/schedule"}};
        for (String[] kind : cases) {
            ResolveInfo handler = new ResolveInfo();
            handler.activityInfo = new ActivityInfo();
            handler.activityInfo.packageName = "com.example.handler";
            // Registers a handler for exactly this action and URI, so that resolving the row's
            // intent succeeds.
            shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(new Intent(kind[1], Uri.parse(kind[2])), handler);
            row(rows, kind[0]).performClick();

            // getNextStartedActivity also removes the intent it returns, so each pass of the loop
            // sees only its own.
            Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the row's own intent as EXTRA_INTENT, and that intent's action and
            // data must match the case.
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(kind[1], target.getAction());
            assertEquals(kind[2], target.getDataString());
        }
    }

    @Test
    public void usesNoMapLayoutWithoutPlayServices() throws Exception {
        ViewGroup rows = launchWithServer();
        // Play services are not available on this host, so the fragment inflates the layout
        // without a map container.
        assertNull(fragment().getView().findViewById(R.id.mapContainer));
        // Without a map the address row has no chevron to toggle it.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.contactAction).getVisibility());
    }

    @Test
    @Config(shadows = PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
    public void hidesMapWhenTheGymSettingSaysSoAndTheMapLeavesWithTheScreen() throws Exception {
        cache("{contact:{address:'1 Main St'},settings:{hideMap:true}}");
        ViewGroup rows = launch();
        assertNull(fragment().getView().findViewById(R.id.mapContainer));
        // One row, because the cached contact holds only an address.
        assertEquals(1, rows.getChildCount());

        cache("{contact:{address:'1 Main St'},settings:{hideMap:false}}");
        launch();
        assertNotNull(fragment().getView().findViewById(R.id.mapContainer));
        // The map leaves with the screen it belongs to.
        ((ListView) controller.get().findViewById(R.id.navigation_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void failedRequestHidesProgressAndShowsNetworkError() throws Exception {
        // Starting and stopping right away leaves nothing listening on the port, so the request
        // fails to connect.
        TestSupport.startServer().stop();
        launch();
        TestSupport.idleUntil(() -> shown(AlertDialog.class) != null);
        assertAlert(R.string.network_error_message);
        // The progress dialog was shown by the launch and then hidden by the failure path.
        assertFalse(shown(ProgressDialog.class).isShowing());
    }

    @Test
    public void pauseCancelsPendingRequest() throws Exception {
        ViewGroup rows;
        // A server that takes the connection and never answers keeps the request pending.
        int port = Uri.parse(Application.getInstance().getString(R.string.api_base_url)).getPort();
        // The socket's backlog accepts the connection, but nothing ever reads or answers it, so
        // the request stays open.
        try (ServerSocket silent = new ServerSocket(port)) {
            rows = launch();
            // Pausing must dismiss the progress dialog while the request is still waiting.
            controller.pause();
            assertFalse(shown(ProgressDialog.class).isShowing());
        }
        // The connection fails once the socket closes, but the cancelled request reports nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(AlertDialog.class));
        // No rows: the request was cancelled and nothing was cached for this launch.
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void hoursAreInWeekOrderAndEmptyItemsAreLeftOut() throws Exception {
        // Empty strings count as absent here. The comments, email, extra links and the empty
        // Monday produce no rows or lines.
        cache("{contact:{address:'1 Main St',comments:'',email:'',extraLinks:[],"
                + "sunday:'10-2',monday:'',tuesday:'9-5'}}");
        ViewGroup rows = launch();
        assertEquals(2, rows.getChildCount());
        assertEquals("1 Main St", text(rows.getChildAt(0), R.id.contactInfo));
        // The expected order puts Tuesday before Sunday, in upper case, each followed by two
        // spaces and the hours.
        assertEquals("TUESDAY  9-5\nSUNDAY  10-2", text(rows.getChildAt(1), R.id.contactInfo));

        cache("{contact:{address:'1 Main St',address2:'Suite 2',phone:'555'}}");
        rows = launch();
        assertEquals(2, rows.getChildCount());
        // address2 is appended to the address on its own line, and the phone row shows the raw
        // value.
        assertEquals("1 Main St\nSuite 2", text(rows.getChildAt(0), R.id.contactInfo));
        assertEquals("555", text(rows.getChildAt(1), R.id.contactInfo));
    }

    /** Makes Play services look available, so the map branch runs on this host. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesAvailable {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private ViewGroup launchWithServer() throws Exception {
        server = TestSupport.startServer();
        ViewGroup rows = launch();
        // Rows appear only after the server answers, so the helper waits for the first one.
        TestSupport.idleUntil(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** Launches the app, whose first screen is the contact, and returns its rows container. */
    private ViewGroup launch() {
        // setup runs create, start, resume and visible, so the fragment's view exists when this
        // returns.
        controller = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        return fragment().getView().findViewById(android.R.id.list);
    }

    private ContactFragment fragment() {
        return (ContactFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void cache(String gymInfo) {
        // Gson reads these single-quoted, unquoted-key strings because fromJson parses leniently.
        // The next launch then finds this gym info already held.
        Application.getInstance().getDataManager().getGymDetails().setGymInfo(new Gson().fromJson(gymInfo, GymInfo.class));
    }

    private static View row(ViewGroup rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Button rows are bare TextViews. The other rows keep their title in contactTitle.
            TextView titleView = row instanceof TextView ? (TextView) row : row.findViewById(R.id.contactTitle);
            if (title.equals(titleView.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertAlert(int message) {
        assertEquals(Application.getInstance().getString(message), shadowOf(shown(AlertDialog.class)).getMessage().toString());
    }

    /** The last dialog shown of exactly that class (a ProgressDialog is an AlertDialog too). */
    private static <T extends Dialog> T shown(Class<T> kind) {
        T last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass() == kind) {
                last = kind.cast(dialog);
            }
        }
        return last;
    }
}
