/*
 * Shows a gym's contact details as a vertical list of item views, optionally under a map.
 * onCreateView shows the map only when Google Play Services is available and the gym settings do
 * not hide it. With a map, loading waits for onMapReady so that marker placement can find it;
 * without one, loading starts at once. refreshContent renders any cached contact, then loadContact
 * fetches fresh data and renders again through showContact, which builds items with
 * buildContactItems and an adapter. The address item's button makes toggleMapHeight switch the map
 * between a default height and an expanded height, and moves gestures between the map and the
 * outer scroll view.
 */
package com.weldaza.fma.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.weldaza.beatzbarre.R;
import com.weldaza.fma.messages.AlertMessage;
import com.weldaza.fma.network.api.requests.ContactRequest;
import com.weldaza.fma.data.GymDetails;
import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.model.views.ContactInfo.ContactInfoType;
import com.weldaza.fma.model.views.ContactInfo.ContactItemActionClickListener;
import com.weldaza.fma.util.NumberUtils;
import com.weldaza.fma.util.DayNameFormatter;
import com.weldaza.fma.views.MainNavigationActivity;
import com.weldaza.fma.views.fragments.adapters.ContactInfoAdapter;
import com.weldaza.fma.views.fragments.components.HoursView;
import com.weldaza.fma.views.widgets.LockableParallaxScrollView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class ContactFragment extends BaseFragment implements OnMapReadyCallback {
    private ViewGroup contentContainer;
    /**
     * Set once in onCreateView; it chooses the layout and decides whether the address item gets
     * the map toggle listener.
     */
    private boolean mapHidden;

    /**
     * Null until onMapReady; showMapMarker does nothing while it is null.
     */
    GoogleMap map;
    private SupportMapFragment mapFragment;
    private ViewGroup mapContainer;
    /**
     * Starts false; only toggleMapHeight flips it, and the address listener reads it before the
     * flip to pick its icon.
     */
    private boolean mapExpanded;
    private LockableParallaxScrollView scrollView;

    /**
     * The view at adapter position 0, which is always the address item; its height is left
     * uncovered when the map expands.
     */
    private View firstItemView;

    /**
     * Non-null only while a fetch is in flight, so onPause knows whether there is anything to
     * cancel.
     */
    private ContactRequest contactRequest;
    /**
     * Height in pixels from a dimension resource, restored when the map collapses.
     */
    private int mapDefaultHeight;

    private final Handler handler = new Handler();

    /**
     * Builds the items in display order: address and an hours placeholder always, then comments,
     * phone, email and website when non-null and non-empty, then one button per extra link. It
     * also starts marker placement for the address as a side effect.
     */
    private List<ContactInfo> buildContactItems(final Contact contact) {
        List<ContactInfo> contactInfoList = new ArrayList<>();

        ContactItemActionClickListener contactActionClickListener = (view, contactInfo) -> {
            String protocol;

            ContactInfoType type = contactInfo.getType();
            // Info is trimmed unless NumberUtils.isEmpty reports it empty, in which case an empty
            // string is used instead.
            String info = NumberUtils.isEmpty(contactInfo.getInfo()) ? "" : contactInfo.getInfo().trim();

            Intent intent;

            if (type == ContactInfoType.ContactEmail) {
                intent = new Intent(Intent.ACTION_VIEW);
                protocol = "mailto";
                intent.setData(Uri.parse(protocol + ":" + info));
            } else if (type == ContactInfoType.ContactPhone) {
                intent = new Intent(Intent.ACTION_DIAL);
                protocol = "tel";
                intent.setData(Uri.parse(protocol + ":" + info));
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(info));
            }

            PackageManager packageManager = getActivity().getPackageManager();
            // A chooser titled with the app name is started only when at least one activity
            // resolves the intent; otherwise an alert says the action cannot be performed.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

            if (activities != null && activities.size() > 0) {
                getActivity().startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            } else {
                AlertMessage message = new AlertMessage(getString(R.string.contact_invalid_intent_action));
                getDialogHelper().showAlert(message);
            }
        };

        String contactAddressCity = contact.getAddress();
        String contactTitle = contact.getTitle();

        // Each render, whether from cached or fetched data, clears and redraws the map marker;
        // before onMapReady this call has no effect.
        showMapMarker(contactAddressCity, contactTitle, contact.getLatitude(), contact.getLongitude());

        String contactAddressStreet = contact.getAddress2();
        String contactAddressStreetInfo = contactAddressCity;

        // A second address line is appended after a newline whenever it is non-null, e.g. "City"
        // and "Street" give "City\nStreet"; an empty second line still adds the newline.
        if (contactAddressStreet != null) {
            contactAddressStreetInfo = contactAddressCity + "\n" + contactAddressStreet;
        }

        ContactInfo infoAddressTitle = new ContactInfo();
        infoAddressTitle.setInfo(contactAddressStreetInfo);
        infoAddressTitle.setTitle(getString(R.string.contact_title_address));
        infoAddressTitle.setType(ContactInfoType.ContactLogo);
        // Only with a visible map does the address item react to clicks; the icon is chosen from
        // the state before toggling, so a collapsed map shows the up chevron once it expands.
        if (!mapHidden) {
            infoAddressTitle.setActionListener((view, contactInfo) -> {
                IconButton iconButton = (IconButton) view;
                String iconCode = (!mapExpanded ? FontAwesomeIcons.fa_chevron_circle_up : FontAwesomeIcons.fa_chevron_circle_down).key();
                iconButton.setText("{" + iconCode + "}");

                toggleMapHeight();
            });
        }

        contactInfoList.add(infoAddressTitle);

        // Carries no data; showContact recognises its view type and builds the hours section
        // straight from the contact.
        ContactInfo infoHours = new ContactInfo();
        infoHours.setType(ContactInfoType.ContactHours);

        contactInfoList.add(infoHours);

        String comments = contact.getComments();
        if (comments != null && !"".equals(comments)) {
            ContactInfo infoComments = new ContactInfo();
            infoComments.setType(ContactInfoType.ContactNormal);
            infoComments.setInfo(comments);
            infoComments.setTitle(getString(R.string.contact_title_comments));
            contactInfoList.add(infoComments);
        }

        String contactPhone = contact.getPhone();
        if (contactPhone != null && !"".equals(contactPhone)) {
            ContactInfo infoPhone = new ContactInfo();
            infoPhone.setType(ContactInfoType.ContactPhone);
            infoPhone.setInfo(contactPhone);
            infoPhone.setTitle(getString(R.string.contact_title_phone, contactPhone));
            infoPhone.setActionListener(contactActionClickListener);
            contactInfoList.add(infoPhone);
        }

        String contactEmail = contact.getEmail();
        if (contactEmail != null && !"".equals(contactEmail)) {
            ContactInfo infoEmail = new ContactInfo();
            infoEmail.setType(ContactInfoType.ContactEmail);
            infoEmail.setInfo(contactEmail);
            infoEmail.setTitle(getString(R.string.contact_title_email));
            infoEmail.setActionListener(contactActionClickListener);
            contactInfoList.add(infoEmail);
        }

        String contactWebsite = contact.getWebsite();
        if (contactWebsite != null && !"".equals(contactWebsite)) {
            ContactInfo infoWebsite = new ContactInfo();
            infoWebsite.setType(ContactInfoType.ContactButton);
            infoWebsite.setInfo(contactWebsite);
            infoWebsite.setTitle(getString(R.string.contact_title_website));
            infoWebsite.setActionListener(contactActionClickListener);
            contactInfoList.add(infoWebsite);
        }

        // render extra contact links as buttons
        List<ExtraLink> contactExtraLinks = contact.getExtraLinks();
        // Each extra link becomes a button whose info is the link URL, so a click goes through the
        // listener's plain URI branch.
        if (contactExtraLinks != null && contactExtraLinks.size() > 0) {
            for (ExtraLink extraLink : contactExtraLinks) {
                ContactInfo infoExtraLink = new ContactInfo();
                infoExtraLink.setType(ContactInfoType.ContactButton);
                infoExtraLink.setInfo(extraLink.getUrl());
                infoExtraLink.setTitle(extraLink.getLabel());
                infoExtraLink.setActionListener(contactActionClickListener);
                contactInfoList.add(infoExtraLink);
            }
        }

        return contactInfoList;
    }

    /**
     * Clears the container and inflates every item through the adapter with no recycled view,
     * because the items sit in a plain ViewGroup inside the scroll view rather than in a list.
     */
    private void showContact(Contact contact) {
        List<ContactInfo> contactInfoList = buildContactItems(contact);

        ContactInfoAdapter contactInfoAdapter = new ContactInfoAdapter(getActivity(), contactInfoList);

        contentContainer.removeAllViews();
        for (int i = 0; i < contactInfoAdapter.getCount(); i++) {
            // The hours placeholder is replaced by an HoursView, and only when buildHours finds at
            // least one day; otherwise no hours section appears.
            if (contactInfoAdapter.getItemViewType(i) != ContactInfoType.ContactHours.ordinal()) {
                View itemView = contactInfoAdapter.getView(i, null, contentContainer);

                contentContainer.addView(itemView);

                // Position 0 is always the address item, so firstItemView is set before its toggle
                // button can be clicked.
                if (i == 0) {
                    firstItemView = itemView;
                }
            } else {
                HashMap<String, String> hours = buildHours(contact);

                if (!hours.isEmpty()) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    View hoursView = HoursView.create(getActivity(), getString(R.string.contact_title_hours), hours);
                    contentContainer.addView(hoursView, layoutParams);
                }
            }
        }
    }

    /**
     * Cached gym info is shown first when it holds a contact, and the network fetch is started in
     * every case, so fresh data repaints the same container.
     */
    private void refreshContent() {
        GymDetails details = getDataManager().getGymDetails();

        Contact contact = null;
        if (details.getGymInfo() != null) {
            contact = details.getGymInfo().getContact();
        }

        if (contact != null) {
            showContact(contact);
        }

        // fetch in background
        loadContact(details);
    }

    /**
     * Reads mapExpanded before flipping it. Expanding turns on map scroll and zoom, locks the
     * outer scroll view, and sets the map height to the fragment height minus the first item's
     * height (e.g. 1800 px − 200 px = 1600 px). Collapsing reverses all of this and restores
     * mapDefaultHeight. It needs map and firstItemView to be set, which holds once the address
     * toggle is reachable.
     */
    private void toggleMapHeight() {
        int availableHeight = getView().getHeight() - firstItemView.getHeight();

        ViewGroup.LayoutParams layoutParams = mapContainer.getLayoutParams();

        map.getUiSettings().setScrollGesturesEnabled(!mapExpanded);
        map.getUiSettings().setZoomGesturesEnabled(!mapExpanded);

        if (scrollView != null) {
            scrollView.setScrollingEnabled(mapExpanded);
        }

        layoutParams.height = mapExpanded ? mapDefaultHeight : availableHeight;
        mapContainer.setLayoutParams(layoutParams);
        mapExpanded = !mapExpanded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GymDetails details = getDataManager().getGymDetails();
        GymSettings settings = details != null && details.getGymInfo() != null ? details.getGymInfo().getSettings() : null;

        boolean hideMap = settings != null && settings.getHideMap() != null ? settings.getHideMap() : false;

        // Missing settings or a null hideMap flag count as false, so only unavailable Play
        // Services or an explicit true hide the map.
        mapHidden = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS || hideMap;

        mapDefaultHeight = getResources().getDimensionPixelSize(R.dimen.contact_map_default_height);

        View view;

        if (!mapHidden) {
            view = inflater.inflate(R.layout.fragment_contact, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_contact_no_map, container, false);
        }

        // Item views are added to the view with android.R.id.list.
        contentContainer = view.findViewById(android.R.id.list);
        scrollView = view.findViewById(R.id.contactScrollView);

        if (!mapHidden) {
            mapContainer = view.findViewById(R.id.mapContainer);
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction mapFragmentTransaction = getChildFragmentManager().beginTransaction();
            mapFragmentTransaction.add(R.id.mapContainer, mapFragment);
            mapFragmentTransaction.commit();

            // Content is not loaded here when the map is shown; onMapReady calls refreshContent,
            // so the first marker placement finds a non-null map.
            mapFragment.getMapAsync(this);
        } else {
            refreshContent();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling also hides the progress dialog, since otherwise only the request's own
        // listeners hide it.
        if (contactRequest != null) {
            contactRequest.cancel();
            getDialogHelper().hideProgress();
        }
    }

    /**
     * Geocoding runs on a background thread because Geocoder lookups block. uiHandler is created
     * on the calling thread; the marker image load starts on it and it is handed to MarkerTarget.
     */
    private void showMapMarker(final String contactAddressCity, final String contactTitle, final Double latitude, final Double longitude) {
        // Clears earlier markers before the background lookup, so repeated renders do not stack
        // markers.
        if (map != null) {
            map.clear();

            final Handler uiHandler = new Handler();

            new Thread(() -> {
                Geocoder geocoder;
                LatLng searchLatLng = null;
                // Stored coordinates take precedence; otherwise the address is geocoded and only
                // the first result is used. With no result or an IOException, no marker or camera
                // change follows.
                if (latitude != null && longitude != null) {
                    searchLatLng = new LatLng(latitude, longitude);
                    Timber.d("Using Lat/Long From WAP: %s", searchLatLng);
                } else {
                    List<Address> addresses;
                    geocoder = new Geocoder(getActivity(), Locale.getDefault());

                    try {
                        addresses = geocoder.getFromLocationName(contactAddressCity, 1);

                        if (addresses != null && !addresses.isEmpty()) {
                            Timber.d("GeoCoder Addresses: %s", addresses.toString());

                            Address address = addresses.get(0);
                            searchLatLng = new LatLng(address.getLatitude(), address.getLongitude());
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace(); // Catch network or other I/O problems.
                    }
                }

                if (searchLatLng != null) {
                    // The camera centres on the resolved point at zoom level 14.
                    final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(searchLatLng, 14F);
                    final LatLng finalLatLng = searchLatLng;

                    // getContext returns null once the fragment is detached, in which case the
                    // marker is skipped.
                    final Context context = getContext();
                    if (context != null) {
                        // Glide loads the launcher icon, scaled to the contact_marker_size
                        // dimension, into a MarkerTarget given this fragment, the point, the
                        // title, the UI handler and the camera update.
                        uiHandler.post(() -> Glide.with(context)
                                .load(R.mipmap.ic_launcher)
                                .fitCenter()
                                .override((int) context.getResources().getDimension(R.dimen.contact_marker_size))
                                .into(new MarkerTarget(this, finalLatLng, contactTitle, uiHandler, cameraUpdate)));
                    }
                }
            }).start();
        }
    }

    /**
     * On success it clears contactRequest, refreshes navigation through MainNavigationActivity,
     * renders the new contact and hides progress. On failure it clears the request, hides progress
     * and shows a network error. Progress is shown right after execute.
     */
    protected void loadContact(final GymDetails gymDetails) {
        contactRequest = new ContactRequest(gymDetails.getAuthToken(), gymDetails, contactInfo -> {
            contactRequest = null;
            ((MainNavigationActivity) getActivity()).refreshNavigation();
            showContact(contactInfo.getContact());
            getDialogHelper().hideProgress();
        }, error -> {
            contactRequest = null;
            getDialogHelper().hideProgress();
            getDialogHelper().showNetworkError();
        });

        contactRequest.execute();
        getDialogHelper().showProgress();
    }

    /**
     * A LinkedHashMap keeps the days in insertion order, Monday through Sunday, behind the HashMap
     * type. Keys are uppercased localised day names, and days with null or empty hours are left
     * out, so a contact with no hours yields an empty map.
     */
    private HashMap<String, String> buildHours(Contact contact) {
        HashMap<String, String> hours = new LinkedHashMap<>();

        String mondayHours = contact.getMonday();
        if (mondayHours != null && !"".equals(mondayHours)) {
            hours.put(DayNameFormatter.getDayName(Calendar.MONDAY).toUpperCase(), mondayHours);
        }

        String tuesdayHours = contact.getTuesday();
        if (tuesdayHours != null && !"".equals(tuesdayHours)) {
            hours.put(DayNameFormatter.getDayName(Calendar.TUESDAY).toUpperCase(), tuesdayHours);
        }

        String wednesdayHours = contact.getWednesday();
        if (wednesdayHours != null && !"".equals(wednesdayHours)) {
            hours.put(DayNameFormatter.getDayName(Calendar.WEDNESDAY).toUpperCase(), wednesdayHours);
        }

        String thursdayHours = contact.getThursday();
        if (thursdayHours != null && !"".equals(thursdayHours)) {
            hours.put(DayNameFormatter.getDayName(Calendar.THURSDAY).toUpperCase(), thursdayHours);
        }

        String fridayHours = contact.getFriday();
        if (fridayHours != null && !"".equals(fridayHours)) {
            hours.put(DayNameFormatter.getDayName(Calendar.FRIDAY).toUpperCase(), fridayHours);
        }

        String saturdayHours = contact.getSaturday();
        if (saturdayHours != null && !"".equals(saturdayHours)) {
            hours.put(DayNameFormatter.getDayName(Calendar.SATURDAY).toUpperCase(), saturdayHours);
        }

        String sundayHours = contact.getSunday();
        if (sundayHours != null && !"".equals(sundayHours)) {
            hours.put(DayNameFormatter.getDayName(Calendar.SUNDAY).toUpperCase(), sundayHours);
        }

        return hours;
    }

    /**
     * All gestures and controls are switched off so the map acts as a static preview inside the
     * scroll view; toggleMapHeight later enables scroll and zoom while it is expanded. Content
     * loading starts only now.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        UiSettings mapUISettings = map.getUiSettings();

        mapUISettings.setScrollGesturesEnabled(false);
        mapUISettings.setZoomGesturesEnabled(false);
        mapUISettings.setRotateGesturesEnabled(false);
        mapUISettings.setTiltGesturesEnabled(false);
        mapUISettings.setZoomControlsEnabled(false);
        mapUISettings.setMapToolbarEnabled(false);

        refreshContent();
    }
}
