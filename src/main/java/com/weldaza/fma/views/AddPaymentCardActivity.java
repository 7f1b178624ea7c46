/*
 * Collects a payment card in two steps that share one container: a card form (name, number,
 * expiry) and a billing-address form, with only one of them attached to mainView at a time. Next,
 * from the button or the menu item, validates the card fields, optionally checks the card against
 * an accepted list, and then shows the billing form. Save validates the billing form and submits
 * either through addCreditCard or through a.a, then finishes with a result intent. Form text,
 * spinner positions and the current step are kept in fields, written to the saved-state bundle and
 * read back before the views are built. The presenter survives configuration changes, is attached
 * in onResume and detached in onStop, and reports countries through onCountriesLoaded or
 * onCountriesLoadFailed.
 */
package com.weldaza.fma.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.TextViewCompat;

import com.android.volley.Response;
import com.weldaza.beatzbarre.R;
import com.weldaza.fma.Application;
import com.weldaza.fma.domain.view.PaymentPresenter;
import com.weldaza.fma.network.api.requests.AddCreditCardRequest;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.NumberUtils;
import com.weldaza.fma.util.CalendarUtils;
import com.weldaza.fma.util.InputLayoutUtils;
import com.weldaza.fma.util.EditTextUtils;
import com.weldaza.fma.util.DrawableUtils;
import com.weldaza.fma.util.KeyboardUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.mindbodyonline.android.api.sales.model.payments.Address;
import com.mindbodyonline.android.api.sales.model.payments.BillingInfo;
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration;
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod;
import com.mindbodyonline.android.api.sales.model.pos.ConnectCreditCardPaymentAddRequest;
import com.mindbodyonline.android.util.time.FastDateFormat;
import com.mindbodyonline.domain.WorldRegionCountry;
import com.mindbodyonline.domain.WorldRegionProvince;

import e.d.a.a.a.a;
import e.d.a.a.a.f.b;
import e.d.c.a.q;
import e.d.d.a.c.a.g_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the presenter's view callbacks so the country list can arrive after the billing form
 * has been built.
 */
public class AddPaymentCardActivity extends FMAActionBarActivity implements PaymentPresenter.PaymentView {
    private Spinner stateSpinner, countrySpinner;
    private TextInputLayout cardNumberLayout;
    private EditText expirationEditText, cardNumberEditText, cityEditText, zipEditText, addressEditText, fullNameEditText;
    /**
     * Backs the state spinner with an offset of one, because the spinner's position 0 is a
     * placeholder; spinner position n maps to provinces.get(n - 1). An empty list means the
     * country has no states, and submission then sends "00" as the state code.
     */
    private List<WorldRegionProvince> provinces;
    /**
     * Backs the country spinner with the same offset of one; spinner position 3 maps to
     * countries.get(2).
     */
    private List<WorldRegionCountry> countries;
    private ArrayAdapter<String> stateAdapter;
    private ArrayAdapter<String> countryAdapter;
    private TextView saveButton;
    private LayoutInflater inflater;
    private ViewGroup mainView;
    private ViewGroup paymentCardView;
    private ViewGroup billingInfoView;
    private Drawable hazardIcon;
    private MenuItem nextMenuItem;
    private PaymentPresenter presenter;
    /**
     * At most one subscriber upload is tracked here; a new call cancels the old one, and both
     * response paths set it back to null.
     */
    private AddCreditCardRequest pendingRequest;

    /**
     * Cached form values written by saveFormState and restoreState, then read by the setup methods
     * to refill the fields; they are null on a fresh start.
     */
    private String fullNameText;
    private String cardNumberText;
    private String expirationText;
    private String addressText;
    private String cityText;
    private String zipText;

    /**
     * Starts true, so in checkout the store checkbox is checked unless a saved state says
     * otherwise.
     */
    private boolean storeCard = true;
    private CheckBox storeCardCheckBox;
    /**
     * Decides which form is attached, the menu item title, what Back does, and whether
     * submitPaymentCard fills in the address.
     */
    private boolean isBillingInfoShowing = false;

    private TextInputLayout fullNameLayout;
    private TextInputLayout expirationLayout;
    private TextInputLayout cityLayout;
    private TextInputLayout zipLayout;
    private TextInputLayout addressLayout;

    /**
     * Set by the spinner selection listeners and read when the request is built; loadProvinces
     * resets stateCode to "" whenever a new non-empty province list arrives.
     */
    private String stateCode;
    private String countryCode;
    /**
     * Integer rather than int so that null can mean "no saved position"; onSaveInstanceState only
     * writes these when they are non-null.
     */
    private Integer statePosition;
    private Integer countryPosition;

    private int studioId;
    private boolean isCheckout;
    /**
     * Stays null when the intent has no accepted-card extra, in which case onNextClicked skips the
     * accepted-card check entirely.
     */
    private String[] acceptedCards;

    private DialogHelper dialogHelper;
    /**
     * Picks the submit path: true sends through addCreditCard, false through a.a. The subscriber
     * path sets it to false when the server reports no success.
     */
    private boolean uploadToSubscriber;

    /**
     * The saved-state keys are prefixed with the canonical class name, so they cannot collide with
     * keys the superclass writes into the same bundle.
     */
    private static final String CLASS_NAME = AddPaymentCardActivity.class.getCanonicalName();
    private static final String SAVED_FULL_NAME_KEY = CLASS_NAME + ".SIS_FULL_NAME";
    private static final String SAVED_CREDIT_CARD_KEY = CLASS_NAME + ".SIS_CREDIT_CARD";
    private static final String SAVED_EXPIRATION_DATE_KEY = CLASS_NAME + ".SIS_EXPIRATION_DATE";
    private static final String SAVED_STORE_CARD_CHECKED_KEY = CLASS_NAME + ".SIS_STORE_CARD_CHECKED";
    private static final String SAVED_COUNTRY_KEY = CLASS_NAME + ".SIS_COUNTRY";
    private static final String SAVED_ADDRESS_KEY = CLASS_NAME + ".SIS_ADDRESS";
    private static final String SAVED_CITY_KEY = CLASS_NAME + ".SIS_CITY";
    private static final String SAVED_STATE_KEY = CLASS_NAME + ".SIS_STATE";
    private static final String SAVED_ZIP_KEY = CLASS_NAME + ".SIS_ZIP";
    private static final String SAVED_IN_BILLING_INFO_KEY = CLASS_NAME + ".SIS_IN_BILLING_INFO";

