package com.selveno.mocklocation;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Base fragment that injects itself through its MockLocationBaseActivity before it starts.
 */
public abstract class MockLocationFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragments hosted by any other activity are never injected, and their injected fields
        // stay null.
        if (getActivity() instanceof MockLocationBaseActivity) {
            ((MockLocationBaseActivity) getActivity()).inject(this);
        }
    }
}
