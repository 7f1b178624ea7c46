package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.google.android.material.textfield.TextInputLayout;
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration;
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod;
import com.sun.net.httpserver.HttpServer;
import com.weldaza.beatzbarre.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import e.d.d.a.c.a.g_2;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AddPaymentCardActivityTest {
    private static final String VISA = "4111111111111111";
    private static final String MASTERCARD = "5555555555554444";
    /** As a studio with a synced client gives it: Visa only, stored payment methods. */
    private static final PaymentConfiguration SUBSCRIBER = new PaymentConfiguration(
            new PaymentConfiguration.CreditCardRules("visa"), Collections.singletonList(new PaymentMethod()));

    private ApiServer server;
    private HttpServer fake;
    private String clientAnswer;
    private ActivityController<AddPaymentCardActivity> controller;
    private AddPaymentCardActivity activity;
    /** "METHOD path body" of each request that the app queues. */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Application.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            try {
                byte[] body = request.getBody();
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    sent.add((body == null ? "GET " : "POST ") + URI.create(request.getUrl()).getPath()
                            + " " + (body == null ? "" : new String(body, StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        if (fake != null) fake.stop(0);
    }

    @Test
    public void cardStepChecksEachFieldThenMovesToBillingAndBack() {
        start(null, false);
        click(R.id.next_button);
        assertError(R.id.full_name_layout, R.string.please_enter_full_name);
        assertError(R.id.credit_card_layout, R.string.invalid_card_number);
        assertError(R.id.add_card_expiration_et_layout, R.string.error_expiration_required);
        for (String noCard : new String[]{"4111111111111112", "1234567812345670", "411111111111111"}) {
            type(R.id.credit_card_edit_text, noCard); // bad checksum, no type, bad length
            click(R.id.next_button);
            assertError(R.id.credit_card_layout, R.string.invalid_card_number);
        }
        assertEquals(View.GONE, view(R.id.store_card_checkbox).getVisibility());
        click(R.id.add_a_card_disclaimer);
        assertDialogSays(activity.getString(R.string.add_card_info_message)).dismiss();

        fillCard(VISA, 2030, 2);
        assertEquals("4111 1111 1111 1111", text(R.id.credit_card_edit_text));
        assertEquals("3/2030", text(R.id.add_card_expiration_et));
        clickMenuItem();
        assertNull(view(R.id.next_button));
        assertEquals(activity.getString(R.string.save_button_text), menuItem().getTitle().toString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(activity.getString(R.string.next), menuItem().getTitle().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardNotAcceptedOpensDialogWhoseContinueClearsTheNumber() {
        start(SUBSCRIBER, false);
        fillCard(MASTERCARD, 2030, 0);
        click(R.id.next_button);
        AlertDialog dialog = (AlertDialog) assertDialogSays(activity.getString(
                R.string.pos_card_not_accepted_message, Application.getInstance().getSettings().getStudio()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("", text(R.id.credit_card_edit_text));
        type(R.id.credit_card_edit_text, VISA); // "visa" matches ignoring case
        click(R.id.next_button);
        assertTrue(view(R.id.country_spinner).isShown());
    }

    @Test
    public void billingFillsCountriesAndProvincesAndRequiresFields() throws Exception {
        // The countries arrive before onResume attaches the view: the presenter keeps them.
        build(null, false).create().start();
        TestSupport.idleUntil(() -> !g_2.h().d().isEmpty());
        controller.postCreate(null).resume().visible();
        Spinner state = toBilling(VISA);
        assertEquals("United States", ((Spinner) view(R.id.country_spinner)).getSelectedItem());
        assertEquals(1 + 5, state.getCount()); // the placeholder and data.json's US states

        click(R.id.save_button);
        assertError(R.id.address_view, R.string.error_field_required);
        assertError(R.id.city_view, R.string.error_field_required);
        assertError(R.id.zip_view, R.string.error_field_required);
        fillAddress();
        click(R.id.save_button);
        assertEquals(activity.getString(R.string.error_field_required), String.valueOf(((TextView) state.getSelectedView()).getError()));

        selectCountry("France"); // no provinces: "00" is sent as the state
        TestSupport.idleUntil(() -> activity.getString(R.string.no_provinces_message).equals(state.getItemAtPosition(0)));
        assertFalse(state.isEnabled());
        click(R.id.save_button);
        TestSupport.idleUntil(activity::isFinishing);
        assertTrue(last("POST /studios/").contains("\"stateCode\":\"00\",\"postalCode\":\"12345\",\"countryCode\":\"FR\""));
    }

    @Test
    public void countriesFailureShowsTheGenericErrorToast() throws Exception {
        server.stop();
        server = null;
        start(null, false);
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAtThePointOfSaleFinishesWithTheStoredCard() throws Exception {
        start(null, false);
        fillCard(VISA, 2020, 0); // expired: the point of sale refuses it
        click(R.id.next_button);
        waitForProvinces().setSelection(2);
        fillAddress();
        idle();
        click(R.id.save_button);
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.save_button).isEnabled());

        activity.onBackPressed();
        pickExpiry(2030, 2);
        click(R.id.next_button);
        click(R.id.save_button);
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("1111", result.getStringExtra("SELECTED_PAYMENT_METHOD_LAST_FOUR"));
        assertFalse(result.getBooleanExtra("IS_STORED", true));
        assertTrue(result.getBooleanExtra("CARDS_CHANGED", false));
        assertTrue(result.getStringExtra("ADD_CARD_EXTRA").contains("\"cardLastFour\":\"1111\""));
        assertTrue(last("POST /studios/").contains("\"stateCode\":\"CO\"")); // data.json's second US state
    }

    @Test
    public void subscriberNotSuccessFallsBackToThePointOfSaleAndNoStoredMatchShowsTheErrorToast() throws Exception {
        fakeServer("[{\"type\":\"CreditCard\",\"cardLastFour\":\"1111\",\"expirationMonth\":4,\"expirationYear\":\"2030\"}]");
        clientAnswer = "{\"success\":false}";
        saveSubscriberCard("Australia"); // outside US and CA, with provinces: "OU"
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(last("POST /clients/").contains("\"state\":\"OU\""));
        assertTrue(last("POST /studios/").contains("\"stateCode\":\"NSW\""));

        clientAnswer = "{\"success\":true}"; // but the stored card has another month
        sent.clear();
        saveSubscriberCard("New Zealand"); // no provinces: "00"
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertTrue(last("POST /clients/").contains("\"state\":\"00\""));
        assertTrue(sent.stream().noneMatch(s -> s.startsWith("POST /studios/")));
    }

    @Test
    public void subscriberSaveAfterRecreateKeepsInputAndFlagsAndFindsTheStoredCard() throws Exception {
        start(SUBSCRIBER, true);
        CheckBox storeCard = (CheckBox) view(R.id.store_card_checkbox);
        assertTrue(storeCard.isShown() && storeCard.isChecked());
        storeCard.setChecked(false);
        toBilling(VISA).setSelection(3);
        fillAddress();
        idle();

        controller.recreate();
        activity = controller.get();
        assertEquals(3, waitForProvinces().getSelectedItemPosition());
        assertEquals(activity.getString(R.string.save_button_text), menuItem().getTitle().toString());
        clickMenuItem();
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("IS_STORED", true));
        assertTrue(sent.stream().noneMatch(s -> s.startsWith("POST /studios/")));
        assertTrue(last("POST /clients/100015/").contains("{\"expMonth\":\"03\",\"expYear\":\"2030\",\"lastFour\":\"" + VISA
                + "\",\"cardHolder\":\"Ann Lee\",\"address\":\"1 Main St\",\"city\":\"Springfield\",\"state\":\"NY\""));
    }

    /** Saves a Visa for a synced client with an address in the country and its first province, if any. */
    private void saveSubscriberCard(String country) throws Exception {
        start(SUBSCRIBER, false);
        toBilling(VISA);
        selectCountry(country);
        Spinner state = (Spinner) view(R.id.state_spinner);
        TestSupport.idleUntil(() -> !activity.getString(R.string.progress_dialog_loading_message).equals(state.getItemAtPosition(0)));
        state.setSelection(state.isEnabled() ? 1 : 0);
        fillAddress();
        idle();
        click(R.id.save_button);
    }

    /** For answers the replacement server never gives: these client answers and a non-US/CA country with provinces. */
    private void fakeServer(String storedMethods) throws Exception {
        server.stop();
        server = null;
        int port = URI.create(Application.getInstance().getSettings().getApiBaseUrl()).getPort();
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        fake.createContext("/", exchange -> {
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String answer = route.startsWith("POST /clients/") ? clientAnswer
                    : route.equals("GET /countries") ? "[{\"code\":\"AU\",\"name\":\"Australia\"},"
                    + "{\"code\":\"NZ\",\"name\":\"New Zealand\"},{\"code\":\"US\",\"name\":\"United States\"}]"
                    : route.matches(".*/(AU|US)/provinces") ? "[{\"code\":\"NSW\",\"name\":\"New South Wales\"}]"
                    : route.startsWith("POST /studios/") ? "{\"type\":\"CreditCard\",\"cardLastFour\":\"1111\"}"
                    : route.startsWith("GET /studios/") ? storedMethods : "[]";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
    }

    private void start(PaymentConfiguration configuration, boolean checkout) {
        build(configuration, checkout).setup();
    }

    private ActivityController<AddPaymentCardActivity> build(PaymentConfiguration configuration, boolean checkout) {
        controller = Robolectric.buildActivity(AddPaymentCardActivity.class, AddPaymentCardActivity.createIntent(
                RuntimeEnvironment.getApplication(), configuration, checkout));
        activity = controller.get();
        return controller;
    }

    private void fillCard(String number, int year, int month) {
        type(R.id.full_name_edit_text, "Ann Lee");
        type(R.id.credit_card_edit_text, number);
        pickExpiry(year, month);
    }

    /** Next on the card number's keyboard opens the expiry picker, where the date is picked. */
    private void pickExpiry(int year, int month) {
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) view(R.id.credit_card_edit_text)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertNotSame("no picker", before, ShadowDialog.getLatestDialog());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills the card step with the number and moves on; returns the state spinner once its provinces are in. */
    private Spinner toBilling(String number) throws Exception {
        fillCard(number, 2030, 2);
        click(R.id.next_button);
        return waitForProvinces();
    }

    private void fillAddress() {
        type(R.id.address_edit_text, "1 Main St");
        type(R.id.city_edit_text, "Springfield");
        type(R.id.zip_edit_text, "12345");
    }

    private Spinner waitForProvinces() throws Exception {
        TestSupport.idleUntil(() -> view(R.id.state_spinner).isEnabled());
        return (Spinner) view(R.id.state_spinner);
    }

    @SuppressWarnings("unchecked")
    private void selectCountry(String name) {
        Spinner country = (Spinner) view(R.id.country_spinner);
        country.setSelection(((ArrayAdapter<String>) country.getAdapter()).getPosition(name));
        idle();
    }

    private Dialog assertDialogSays(String message) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void assertError(int layout, int message) {
        assertEquals(activity.getString(message), String.valueOf(((TextInputLayout) view(layout)).getError()));
    }

    private MenuItem menuItem() {
        idle();
        return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.menu_item);
    }

    private void clickMenuItem() {
        activity.onOptionsItemSelected(menuItem());
        idle();
    }

    private String last(String prefix) {
        return sent.stream().filter(s -> s.startsWith(prefix)).reduce((first, second) -> second).orElse("");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