    /**
     * The M/yyyy pattern writes the month without padding, then a slash, then a four-digit year,
     * so month 3 appears as "3" rather than "03". submitPaymentCard splits the field text on "/"
     * and parses part 0 as the month and part 1 as the year.
     */
    public static final FastDateFormat EXPIRATION_DATE_FORMAT = FastDateFormat
			.b("M/yyyy");

    /**
     * Turns on the up arrow; onOptionsItemSelected handles android.R.id.home by calling
     * onBackPressed, so the arrow steps back a form instead of always closing.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getResources()
                    .getString(R.string.please_add_payment_method));
        }
    }

    /**
     * The billing form is inflated with attachToRoot false, so it stays detached until
     * showBillingInfoView adds it. For that reason its children are looked up through
     * billingInfoView, not through the activity.
     */
    private void setupBillingInfoView() {
        billingInfoView =
                (ViewGroup) inflater.inflate(R.layout.add_new_billing_info_view, mainView, false);

        countrySpinner = billingInfoView.findViewById(R.id.country_spinner);
        addressLayout = billingInfoView.findViewById(R.id.address_view);
        addressEditText = billingInfoView.findViewById(R.id.address_edit_text);
        cityLayout = billingInfoView.findViewById(R.id.city_view);
        cityEditText = billingInfoView.findViewById(R.id.city_edit_text);
        zipLayout = billingInfoView.findViewById(R.id.zip_view);
        zipEditText = billingInfoView.findViewById(R.id.zip_edit_text);
        stateSpinner = billingInfoView.findViewById(R.id.state_spinner);
        saveButton = billingInfoView.findViewById(R.id.save_button);

        // The state spinner is set up first because the country listener calls loadProvinces,
        // which clears and refills stateAdapter, so that adapter must already exist.
        setupStateSpinner();
        setupCountrySpinner();
        setupAddressField();
        setupCityField();
        setupZipField();

        // Runs the same validate-then-submit sequence as the Save menu item.
        saveButton.setOnClickListener(v -> {
            if (validateBillingInfo()) {
                submitPaymentCard();
            }
        });
    }

