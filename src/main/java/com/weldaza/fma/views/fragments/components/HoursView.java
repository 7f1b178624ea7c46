/*
 * Builds a standalone contact-style block for opening hours. It inflates the plain contact row and
 * puts one "day, two spaces, hours" entry per line in its info text.
 */
package com.weldaza.fma.views.fragments.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weldaza.beatzbarre.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The opening hours block: a title, then one line "DAY  hours" per entry, in the map's order.
 */
public class HoursView {
    public static View create(Context context, String title, HashMap<String, String> hours) {
        // The view is inflated with no parent because the caller adds it itself. As a result, the
        // layout's root layout attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.contact_item, null);

        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> day : hours.entrySet()) {
            // An empty map gives an empty info text under the title.
            lines.add(day.getKey() + "  " + day.getValue());
        }

        ((TextView) view.findViewById(R.id.contactTitle)).setText(title);
        ((TextView) view.findViewById(R.id.contactInfo)).setText(TextUtils.join("\n", lines));
        return view;
    }
}
