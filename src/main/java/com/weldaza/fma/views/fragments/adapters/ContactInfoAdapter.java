/*
 * Supplies the list rows for ContactInfo items. It picks one of three layouts by item type and
 * wires each row's click to the item's action listener. The view type is the enum ordinal, so
 * ListView only hands back a recycled convertView to an item of the same type. That is why getView
 * can reuse the view without checking which layout it was inflated from.
 */
package com.weldaza.fma.views.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldaza.beatzbarre.R;
import com.weldaza.fma.model.views.ContactInfo;
import com.weldaza.fma.model.views.ContactInfo.ContactInfoType;
import com.weldaza.fma.model.views.ContactInfo.ContactItemActionClickListener;

import java.util.List;

/**
 * Builds the contact rows. The hours placeholder is not drawn here: ContactFragment puts a
 * HoursView in its place.
 */
public class ContactInfoAdapter extends BaseAdapter {
    private final Context context;
    private final List<ContactInfo> items;

    public ContactInfoAdapter(Context context, List<ContactInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per enum constant, the hours placeholder included. This keeps
        // every ordinal returned below inside the 0..count-1 range that ListView requires.
        return ContactInfoType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType().ordinal();
    }

    /**
     * The address row acts through its chevron IconButton, which is hidden when the row has no
     * action; the other rows act as a whole. Rows without an action listener are not clickable.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactInfo item = getItem(position);
        ContactInfoType type = item.getType();
        // ContactLogo is the type that gets the address layout, which has the separate chevron
        // action view.
        boolean address = type == ContactInfoType.ContactLogo;

        View view = convertView;
        if (view == null) {
            int layout = address ? R.layout.contact_item_address
                    : type == ContactInfoType.ContactButton ? R.layout.contact_item_button : R.layout.contact_item;
            view = LayoutInflater.from(context).inflate(layout, parent, false);
        }

        if (type == ContactInfoType.ContactButton) {
            ((TextView) view).setText(item.getTitle());
        } else {
            ((TextView) view.findViewById(R.id.contactTitle)).setText(item.getTitle());
            ((TextView) view.findViewById(R.id.contactInfo)).setText(item.getInfo());
        }

        ContactItemActionClickListener listener = item.getActionListener();
        // For the address row, the click and the visibility apply to the chevron only. For every
        // other type they apply to the whole row.
        View actionView = address ? view.findViewById(R.id.contactAction) : view;
        if (listener != null) {
            actionView.setOnClickListener(v -> listener.onActionClick(v, item));
        } else {
            // Clearing is needed because rows are recycled, and a reused view would keep the
            // previous item's handler. setOnClickListener(null) leaves the view clickable, hence
            // the explicit setClickable(false) on the next line.
            actionView.setOnClickListener(null);
            actionView.setClickable(false);
        }
        if (address) {
            // Only the chevron is hidden. Hiding actionView for the other types would hide the
            // whole row.
            actionView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
