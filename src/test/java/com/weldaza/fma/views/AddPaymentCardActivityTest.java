/*
 * Drives AddPaymentCardActivity through its card step and its billing step. Each test builds the
 * activity with a PaymentConfiguration (null or SUBSCRIBER) and a checkout flag. It then types
 * into fields, clicks, and idles the main looper so that posted work and server answers land
 * before the assertions. Most tests start the local server. One instead binds an in-process
 * HttpServer to the same port, to script the answers and capture the request bodies. tearDown
 * stops whichever server was started, since both claim the API port.
 */
package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration;
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod;
import com.sun.net.httpserver.HttpServer;
import com.weldaza.beatzbarre.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.Locale;

import e.d.d.a.c.a.g_2;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AddPaymentCardActivityTest {
    /**
     * A test Visa number that passes the Luhn check. Its last four digits, 1111, are what the
     * result assertions expect.
     */
    private static final String VISA = "4111111111111111";
    /**
     * Card rules that accept only the "visa" type, with a single payment method. The tests below
     * build the activity with this to take the subscriber paths.
     */
    private static final PaymentConfiguration SUBSCRIBER = new PaymentConfiguration(
            new PaymentConfiguration.CreditCardRules("visa"), Collections.singletonList(new PaymentMethod()));

    private ApiServer server;
    private HttpServer fake;
    /**
     * The body the fake server returns to every POST. It is reassigned mid-test to switch the
     * scripted outcome.
     */
    private String postAnswer;
    /**
     * A StringBuffer because the fake server's handler appends from its own thread while the test
     * thread reads.
     */
    private final StringBuffer received = new StringBuffer();
    private ActivityController<AddPaymentCardActivity> controller;
    private AddPaymentCardActivity activity;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        if (fake != null) fake.stop(0);
    }

    @Test
    public void cardStepWithoutServerChecksEachFieldAndMovesOn() throws Exception {
        // No server is running, so every request fails. The failed country request surfaces as the
        // generic error toast.
        build(null, false).setup();
        assertErrorToast(); // countries failed

        click(R.id.next_button);
        assertError(R.id.full_name_layout, R.string.please_enter_full_name);
        assertError(R.id.credit_card_layout, R.string.invalid_card_number);
        assertError(R.id.add_card_expiration_et_layout, R.string.error_expiration_required);
        for (String noCard : new String[]{"4111111111111112", "1234567812345670"}) { // failed checksum, type code 0
            fillCard(noCard, 2030);
            click(R.id.next_button);
            assertError(R.id.credit_card_layout, R.string.invalid_card_number);
        }
        // With no configuration and no checkout, the store-card option stays hidden.
        assertFalse(view(R.id.store_card_checkbox).isShown());
        click(R.id.add_a_card_disclaimer);
        assertDialogSays(R.string.add_card_info_message);
        click(R.id.add_card_expiration_et);
        ShadowDialog.getLatestDialog().cancel(); // the field opens the picker again
        idle();
        assertTrue(view(R.id.add_card_expiration_et).isEnabled());

        fillCard(VISA, 2030);
        // The number field groups the digits by four as they are typed. The expiry field shows
        // month/year, and 3 is the March that pickExpiry chooses.
        assertEquals("4111 1111 1111 1111", text(R.id.credit_card_edit_text));
        assertEquals("3/2030", text(R.id.add_card_expiration_et));
        // The menu action brings the save button into view. Home and then back must still lead to
        // the activity finishing.
        shadowOf(activity).clickMenuItem(R.id.menu_item);
        assertTrue(view(R.id.save_button).isShown());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardNotAcceptedDialogClearsTheNumberAndAnAcceptedTypeGoesOn() throws Exception {
        server = TestSupport.startServer();
        build(SUBSCRIBER, false).setup();
        fillCard("5555555555554444", 2030); // a MasterCard
        click(R.id.next_button);
        assertDialogSays(R.string.pos_card_not_accepted_message, activity.getString(R.string.studio_name))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Continue
        // Continue clears the rejected number so that another card can be typed.
        assertEquals("", text(R.id.credit_card_edit_text));
        toBilling(2030); // a Visa: "visa" matches ignoring case
    }

    @Test
    public void billingStepFillsCountriesAndProvincesAndRequiresFields() throws Exception {
        server = TestSupport.startServer();
        // The presenter keeps countries that come before onResume attaches the view.
        build(null, false).create().start();
        TestSupport.idleUntil(() -> !g_2.h().d().isEmpty());
        // The view is attached only now, after the countries have already arrived. This is the
        // ordering the presenter has to handle.
        controller.postCreate(null).resume().visible();
        Spinner state = toBilling(2030);
        Spinner country = (Spinner) view(R.id.country_spinner);
        // The default country follows the JVM default locale. The last test changes that locale to
        // get a different default.
        assertEquals("United States", country.getSelectedItem());
        click(R.id.save_button);
        for (int field : new int[]{R.id.address_view, R.id.city_view, R.id.zip_view}) {
            assertError(field, R.string.error_field_required);
        }
        // The state spinner has no TextInputLayout, so its required error is set on the selected
        // item's TextView.
        assertEquals(activity.getString(R.string.error_field_required), ((TextView) state.getSelectedView()).getError());

        country.setSelection(1); // Afghanistan: no provinces
        // The provinces reload asynchronously after the country changes. The loop waits until the
        // spinner shows the no-provinces message in place of a list.
        TestSupport.idleUntil(() -> activity.getString(R.string.no_provinces_message).equals(state.getSelectedItem()));
        assertFalse(state.isEnabled());
    }

    @Test
    public void saveAtThePointOfSaleFinishesWithTheCardAfterARefusal() throws Exception {
        server = TestSupport.startServer();
        build(null, false).setup();
        toBilling(2020).setSelection(1); // expired: the point of sale refuses it
        fillAddress();
        click(R.id.save_button);
        assertErrorToast();
        // After a refusal, saving is possible again, which lets the user correct the card and
        // retry.
        assertTrue(view(R.id.save_button).isEnabled());

        // Back returns from billing to the card step. The address typed earlier survives, because
        // saving below succeeds without typing it again.
        activity.onBackPressed();
        pickExpiry(2030);
        click(R.id.next_button);
        click(R.id.save_button);
        Intent result = finishedWithResult();
        // The result carries the card's last four digits, a not-stored flag, a cards-changed flag
        // and the card serialized as JSON.
        assertEquals("1111", result.getStringExtra("SELECTED_PAYMENT_METHOD_LAST_FOUR"));
        assertFalse(result.getBooleanExtra("IS_STORED", true));
        assertTrue(result.getBooleanExtra("CARDS_CHANGED", false));
        assertTrue(result.getStringExtra("ADD_CARD_EXTRA").contains("\"cardLastFour\":\"1111\""));
    }

    @Test
    public void subscriberSaveFindsTheStoredCard() throws Exception {
        server = TestSupport.startServer();
        build(SUBSCRIBER, false).setup();
        // Expired: the point of sale would refuse it, so a result comes through the client's account.
        toBilling(2020).setSelection(1);
        fillAddress();
        click(R.id.save_button);
        // This only checks that a successful result arrives, whatever path produced it.
        finishedWithResult();
    }

    @Test
    public void recreateKeepsInputStepAndFlags() throws Exception {
        server = TestSupport.startServer();
        build(SUBSCRIBER, true).setup();
        // Position 3 is chosen so that a kept selection can be told apart from a freshly loaded
        // spinner.
        toBilling(2020).setSelection(3);
        fillAddress();

        // recreate destroys the activity and builds a new one from saved state. The old reference
        // is stale afterwards, hence re-reading it.
        controller.recreate();
        activity = controller.get();
        assertEquals(3, waitForProvinces().getSelectedItemPosition()); // billing still shown
        activity.onBackPressed();
        // Back from billing must land on the card step with the typed name still there.
        assertEquals("Ann Lee", text(R.id.full_name_edit_text));
        assertTrue(view(R.id.store_card_checkbox).isShown() && ((CheckBox) view(R.id.store_card_checkbox)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.menu_item);
        click(R.id.save_button);
        finishedWithResult(); // still through the client's account
    }

    @Test
    public void subscriberFallbackAndNoStoredMatch() throws Exception {
        // Fake for what the replacement server can't give: POSTs get the client answer (an empty card at the
        // point of sale), GETs Australia as country, province and a stored method matching nothing.
        int port = URI.create(Application.getInstance().getSettings().getApiBaseUrl()).getPort();
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fake.createContext("/", exchange -> {
            // Every body is recorded, so the test can check which state code went to each
            // endpoint.
            received.append(new String(exchange.getRequestBody().readAllBytes()));
            String answer = exchange.getRequestMethod().equals("POST") ? postAnswer : "[{\"code\":\"AU\",\"name\":\"Australia\"}]";
            // A length of 0 means a chunked response, so the body can be written after the headers
            // without knowing its size.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(answer.getBytes());
            // close ends the exchange and completes the chunked body.
            exchange.close();
        });
        fake.start();
        // First round: every POST is answered with a failure.
        postAnswer = "{\"success\":false}";
        build(SUBSCRIBER, false).setup();
        fillCard(VISA, 2030);
        click(R.id.next_button); // no default country, so no provinces: "00"
        fillAddress();
        click(R.id.save_button);
        finishedWithResult();
        assertTrue(received.toString().contains("\"state\":\"00\"")); // to the client's account
        assertTrue(received.toString().contains("\"stateCode\":\"00\"")); // to the point of sale

        postAnswer = "{\"success\":true}";
        Locale.setDefault(new Locale("en", "AU")); // default country, outside US and CA, with provinces
        // Rebuilt after the locale change so that the new default country applies.
        build(SUBSCRIBER, false).setup();
        toBilling(2030).setSelection(1);
        fillAddress();
        click(R.id.save_button);
        assertErrorToast(); // and no fallback
        assertTrue(received.toString().contains("\"state\":\"OU\""));
    }

    /**
     * Builds the activity without starting it, so callers run setup or individual lifecycle steps.
     * The fields are replaced so the helpers act on this instance.
     */
    private ActivityController<AddPaymentCardActivity> build(PaymentConfiguration config, boolean checkout) {
        controller = Robolectric.buildActivity(AddPaymentCardActivity.class,
                AddPaymentCardActivity.createIntent(Application.getInstance(), config, checkout));
        activity = controller.get();
        return controller;
    }

    private void fillCard(String number, int year) {
        type(R.id.full_name_edit_text, "Ann Lee");
        type(R.id.credit_card_edit_text, number);
        pickExpiry(year);
    }

    /** Picks March of the year in the expiry field's picker. */
    private void pickExpiry(int year) {
        click(R.id.add_card_expiration_et);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based in updateDate, so 2 is March, which the field shows as 3.
        picker.updateDate(year, 2, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idle so the chosen date is written to the field before the caller reads it.
        idle();
    }

    /**
     * Fills a valid card with the given expiry year and moves to billing. It returns the state
     * spinner once the provinces have loaded.
     */
    private Spinner toBilling(int year) throws Exception {
        fillCard(VISA, year);
        click(R.id.next_button);
        return waitForProvinces();
    }

    private void fillAddress() {
        type(R.id.address_edit_text, "1 Main St");
        type(R.id.city_edit_text, "Springfield");
        type(R.id.zip_edit_text, "12345");
    }

    private Spinner waitForProvinces() throws Exception {
        Spinner state = (Spinner) view(R.id.state_spinner);
        // A count above 1 is taken as the province list having arrived.
        TestSupport.idleUntil(() -> state.getCount() > 1);
        return state;
    }

    private AlertDialog assertDialogSays(int message, Object... args) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected text is formatted with the same arguments, so placeholders such as the
        // studio name match.
        assertEquals(activity.getString(message, args), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void assertError(int layout, int message) {
        assertEquals(activity.getString(message), ((TextInputLayout) view(layout)).getError());
    }

    private void assertErrorToast() throws Exception {
        // The toast comes from an asynchronous failure, so the looper is pumped until one exists.
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
    }

    private Intent finishedWithResult() throws Exception {
        // Waits for finish to be called, then checks the result code before handing back the
        // result intent.
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(AddPaymentCardActivity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after each click runs whatever the click posted, so the next assertion sees its
        // effects.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
