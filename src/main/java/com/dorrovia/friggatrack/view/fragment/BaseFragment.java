/*
 * Keeps the host activity, cast to BaseNFCActivity, in mContext for subclasses, set in onAttach.
 */
package com.dorrovia.friggatrack.view.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.dorrovia.friggatrack.view.activity.BaseNFCActivity;

/**
 * Fragment hosted by an NFC screen; mContext is that screen, set when the fragment is attached.
 */
public class BaseFragment extends Fragment {
    protected BaseNFCActivity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a BaseNFCActivity, so these
        // fragments can only be attached to one.
        mContext = (BaseNFCActivity) context;
    }
}