    /**
     * Unlike the billing form, this view is attached straight away, which is why the
     * activity-level findViewById calls below can find its children.
     */
    private void setupPaymentCardView() {
        paymentCardView = (ViewGroup) inflater.inflate(R.layout.add_payment_card_view, mainView, false);
        mainView.addView(paymentCardView);

        fullNameEditText = findViewById(R.id.full_name_edit_text);
        fullNameLayout = findViewById(R.id.full_name_layout);
        cardNumberEditText = findViewById(R.id.credit_card_edit_text);
        cardNumberLayout = findViewById(R.id.credit_card_layout);
        expirationEditText = findViewById(R.id.add_card_expiration_et);
        expirationLayout = findViewById(R.id.add_card_expiration_et_layout);
        storeCardCheckBox = findViewById(R.id.store_card_checkbox);
        final TextView disclaimerView = findViewById(R.id.add_a_card_disclaimer);
        final Drawable startIcon =
                DrawableUtils.getTintedDrawable(this, R.drawable.ic_mb_info_24dp_green, R.color.primaryAction);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(disclaimerView, null, null,
                startIcon, null);

        // Each field layout gets error display switched on and any old error cleared before
        // listeners are attached, so InputLayoutUtils.setError has room to show messages later.
        fullNameLayout.setErrorEnabled(true);
        fullNameLayout.setHint(getResources().getString(R.string.name_on_card));
        InputLayoutUtils.clearError(fullNameLayout, fullNameEditText);
        // The keyboard's Next action moves focus to the card number field by hand and clears the
        // name error; returning true marks the action as handled.
        fullNameEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                fullNameEditText.clearFocus();
                cardNumberEditText.requestFocus();
                InputLayoutUtils.clearError(fullNameLayout, fullNameEditText);
                return true;
            }
            return false;
        });
        // Returning true consumes the touch, so this listener has to request focus and show the
        // keyboard itself.
        fullNameEditText.setOnTouchListener((view, motionEvent) -> {
            fullNameEditText.requestFocus();
            KeyboardUtils.showKeyboard(getBaseContext(), view);
            InputLayoutUtils.clearError(fullNameLayout, fullNameEditText);
            return true;
        });
        // Restores the name cached from the saved state; the value is null on a fresh start.
        fullNameEditText.setText(fullNameText);

        cardNumberLayout.setErrorEnabled(true);
        cardNumberLayout.setHint(getResources().getString(R.string.card_number_hint));
        InputLayoutUtils.clearError(cardNumberLayout, cardNumberEditText);
        // Next hides the keyboard and clicks the expiration field, which starts the date-picker
        // sequence instead of moving text focus.
        cardNumberEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                KeyboardUtils.hideKeyboard(getBaseContext(), textView);
                cardNumberEditText.clearFocus();
                cardNumberEditText.getBackground().clearColorFilter();
                cardNumberLayout.setError(null);
                expirationEditText.performClick();
                return true;
            }
            return false;
        });

        // Gaining focus removes both the background tint and the layout error that an earlier
        // failed validation left behind.
        cardNumberEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                KeyboardUtils.showKeyboard(getBaseContext(), view);
                cardNumberEditText.getBackground().clearColorFilter();
                cardNumberLayout.setError(null);
            }
        });
        // getCardNumber strips spaces from the displayed text, so every check and the submitted
        // value use digits only, whatever the formatter shows.
        EditTextUtils.addCardNumberFormatter(cardNumberEditText);
        cardNumberEditText.setText(cardNumberText);

        expirationLayout.setErrorEnabled(true);
        expirationLayout.setHint(getResources().getString(R.string.exp_date_placeholder));
        InputLayoutUtils.clearError(expirationLayout, expirationEditText);
        expirationEditText.setOnClickListener(view -> {
            // The field is disabled while the picker is up, so the keyboard cannot type into it.
            // The picker enables it again after writing the date, or when it is cancelled.
            expirationEditText.clearFocus();
            expirationEditText.requestFocus();
            expirationEditText.setEnabled(false);
        });
        // Every focus gain opens the date picker. The click listener clears focus and then
        // requests it again, so a tap on a field that already has focus still produces a focus
        // change and opens the picker again.
        expirationEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                expirationEditText.setEnabled(false);
                KeyboardUtils.hideKeyboard(getBaseContext(), view);
                InputLayoutUtils.clearError(expirationLayout, expirationEditText);
                expirationEditText.requestFocus();
                showExpirationDatePicker(R.string.expiration_date);
            }
        });
        expirationEditText.setText(expirationText);

        // This button and the Next menu item both run onNextClicked.
        View nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(view -> AddPaymentCardActivity.this.onNextClicked());
        // The store checkbox appears only during checkout and the disclaimer only outside it. The
        // checkbox is set to false outside checkout, so finishWithResult reports IS_STORED as
        // false there.
        storeCardCheckBox.setVisibility(isCheckout ? View.VISIBLE : View.GONE);
        disclaimerView.setVisibility(!isCheckout ? View.VISIBLE : View.GONE);
        storeCardCheckBox.setChecked(isCheckout && storeCard);
        // Tapping the disclaimer opens an info dialog under the tag "AddACardInfoDialog".
        disclaimerView.setOnClickListener(view -> {
            InputLayoutUtils.createInfoDialog(getSupportFragmentManager(), "AddACardInfoDialog")
                    .showDialog(getSupportFragmentManager());
        });
    }

    /**
     * nextMenuItem can still be null if the menu has not been created yet; onCreateOptionsMenu
     * then sets the title from isBillingInfoShowing, so both orders give the same result.
     */
    private void showPaymentCardView() {
        KeyboardUtils.hideKeyboard(this, getWindow().getDecorView().getRootView().findFocus());
        mainView.removeAllViews();
        mainView.addView(paymentCardView);
        isBillingInfoShowing = false;
        if (nextMenuItem != null) {
            nextMenuItem.setTitle(getResources().getString(R.string.next));
        }
    }

    /**
     * The menu title switches to the save text, and onOptionsItemSelected compares against that
     * text to decide between Next and Save.
     */
    private void showBillingInfoView() {
        KeyboardUtils.hideKeyboard(this, getWindow().getDecorView().getRootView().findFocus());
        mainView.removeAllViews();
        mainView.addView(billingInfoView);
        isBillingInfoShowing = true;
        if (nextMenuItem != null) {
            nextMenuItem.setTitle(getResources().getString(R.string.save_button_text));
        }
    }

    /**
     * Shows the CardNotAcceptedDialog if the card is not accepted. If the card is accepted, this class will just
     * continue with the flow of filling out a CC.
     */
    private void showCardNotAcceptedDialog() {
        // The card passes if b.b(getCardNumber(), false) equals any accepted entry, ignoring case,
        // and then goes on to the billing form. An empty array never matches, so the dialog is
        // always shown.
        for (String card : acceptedCards){
            if (card.equalsIgnoreCase(b.b(getCardNumber(), false))) {
                proceedToBilling();
                return;
            }
        }
        // The message includes the studio name from the app settings.
        String studio = Application.getInstance().getSettings().getStudio();
        final com.mindbodyonline.android.views.h.a.b dialog = new com.mindbodyonline.android.views.h.a.b<>();
        dialog.e(getString(R.string.pos_card_not_accepted_message, studio));
        dialog.e(R.string.button_continue);
        dialog.b(true);
        dialog.d("CARD_NOT_ACCEPTED_DIALOG_TAG");
        // Both handlers dismiss the dialog and leave the user on the card form; this one also
        // empties the card number so a different card can be typed.
        dialog.b((fragment, view) -> {
            cardNumberEditText.setText("");
            fragment.dismissAllowingStateLoss();
        });
        dialog.a((fragment, view) -> fragment.dismissAllowingStateLoss());
        dialog.show(getSupportFragmentManager(), "CARD_NOT_ACCEPTED_DIALOG_TAG");
    }

    /**
     * The keyboard is hidden first. If validation fails, focus is cleared from the text fields so
     * the error icons stay visible without the keyboard covering them.
     */
    private void onNextClicked() {
        KeyboardUtils.hideKeyboard(this, getWindow().getDecorView().getRootView().findFocus());
        if (!validateCardInfo()) {
            fullNameEditText.clearFocus();
            cardNumberEditText.clearFocus();
            KeyboardUtils.hideKeyboard(this, getWindow().getDecorView().getRootView().findFocus());
            return;
        }
        // When an accepted list exists, the flow goes through showCardNotAcceptedDialog, which
        // calls proceedToBilling itself only if the card matches.
        if (acceptedCards != null){
            showCardNotAcceptedDialog();
            return;
        }
        proceedToBilling();
    }

    /**
     * Builds the request from the current field contents; showProgress runs first so the save
     * button is disabled for the length of the request.
     */
    private void submitPaymentCard() {
        showProgress();
        String cardName = fullNameEditText.getText().toString();
        String cardNumber = getCardNumber();
        // The picker's M/yyyy output guarantees a slash. For example, "11/" followed by a
        // four-digit year gives month 11 from part 0 and the year from part 1.
        int expirationMonth = NumberUtils.parseInt(expirationEditText.getText().toString().split("/")[0]);
        int expirationYear = NumberUtils.parseInt(expirationEditText.getText().toString().split("/")[1]);
        // Takes the last four digits of the space-free number, so the entry "4111 1111 1111 1234"
        // yields "1234" for the result intent.
        String lastFour = getCardNumber().substring(getCardNumber().length() - 4);

        Address addressModel = new Address();
        // The address is filled in only while the billing form is showing; otherwise the request
        // carries an empty Address. With no provinces the state code is sent as "00".
        if (isBillingInfoShowing) {
            addressModel.setStreet(addressEditText.getText().toString());
            addressModel.setCity(cityEditText.getText().toString());
            addressModel.setPostalCode(zipEditText.getText().toString());
            addressModel.setStateCode(provinces.isEmpty() ? "00" : stateCode);
            addressModel.setCountryCode(countryCode);
        }

        BillingInfo billingInfo = new BillingInfo();
        billingInfo.setName(cardName);
        billingInfo.setAddress(addressModel);

        // The final flag is true only during checkout with the store box unchecked.
        ConnectCreditCardPaymentAddRequest addCreditCardRequest =
                new ConnectCreditCardPaymentAddRequest(cardNumber, b.b(cardNumber, false),
                        expirationMonth, expirationYear,
                        billingInfo, b.a(cardNumber, true) == 5,
                        isCheckout && !storeCardCheckBox.isChecked());
        // Failure hides the progress and shows a generic toast; the form stays as it was, so the
        // user can retry.
        Response.ErrorListener errorListener = error -> {
            hideProgress();
            Toast.makeText(getApplicationContext(), getString(R.string.generic_error_message),
                    Toast.LENGTH_SHORT).show();
        };

        // Success hands the returned method and the last four digits to finishWithResult, which
        // closes the activity.
        Response.Listener<PaymentMethod> successResponseListener =
                createCardAddResponse -> {
                    hideProgress();
                    finishWithResult(lastFour, createCardAddResponse);
                };

        // addCreditCard can call this method again after setting uploadToSubscriber to false, and
        // that second call takes the a.a branch.
        if (uploadToSubscriber) {
            addCreditCard(addCreditCardRequest, successResponseListener, errorListener);
        } else {
            a.a(studioId, addCreditCardRequest, successResponseListener,
                    errorListener);
        }
    }

    /**
     * Position 0 is the placeholder, so the presenter's index is shifted by one; selectedIndex 2
     * selects position 3, which the listener maps back to countries.get(2).
     */
    @Override
    public void onCountriesLoaded(List<WorldRegionCountry> newCountries, final int selectedIndex) {
        List<String> newCountryNames = new ArrayList<>();
        newCountryNames.add(getResources().getString(R.string.country_placeholder));

        countries = newCountries;
        for (WorldRegionCountry country : newCountries) {
            newCountryNames.add(country.toString());
        }
        // Replaces the loading entry that setupCountrySpinner showed while the list was empty.
        countryAdapter.clear();
        countryAdapter.addAll(newCountryNames);
        countryAdapter.notifyDataSetChanged();

        // With an empty list only the placeholder is left and the selection is not changed.
        if (countries != null && countries.size() > 0) {
            countrySpinner.setSelection(selectedIndex + 1);
        }
    }

    /**
     * Returned for position 0 in the drop-down list: a zero-height view with visibility GONE. The
     * placeholder still shows in the closed spinner but does not appear as a row the user can
     * pick.
     */
    private TextView createEmptyDropDownView() {
        TextView tv = new TextView(this);
        tv.setHeight(0);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /**
     * Removes only spaces; other characters pass through to validation unchanged.
     */
    private String getCardNumber() {
        return cardNumberEditText.getText().toString().replace(" ", "");
    }

    /**
     * Created on first use and reused, so the same helper shows and dismisses the progress dialog
     * and hosts the date picker.
     */
    private DialogHelper getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(this);
        }
        return dialogHelper;
    }

    /**
     * @return true if the new billing info form is valid
     */
    private boolean validateBillingInfo() {
        // When the card form is showing there is no address to check, so the method returns true
        // and submission goes ahead without an address.
        if (isBillingInfoShowing) {
            boolean validEntry = true;
            // Every field is checked even after a failure, so all empty fields show their error at
            // once instead of one per attempt.
            if (zipEditText.getText().toString().trim().equals("")) {
                InputLayoutUtils.setError(this, zipLayout, zipEditText,
                        getResources().getString(R.string.error_field_required), hazardIcon);
                validEntry = false;
            }
            if (cityEditText.getText().toString().trim().equals("")) {
                InputLayoutUtils.setError(this, cityLayout, cityEditText,
                        getResources().getString(R.string.error_field_required), hazardIcon);
                validEntry = false;
            }
            if (addressEditText.getText().toString().trim().equals("")) {
                InputLayoutUtils.setError(this, addressLayout, addressEditText,
                        getResources().getString(R.string.error_field_required), hazardIcon);
                validEntry = false;
            }

            // If country has selected but no state, states exist, require a state to be selected.
            if (provinces.size() > 0 && stateSpinner.getSelectedItemPosition() == 0) {
                // add the little exclamation thing in the spinner by calling setError on the selected view TextView
                TextView selectedStateTv = (TextView) stateSpinner.getSelectedView();
                // The error icon is placed on the spinner's selected TextView, because a Spinner
                // has no error display of its own. If that view is null, the state check is
                // skipped and the text-field result decides.
                if (selectedStateTv != null) {
                    selectedStateTv.setError(getResources().getString(R.string.error_field_required), hazardIcon);
                    return false;
                }
            }
            return validEntry;
        }
        return true;
    }

    /**
     * @return true if the card-info form is valid
     */
    private boolean validateCardInfo() {
        // Every check runs on each call. Where several checks fail on the card number, the last
        // setError wins; an empty number fails both the required check and the later invalid
        // checks, so the invalid-number message is the one shown.
        boolean validEntry = true;

        if (expirationEditText.getText().toString().trim().equals("")) {
            InputLayoutUtils.setError(this, expirationLayout, expirationEditText,
                    getString(R.string.error_expiration_required), hazardIcon);
            validEntry = false;
        }
        if (cardNumberEditText.getText().toString().trim().equals("")) {
            InputLayoutUtils.setError(this, cardNumberLayout, cardNumberEditText,
                    getString(R.string.error_field_required), hazardIcon);
            validEntry = false;
        }
        // A result of 0 from b.a for the digits-only number is treated as an invalid card number.
        if (b.a(getCardNumber(), true) == 0) {
            InputLayoutUtils.setError(this, cardNumberLayout, cardNumberEditText,
                    getString(R.string.invalid_card_number), hazardIcon);
            validEntry = false;
        }
        if (!b.b(getCardNumber())) {
            InputLayoutUtils.setError(this, cardNumberLayout, cardNumberEditText,
                    getString(R.string.invalid_card_number), hazardIcon);
            validEntry = false;
        }
        if (fullNameEditText.getText().toString().trim().equals("")) {
            InputLayoutUtils.setError(this, fullNameLayout, fullNameEditText,
                    getString(R.string.please_enter_full_name), hazardIcon);
            validEntry = false;
        }
        return validEntry;
    }

    /**
     * Validation runs again here because showCardNotAcceptedDialog can also lead to this method;
     * focus is cleared first so the hidden keyboard is not tied to a field that is about to be
     * detached.
     */
    private void proceedToBilling() {
        fullNameEditText.clearFocus();
        cardNumberEditText.clearFocus();
        KeyboardUtils.hideKeyboard(this, getWindow().getDecorView().getRootView().findFocus());
        if (validateCardInfo()) {
            showBillingInfoView();
        }
    }

    /**
     * The save button stays disabled until hideProgress runs from one of the response listeners.
     */
    private void showProgress() {
        setLoading(true);
        saveButton.setEnabled(false);
    }

    private void hideProgress() {
        setLoading(false);
        saveButton.setEnabled(true);
    }

    /**
     * Each view is checked for null because this can run before the setup methods have created
     * every view. It copies the live widget values into the fields that onSaveInstanceState writes
     * out.
     */
    private void saveFormState() {
        if (fullNameEditText != null){
            fullNameText = fullNameEditText.getText().toString();
        }
        if (cardNumberEditText != null){
            cardNumberText = cardNumberEditText.getText().toString();
        }
        if (expirationEditText != null){
            expirationText = expirationEditText.getText().toString();
        }
        if (storeCardCheckBox != null) {
            storeCard = storeCardCheckBox.isChecked();
        }
        if (countrySpinner != null) {
            countryPosition = countrySpinner.getSelectedItemPosition();
        }
        if (addressEditText != null){
            addressText = addressEditText.getText().toString();
        }
        if (cityEditText != null){
            cityText = cityEditText.getText().toString();
        }
        if (zipEditText != null){
            zipText = zipEditText.getText().toString();
        }
        if (stateSpinner != null) {
            statePosition = stateSpinner.getSelectedItemPosition();
        }
    }

    /**
     * The address field is the first billing field; Next moves focus to the city field.
     */
    private void setupAddressField() {
        addressLayout.setErrorEnabled(true);
        addressLayout.setHint(getResources().getString(R.string.address_placeholder));
        InputLayoutUtils.clearError(addressLayout, addressEditText);

        addressEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                addressEditText.clearFocus();
                cityEditText.requestFocus();
                InputLayoutUtils.clearError(addressLayout, addressEditText);
                return true;
            }
            return false;
        });

        // Any focus change clears the address error, so a red field goes back to normal as soon as
        // the user returns to it.
        addressEditText.setOnFocusChangeListener((view, hasFocus) -> InputLayoutUtils.clearError(addressLayout, addressEditText));
        addressEditText.setText(addressText);
    }

    private void setupCityField() {
        cityLayout.setErrorEnabled(true);
        cityLayout.setHint(getResources().getString(R.string.city_placeholder));
        InputLayoutUtils.clearError(cityLayout, cityEditText);

        cityEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                cityEditText.clearFocus();
                // Next moves focus to the zip layout rather than straight to its EditText.
                zipLayout.requestFocus();
                InputLayoutUtils.clearError(cityLayout, cityEditText);
                return true;
            }
            return false;
        });

        cityEditText.setOnFocusChangeListener((view, hasFocus) -> InputLayoutUtils.clearError(cityLayout, cityEditText));
        cityEditText.setText(cityText);
    }

    /**
     * If g_2.h().d() returns an empty list, the presenter is asked to load countries and the
     * spinner shows a loading entry until onCountriesLoaded refills the adapter. Otherwise the
     * names are listed after the placeholder.
     */
    private void setupCountrySpinner() {
        List<String> spinnerCountries = new ArrayList<>();
        countries = g_2.h().d();

        if (countries.isEmpty()) {
            presenter.loadCountries();

            spinnerCountries.add(getResources().getString(R.string.progress_dialog_loading_message));
        } else {
            spinnerCountries.add(getResources().getString(R.string.country_placeholder));

            for (WorldRegionCountry country : countries) {
                spinnerCountries.add(country.toString());
            }
        }

        countryAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_closed_light_black_thin, spinnerCountries) {
            // Position 0 (the placeholder or the loading text) is hidden from the open list; every
            // other row is a freshly inflated item with the country name.
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                if (position == 0) {
                    return createEmptyDropDownView();
                } else {
                    return createDropDownItem(spinnerCountries.get(position));
                }
            }
        };
        countryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_light_black_thin);

        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // clear selected state if country had changed
                if (countryPosition != null && position != countryPosition) {
                    // A country different from the restored one makes the saved state index
                    // meaningless, so it is dropped; loadProvinces then falls back to position 0.
                    statePosition = null;
                }

                // Position 0 is the placeholder and sets nothing. A real choice records the
                // country code, starts the province load, and turns the closed spinner text black.
                if (view != null && position != 0) {
                    WorldRegionCountry country = countries.get(position - 1);
                    countryCode = country.getCode();
                    loadProvinces(country);
                    ((TextView) view).setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_1, null));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Reuses a saved position if there is one; otherwise it selects g_2.d(countries) plus one
        // to skip the placeholder.
        countrySpinner.setSelection((countryPosition == null) ? (g_2.d(countries) + 1) : countryPosition);
    }

    private void setupStateSpinner() {
        List<String> spinnerProvinces = new ArrayList<>();
        // Starts empty, so the spinner shows only the placeholder until loadProvinces runs for the
        // first selected country.
        provinces = new ArrayList<>();
        spinnerProvinces.add(getResources().getString(R.string.stateprovince_placeholder));

        for (WorldRegionProvince province : provinces) {
            spinnerProvinces.add(province.getName());
        }

        stateAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_closed_light_black_thin, spinnerProvinces) {
            // Hides the placeholder row in the same way as the country spinner does.
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                if (position == 0) {
                    return createEmptyDropDownView();
                } else {
                    return createDropDownItem(spinnerProvinces.get(position));
                }
            }
        };
        stateAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_light_black_thin);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps spinner position n to provinces.get(n - 1); the placeholder at position 0
                // leaves stateCode unchanged.
                if (view != null && position != 0) {
                    stateCode = provinces.get(position - 1).getCode();
                    ((TextView) view).setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_1, null));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The zip field is the last text field. Next opens the state spinner's list directly; the
     * label and action switch to Done in loadProvinces when the country has no provinces.
     */
    private void setupZipField() {
        zipLayout.setErrorEnabled(true);
        zipLayout.setHint(getResources().getString(R.string.zipcode_placeholder));
        InputLayoutUtils.clearError(zipLayout, zipEditText);

        zipEditText.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                stateSpinner.performClick();
                KeyboardUtils.hideKeyboard(getBaseContext(), textView);
                InputLayoutUtils.clearError(zipLayout, zipEditText);
                return true;
            }
            return false;
        });

        zipEditText.setOnFocusChangeListener((view, hasFocus) -> InputLayoutUtils.clearError(zipLayout, zipEditText));
        zipEditText.setText(zipText);
    }

    /**
     * Hides the keyboard before closing so it does not stay open over the screen underneath.
     */
    @Override
    public void finish() {
        KeyboardUtils.hideKeyboard(this, getWindow().getDecorView().getRootView().findFocus());

        super.finish();
    }

    /**
     * From the billing form, Back returns to the card form and keeps what was typed; from the card
     * form it closes the activity.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(this, getWindow().getDecorView().getRootView().findFocus());

        mainView.removeAllViews();

        if (isBillingInfoShowing) {
            showPaymentCardView();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // restoreState runs before any setup method, because those methods read the restored
        // fields to fill the widgets.
        super.onCreate(savedInstanceState);

        restoreState(savedInstanceState);
        // A presenter kept through a configuration change is reused, so a country load already
        // under way is not started again.
        presenter = (PaymentPresenter) getLastCustomNonConfigurationInstance();
        if (presenter == null) {
            presenter = new PaymentPresenter();
        }

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.activity_add_payment_card);

        mainView = findViewById(R.id.main_view);
        mainView.setLayoutTransition(new LayoutTransition());

        hazardIcon = ContextCompat.getDrawable(this, R.drawable.hazard);
        // Bounds must be set because TextView.setError with a drawable uses the drawable's bounds
        // as given.
        hazardIcon.setBounds(0, 0, hazardIcon.getIntrinsicWidth(), hazardIcon.getIntrinsicHeight());

        e.d.d.a.a.d();
        studioId = Application.getInstance().getSettings().getStudioID();

        // The current isCheckout value is the default, so a restored value survives when the
        // intent lacks the extra; the accepted list is likewise only replaced when the extra is
        // present.
        isCheckout = getIntent().getBooleanExtra("IS_CHECKOUT", isCheckout);
        uploadToSubscriber = getIntent().getBooleanExtra("UPLOAD_TO_SUBSCRIBER", false);
        if (getIntent().hasExtra("ACCEPTED_CARDS")){
            acceptedCards = getIntent().getStringArrayExtra("ACCEPTED_CARDS");
        }
        // The card form is built and attached first, then the billing form is built detached; the
        // line after picks which one to show based on the restored step.
        setupToolbar();
        setupPaymentCardView();
        setupBillingInfoView();

        if (isBillingInfoShowing) {
            showBillingInfoView();
        } else {
            showPaymentCardView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The title matches the restored step, because onOptionsItemSelected decides between Next
        // and Save by comparing this title text.
        getMenuInflater().inflate(R.menu.one_action_menu, menu);
        nextMenuItem = menu.findItem(R.id.menu_item);
        nextMenuItem.setTitle(isBillingInfoShowing ? R.string.save_button_text : R.string.next);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is kept for items not handled here; home and the action item force
        // true.
        boolean returnVal = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnVal = true;
                break;

            case R.id.menu_item:
                // The choice is made by comparing the title string, so the title must stay in sync
                // with isBillingInfoShowing through the two show methods.
                if (nextMenuItem.getTitle().equals(getResources().getString(R.string.next))) {
                    onNextClicked();
                } else if (nextMenuItem.getTitle().equals(getResources().getString(R.string.save_button_text))) {
                    if (validateBillingInfo()) {
                        submitPaymentCard();
                    }
                }
        }
        return returnVal;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Attaching in onResume and detaching in onStop means country callbacks reach only a
        // visible activity.
        presenter.attach(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Handing the presenter to the next instance lets onCreate pick it up through
        // getLastCustomNonConfigurationInstance.
        return presenter;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current widget values are copied into the fields first; positions are written only
        // when non-null, so restoreState's containsKey checks keep null meaning "none saved".
        saveFormState();
        outState.putString(SAVED_FULL_NAME_KEY, fullNameText);
        outState.putString(SAVED_CREDIT_CARD_KEY, cardNumberText);
        outState.putString(SAVED_EXPIRATION_DATE_KEY, expirationText);
        outState.putBoolean(SAVED_STORE_CARD_CHECKED_KEY, storeCard);
        if (countryPosition != null) outState.putInt(SAVED_COUNTRY_KEY, countryPosition);
        outState.putString(SAVED_ADDRESS_KEY, addressText);
        outState.putString(SAVED_CITY_KEY, cityText);
        outState.putString(SAVED_ZIP_KEY, zipText);
        if (statePosition != null) outState.putInt(SAVED_STATE_KEY, statePosition);
        outState.putBoolean(SAVED_IN_BILLING_INFO_KEY, isBillingInfoShowing);
        // The intent flags and accepted list are saved too, because restoreState reads them back
        // from this bundle.
        outState.putBoolean("IS_CHECKOUT", isCheckout);
        outState.putBoolean("UPLOAD_TO_SUBSCRIBER", uploadToSubscriber);
        outState.putStringArray("ACCEPTED_CARDS", acceptedCards);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.detach();
    }

    private TextView createDropDownItem(final String content) {
        // Inflated with no parent, so the layout's root attributes are not tied to any particular
        // container.
        TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.simple_spinner_dropdown_light_black_thin, null);
        item.setText(content);
        return item;
    }

    /**
     * A null bundle means a fresh start and every field keeps its default. isBillingInfoShowing
     * restored here decides which form onCreate shows.
     */
    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            fullNameText = savedState.getString(SAVED_FULL_NAME_KEY);
            cardNumberText = savedState.getString(SAVED_CREDIT_CARD_KEY);
            expirationText = savedState.getString(SAVED_EXPIRATION_DATE_KEY);
            storeCard = savedState.getBoolean(SAVED_STORE_CARD_CHECKED_KEY);
            if (savedState.containsKey(SAVED_COUNTRY_KEY)) {
                countryPosition = savedState.getInt(SAVED_COUNTRY_KEY);
            }
            addressText = savedState.getString(SAVED_ADDRESS_KEY);
            cityText = savedState.getString(SAVED_CITY_KEY);
            zipText = savedState.getString(SAVED_ZIP_KEY);
            if (savedState.containsKey(SAVED_STATE_KEY)) {
                statePosition = savedState.getInt(SAVED_STATE_KEY);
            }
            isCheckout = savedState.getBoolean("IS_CHECKOUT", false);
            uploadToSubscriber = savedState.getBoolean("UPLOAD_TO_SUBSCRIBER", false);
            acceptedCards = savedState.getStringArray("ACCEPTED_CARDS");
            isBillingInfoShowing = savedState.getBoolean(SAVED_IN_BILLING_INFO_KEY);
        }
    }

    /**
     * Reports the last four digits, whether the card is stored, and a changed flag to the caller
     * with RESULT_OK, then closes.
     */
    private void finishWithResult(String lastFour, PaymentMethod card) {
        // Prepare data intent
        Intent data = new Intent();
        data.putExtra("SELECTED_PAYMENT_METHOD_LAST_FOUR", lastFour);
        data.putExtra("IS_STORED", storeCardCheckBox.isChecked());
        data.putExtra("CARDS_CHANGED", true);
        setResult(RESULT_OK, data);

        // The extra holds the returned PaymentMethod as passed through
        // com.mindbodyonline.android.util.d_2.a.
        data.putExtra("ADD_CARD_EXTRA", com.mindbodyonline.android.util.d_2.a(card));
        finish();
    }

    //region Static methods
    public static Intent createIntent(final Context context, final PaymentConfiguration paymentMethods, boolean isCheckout) {
        // The accepted types come from the card rules when both the configuration and its rules
        // exist; otherwise the extra is null and no accept check runs. UPLOAD_TO_SUBSCRIBER is
        // added only with a configuration, and is the negation of q.a applied to its payment
        // methods.
        String[] creditCardTypesAccepted = paymentMethods != null && paymentMethods.getCreditCardRules() != null
                ? paymentMethods.getCreditCardRules().getCreditCardTypesAccepted() : null;

        Intent intent = new Intent(context, AddPaymentCardActivity.class);
        intent.putExtra("IS_CHECKOUT", isCheckout)
                .putExtra("ACCEPTED_CARDS", creditCardTypesAccepted);
        if (paymentMethods != null){
            intent.putExtra("UPLOAD_TO_SUBSCRIBER", !q.a(paymentMethods.getPaymentMethods()));
        }
        return intent;
    }
    //endregion

    /**
     * <p> Add credit card to users synced with subscription </p>
     *
     * @param request         request to add credit card
     * @param successListener success handler
     * @param errorListener   error handler
     */
    public void addCreditCard(@NonNull final ConnectCreditCardPaymentAddRequest request,
                              final Response.Listener<PaymentMethod> successListener,
                              final Response.ErrorListener errorListener) {
        // Any earlier upload still pending is cancelled so that only the newest one can report
        // back.
        getDialogHelper().showProgressDialog();
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }

        // The client is identified by the signed-in credentials' client id and carries the card
        // built from the request.
        final Client client = new Client();
        client.setId(getCredentialsManager().getCredentials().getClientId());
        final ClientCreditCard card = buildClientCreditCard(request);
        client.setClientCreditCard(card);

        // Passed to AddCreditCardRequest together with the client, under the key
        // "ClientCreditCard" with an empty value.
        Map<String, String> extraModels = new HashMap<>();
        extraModels.put("ClientCreditCard", "");

        pendingRequest =
                new AddCreditCardRequest(client, extraModels, error -> {
                    pendingRequest = null;
                    errorListener.onErrorResponse(null);
                }, response -> {
                    // On success the studio's stored methods are fetched through a.c and the new
                    // card is searched for among them.
                    if (response.isSuccess()) {
                        // find the stored payment method that matches the card just added
                        a.c(studioId, paymentMethods -> {
                            // A match needs type "CreditCard", the same last four, the month
                            // padded to two digits and the same year. For example, a stored month
                            // 3 becomes "03" and is compared with the card's "03"; the card's
                            // last-four field holds the full number, so substring(length - 4) of a
                            // 16-digit number gives digits 12 to 15.
                            boolean cardFound = false;
                            if (paymentMethods != null) {
                                int length = card.getLastFour().length();
                                if (length >= 4) {
                                    String cardLastFour = card.getLastFour().substring(length - 4, length);
                                    for (PaymentMethod method : paymentMethods) {
                                        String expirationMonth =
                                                String.format(Locale.US, "%02d", method.getExpirationMonth());
                                        if ("CreditCard".equals(method.getType()) &&
                                                cardLastFour.equals(method.getCardLastFour()) &&
                                                card.getExpMonth().equals(expirationMonth) &&
                                                card.getExpYear().equals(method.getExpirationYear())) {
                                            successListener.onResponse(method);
                                            cardFound = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // An empty or null list, a number shorter than four digits, or no
                            // matching method all end in the error listener.
                            if (!cardFound) {
                                errorListener.onErrorResponse(null);
                            }
                        }, errorListener);
                    } else {
                        // A response that is not a success switches off the subscriber path for
                        // the rest of this activity and submits again through a.a.
                        uploadToSubscriber = false;
                        submitPaymentCard(); // fall back to the POS endpoint
                    }
                    // Runs on both branches once the response has been handled, so a later
                    // addCreditCard has nothing to cancel.
                    pendingRequest = null;
                });
        pendingRequest.execute();
    }

    /**
     * The picker writes a formatted date into the field and re-enables it; cancelling only
     * re-enables it. Either way the field leaves the disabled state the focus listener set.
     */
    private void showExpirationDatePicker(final @StringRes int titleId) {
        getDialogHelper().showDatePickerDialog(titleId, (datePicker, year, monthOfYear, dayOfMonth) -> {
            // The time is cleared first, then the picker's year, zero-based month and day are set,
            // which matches Calendar's own zero-based months.
            Calendar newDate = Calendar.getInstance();
            CalendarUtils.clearTime(newDate);
            newDate.set(year, monthOfYear, dayOfMonth);
            expirationEditText.setEnabled(true);
            expirationEditText.setText(EXPIRATION_DATE_FORMAT.a(newDate));
            InputLayoutUtils.clearError(expirationLayout, expirationEditText);
        }).setOnCancelListener(dialog -> expirationEditText.setEnabled(true));
    }

    /**
     * <p> Construct ClientCreditCard </p>
     *
     * @param model user entered credit card information
     * @return client credit card
     */
    private ClientCreditCard buildClientCreditCard(ConnectCreditCardPaymentAddRequest model) {
        // Month is padded to two digits (3 becomes "03") and year is written in full, matching the
        // comparison that addCreditCard makes on the stored methods.
        ClientCreditCard card = new ClientCreditCard();
        card.setExpMonth(String.format(Locale.US, "%02d", model.getExpirationMonth()));
        card.setExpYear(String.format(Locale.US, "%d", model.getExpirationYear()));
        card.setLastFour(model.getCardNumber()); // holds the full card number
        card.setCardHolder(model.getBillingInfo().getName());
        // The street value is joined with commas before it is stored on the card.
        card.setAddress(TextUtils.join(",", model.getBillingInfo().getAddress().getStreet()));
        card.setCity(model.getBillingInfo().getAddress().getCity());
        String countryCode = model.getBillingInfo().getAddress().getCountryCode();
        String stateCode = model.getBillingInfo().getAddress().getStateCode();
        // Any country other than US or CA gets state "OU"; after that, an empty province list
        // overrides to "00". For example, GB with loaded provinces gives "OU", a country with no
        // provinces gives "00", and US with provinces keeps the chosen code.
        if (!"US".equalsIgnoreCase(countryCode) && !"CA".equalsIgnoreCase(countryCode)) {
            stateCode = "OU";
        }
        stateCode = provinces.isEmpty() ? "00" : stateCode;
        card.setState(stateCode);
        card.setPostalCode(model.getBillingInfo().getAddress().getPostalCode());
        return card;
    }

    /**
     * <p> Show or hide loading state </p>
     *
     * @param visible true to show, false to hide
     */
    private void setLoading(final boolean visible) {
        // Both directions go through the one lazily created DialogHelper, so the dismiss closes
        // the same dialog that the show opened.
        if (visible) {
            getDialogHelper().showProgressDialog();
        } else {
            getDialogHelper().dismissProgressDialog();
        }
    }

    /**
     * While the load runs, the spinner is disabled and shows a loading entry, so no stale state
     * can be chosen for the new country.
     */
    private void loadProvinces(final WorldRegionCountry country) {
        stateAdapter.clear();
        stateAdapter.add(getString(R.string.progress_dialog_loading_message));
        stateAdapter.notifyDataSetChanged();
        stateSpinner.setEnabled(false);

        // The callback rebuilds provinces from scratch, so a previous country's list never carries
        // over.
        g_2.h().a(country, worldRegionProvinces -> {
            stateAdapter.clear();
            provinces = new ArrayList<>();

            // With provinces, the zip field's action becomes Next so it can open the spinner,
            // stateCode is reset, and a saved position is reapplied or position 0 is used.
            if (worldRegionProvinces != null && worldRegionProvinces.size() != 0) {
                provinces.addAll(worldRegionProvinces);
                zipEditText.setImeActionLabel(getResources().getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
                zipLayout.invalidate();
                stateSpinner.setEnabled(true);
                stateAdapter.add(getResources().getString(R.string.stateprovince_placeholder));
                stateCode = "";

                for (WorldRegionProvince province : provinces) {
                    stateAdapter.add(province.getName());
                }
                stateSpinner.setSelection((statePosition == null) ? 0 : statePosition);
            } else {
                stateSpinner.setEnabled(false);
                zipEditText.setImeActionLabel(getResources().getString(R.string.done), EditorInfo.IME_ACTION_DONE);
                stateAdapter.add(getResources().getString(R.string.no_provinces_message));
            }
            stateAdapter.notifyDataSetChanged();
        }, null);
    }

    @Override
    public void onCountriesLoadFailed(Exception e) {
        // On failure the spinner keeps its loading entry; only a toast tells the user.
        Toast.makeText(getApplicationContext(), getString(R.string.generic_error_message),
                Toast.LENGTH_SHORT).show();
    }
}
