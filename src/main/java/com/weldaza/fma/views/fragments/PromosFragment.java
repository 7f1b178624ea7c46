/*
 * Pages through the promos of one promo group, one PromoDetailFragment per page, with previous and
 * next buttons in the action bar. The group comes from the arguments set by newInstance, and saved
 * instance state overrides it. Each onResume fetches the group's promos and installs a fresh
 * adapter, while onPause cancels a pending fetch. Page changes rebuild the options menu so the
 * buttons' enabled state follows the current position. A missing group leads to an alert that goes
 * back when dismissed.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weldaza.beatzbarre.R;
import com.weldaza.fma.messages.AlertMessage;
import com.weldaza.fma.network.api.requests.PromosRequest;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.model.PromosGroup;
import com.weldaza.fma.views.MainNavigationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.List;

public class PromosFragment extends BaseFragment {
    private static final String SAVED_PROMOS_GROUP = "PromosFragment.SAVED_PROMOS_GROUP";
    private static final String ARG_PROMOS_GROUP = "PromosFragment.ARG_PROMOS_GROUP";

    /**
     * Read in onCreateView and written to the saved state, so the group survives recreation.
     */
    private PromosGroup promosGroup;
    private ViewPager pager;

    /**
     * Non-null only while a fetch is in flight; both response listeners reset it.
     */
    private PromosRequest promosRequest;

    public static PromosFragment newInstance(PromosGroup promosGroup) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_PROMOS_GROUP, promosGroup);
        PromosFragment fragment = new PromosFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Replaces the whole adapter, returns to the first page and rebuilds the menu so the buttons
     * match.
     */
    protected void showPromos(List<Promo> promos) {
        pager.setAdapter(new PromosPagerAdapter(getChildFragmentManager(), promos));
        pager.setCurrentItem(0);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // While the navigation drawer is open, no paging buttons are added.
        if (getActivity() instanceof MainNavigationActivity) {
            MainNavigationActivity mainActivity = (MainNavigationActivity) getActivity();
            if (mainActivity.isDrawerOpen()) {
                return;
            }
        }

        PagerAdapter adapter = pager.getAdapter();

        MenuItem menu_prev = menu.add(Menu.NONE, R.id.action_prev, Menu.NONE, R.string.empty_message);
        MenuItem menu_next = menu.add(Menu.NONE, R.id.action_next, Menu.NONE, R.string.empty_message);

        menu_prev.setIcon(new IconDrawable(getActivity(), FontAwesomeIcons.fa_caret_left).colorRes(R.color.navigationBarText).actionBarSize());
        menu_next.setIcon(new IconDrawable(getActivity(), FontAwesomeIcons.fa_caret_right).colorRes(R.color.navigationBarText).actionBarSize());

        // With 3 promos on page 2, isLast is true and next is disabled. Before any adapter is set,
        // isLast is false and isFirst is true, so only next is enabled.
        boolean isLast = adapter != null && pager.getCurrentItem() == (adapter.getCount() - 1);
        boolean isFirst = pager.getCurrentItem() == 0;

        MenuItemCompat.setShowAsAction(menu_prev, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu_next, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        menu_prev.setEnabled(!isFirst);
        menu_next.setEnabled(!isLast);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promos_pager, container, false);

        pager = view.findViewById(R.id.pager);
        // Passing true asks the pager to draw pages in reverse order under the custom transformer.
        pager.setPageTransformer(true, new PromoPageTransformer());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(ARG_PROMOS_GROUP)) {
            promosGroup = (PromosGroup) arguments.getSerializable(ARG_PROMOS_GROUP);
        }

        // Saved state is checked after the arguments, so a restored group wins over the original
        // one.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_PROMOS_GROUP)) {
            promosGroup = (PromosGroup) savedInstanceState.getSerializable(SAVED_PROMOS_GROUP);
        }

        // Without this call onCreateOptionsMenu would not run and no paging buttons would appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_prev: {
                // Each button moves exactly one page from the current one.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                return true;
            }
            case R.id.action_next: {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (promosRequest != null) {
            promosRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The group's promos are fetched again on every resume. On success they replace the pager
        // contents; on error a network error is shown.
        String authToken = getDataManager().getGymDetails().getAuthToken();

        if (promosGroup != null) {
            promosRequest = new PromosRequest(authToken, promosGroup.getId(), promos -> {
                promosRequest = null;
                showPromos(promos);
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    promosRequest = null;
                    getDialogHelper().showNetworkError();
                }
            });

            promosRequest.execute();
        } else {
            AlertMessage message = new AlertMessage(getString(R.string.server_data_error));
            // With no group to load, the alert's button goes back, but only when the host is a
            // MainNavigationActivity.
            getDialogHelper().showAlert(message, (dialog, which) -> {
                if (getActivity() instanceof MainNavigationActivity) {
                    ((MainNavigationActivity) getActivity()).goBack();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_PROMOS_GROUP, promosGroup);
    }

    /**
     * Creates each page afresh from its promo; returning null from saveState means no page
     * fragment state is kept by the adapter.
     */
    private class PromosPagerAdapter extends FragmentStatePagerAdapter {
        private List<Promo> promos;

        public PromosPagerAdapter(FragmentManager fm, List<Promo> promos) {
            super(fm);
            this.promos = promos;
        }

        @Override
        public int getCount() {
            return promos.size();
        }

        @Override
        public Fragment getItem(int i) {
            return PromoDetailFragment.newInstance(promos.get(i));
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Pages at or left of centre are drawn normally. Pages within one width to the right are
     * shifted back by position × width so they stay in place under the current page, fading out
     * and shrinking from scale 1 to 0.75. For example, position 0.5 gives alpha 0.5, scale 0.875
     * and a shift of half a width. Pages further away are hidden.
     */
    public class PromoPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            float width = page.getWidth();

            if (position < -1) {
                page.setAlpha(0);
            } else if (position <= 0) {
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else if (position <= 1) {
                page.setAlpha(1 - position);
                page.setTranslationX(width * -position);

                float scaleFactor = .75f + .25f * (1 - Math.abs(position));
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                page.setAlpha(0);
            }
        }
    }
}
