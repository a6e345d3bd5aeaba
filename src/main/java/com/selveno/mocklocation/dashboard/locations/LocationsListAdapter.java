/*
 * Binds each LocationModel in the list to a row showing its id, latitude, longitude and accuracy,
 * and reuses rows through a holder kept in the view tag. Each row's remove button deletes that
 * position from the injected preferences, renumbers the entries that follow it and reloads the
 * list from preferences. The adapter therefore mirrors the stored route rather than editing its
 * own list.
 */
package com.selveno.mocklocation.dashboard.locations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveno.mocklocation.MockLocationBaseActivity;
import com.selveno.mocklocation.R;
import com.selveno.mocklocation.models.LocationModel;
import com.selveno.mocklocation.preferences.MockLocationPreferences;

import java.util.List;

import javax.inject.Inject;

public class LocationsListAdapter extends BaseAdapter {

    @Inject
    MockLocationPreferences preferences;

    private List<LocationModel> locationList;
    private Context context;

    public LocationsListAdapter(List<LocationModel> locationList, Context context) {
        this.locationList = locationList;
        this.context = context;
        // Injection happens only when the context is the app's base activity; otherwise
        // preferences stays null, and the remove buttons depend on it.
        if (context instanceof MockLocationBaseActivity) {
            ((MockLocationBaseActivity) context).inject(this);
        }
    }

    @Override
    public int getCount() {
        return locationList.size();
    }

    @Override
    public LocationModel getItem(int i) {
        return locationList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row and not the location once the
        // list is reordered.
        return i;
    }

    /**
     * Swaps the list reference and triggers a redraw.
     */
    public void setLocationList(List<LocationModel> locations) {
        this.locationList = locations;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final LocationModel location = getItem(position);
        LocationItemViewHolder viewHolder;

        // A row is inflated once; the holder caches its child lookups for later reuse of the same
        // view.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.locations_list_item, null);
            viewHolder = new LocationItemViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LocationItemViewHolder) view.getTag();
        }

        viewHolder.locationIdTextView.setText(Integer.toString(location.getId()));
        viewHolder.latitudeTextView.setText(Double.toString(location.getLatitude()));
        viewHolder.longitudeTextView.setText(Double.toString(location.getLongitude()));
        viewHolder.accuracyTextView.setText(Float.toString(location.getAccuracy()));

        // The listener is replaced on every bind so that the captured position matches the row
        // currently shown.
        viewHolder.removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.removeLocation(position);
                // Renumber the locations that followed the removed one
                int i = 1;
                for (LocationModel location : preferences.getRoute()) {
                    if (location.getId() > position) {
                        preferences.setLocationId(i-1, i);
                    }
                    i++;
                }
                // Reloading from preferences redraws the list with the new ids.
                LocationsListAdapter.this.setLocationList(preferences.getRoute());
            }
        });

        return view;

    }

    /**
     * Caches the row's child views so getView does not look them up again on every bind.
     */
    private class LocationItemViewHolder {

        public TextView locationIdTextView;
        public TextView latitudeTextView;
        public TextView longitudeTextView;
        public TextView accuracyTextView;
        public ImageView removeImageView;

        private LocationItemViewHolder(View view) {
            locationIdTextView = (TextView) view.findViewById(R.id.location_id);
            latitudeTextView = (TextView) view.findViewById(R.id.latitude);
            longitudeTextView = (TextView) view.findViewById(R.id.longitude);
            accuracyTextView = (TextView) view.findViewById(R.id.accuracy);
            removeImageView = (ImageView) view.findViewById(R.id.remove_button);
        }

    }
}
