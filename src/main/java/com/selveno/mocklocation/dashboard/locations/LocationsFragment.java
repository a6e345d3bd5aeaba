/*
 * Shows the stored route of locations in a drag-sortable list. The list is reloaded from the
 * injected preferences whenever the fragment resumes or is unhidden, because DashboardActivity
 * hides it rather than destroying it. Dragging an entry moves it inside preferences and renumbers
 * every id to match its position. The options menu offers to clear the whole route after a yes/no
 * confirmation.
 */
package com.selveno.mocklocation.dashboard.locations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selveno.mocklocation.MockLocationFragment;
import com.selveno.mocklocation.R;
import com.selveno.mocklocation.models.LocationModel;
import com.selveno.mocklocation.preferences.MockLocationPreferences;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LocationsFragment extends MockLocationFragment {

    private DragSortListView locationsListView;
    private List<LocationModel> locationsList;
    private LocationsListAdapter adapter;

    @Inject
    MockLocationPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_locations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationsListView = (DragSortListView) view.findViewById(R.id.locations_list);

        locationsListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {

                // A copy of the dragged entry is taken before it is removed, then inserted at the
                // target index. Example: route A(1),B(2),C(3) dragged from 0 to 2 gives B,C after
                // removal and B,C,A after insertion.
                LocationModel locationsListItem = new LocationModel(adapter.getItem(from));
                preferences.removeLocation(from);
                preferences.addLocation(to, locationsListItem);

                // Renumber all locations after the move
                int i = 1;
                for (LocationModel location : preferences.getRoute()) {
                    preferences.setLocationId(i - 1, i);
                    i++;
                }

                // The adapter is pointed at the route as stored in preferences, not at a locally
                // edited list.
                adapter.setLocationList(preferences.getRoute());
                adapter.notifyDataSetChanged();
            }
        });


        // An empty placeholder list keeps the adapter usable until onResume loads the real route.
        locationsList = new ArrayList<>();
        adapter = new LocationsListAdapter(locationsList, getActivity());
        locationsListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preferences != null) {
            adapter.setLocationList(preferences.getRoute());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && preferences != null) {
            adapter.setLocationList(preferences.getRoute());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.locations_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        switch (item.getItemId()) {
            // The route is cleared only when Yes is pressed; No just closes the dialog.
            case R.id.action_clear:

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.remove_dialog_title))
                        .setMessage(getString(R.string.remove_dialog_text))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preferences.clearRoute();
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();

                dialog.show();

                toReturn = true;
                break;
            default:
                // Items this fragment does not handle are passed on to the default handling.
                toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are released with the view; onViewCreated builds new ones if the
        // view is created again.
        locationsList = null;
        locationsListView = null;
        adapter = null;
    }
}
