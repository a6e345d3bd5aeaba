/*
 * Inflates the legal screen's layout as the fragment's view; the base fragment injects it once the
 * activity is created.
 */
package com.selveno.mocklocation.dashboard.legal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selveno.mocklocation.MockLocationFragment;
import com.selveno.mocklocation.R;

/**
 * Shows the legal notices of the libraries the app uses.
 */
public class LegalFragment extends MockLocationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        return inflater.inflate(R.layout.fragment_legal, container, false);
    }
}
