/*
 * Stand-in for Google Play services (not served by any reachable registry): a fragment whose
 * view is the map.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(getActivity());
        return map.getView();
    }

    public final GoogleMap getMap() {
        return map;
    }
}
