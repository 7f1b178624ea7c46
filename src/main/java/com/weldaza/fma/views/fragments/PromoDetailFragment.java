/*
 * Builds one promo page from a Promo passed through the fragment arguments. newInstance stores the
 * promo as a Serializable in the Bundle, so the framework can rebuild the fragment with the same
 * promo after recreation. onCreateView reads it back to fill the two text views.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.beatzbarre.R;
import com.weldaza.fma.model.Promo;

/**
 * One page of the promos pager: the promo's title and description.
 */
public class PromoDetailFragment extends BaseFragment {
    private static final String ARG_PROMO = "PromoDetailFragment.ARG_PROMO";

    public static PromoDetailFragment newInstance(Promo promo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_PROMO, promo);
        PromoDetailFragment fragment = new PromoDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_detail, container, false);
        // This relies on newInstance having set the arguments. A fragment created any other way
        // has no Bundle, and this line throws.
        Promo promo = (Promo) getArguments().getSerializable(ARG_PROMO);
        ((TextView) view.findViewById(R.id.promo_title)).setText(promo.getTitle());
        ((TextView) view.findViewById(R.id.promo_description)).setText(promo.getDescription());
        return view;
    }
}
