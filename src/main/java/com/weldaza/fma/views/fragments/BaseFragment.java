/*
 * The base fragment gives each screen the shared DataManager and one DialogHelper.
 */
package com.weldaza.fma.views.fragments;

import androidx.fragment.app.Fragment;

import com.weldaza.fma.Application;
import com.weldaza.fma.data.DataManager;
import com.weldaza.fma.util.DialogHelper;

public class BaseFragment extends Fragment {
    private DialogHelper dialogHelper;

    public DataManager getDataManager() {
        return Application.getInstance().getDataManager();
    }

    public DialogHelper getDialogHelper() {
        // The helper is created on first use with the activity the fragment has at that moment,
        // and then kept for the life of the fragment. It must first be called after the fragment
        // is attached, so that getActivity() is not null.
        if (dialogHelper == null) {
            dialogHelper = new DialogHelper(getActivity());
        }
        return dialogHelper;
    }
}
