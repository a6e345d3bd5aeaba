package com.selveno.mocklocation.dashboard;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.selveno.mocklocation.R;

import java.util.List;

/**
 * Drawer menu rows, one text row per screen title.
 */
public class DrawerListAdapter extends ArrayAdapter<String> {

    public DrawerListAdapter(Context context, List<String> titles) {
        // drawer_list_item must be a bare TextView, since this constructor names no text view id
        // inside it.
        super(context, R.layout.drawer_list_item, titles);
    }
}
