/*
 * Hosts four fragments in one content frame and switches among them from a navigation drawer list.
 * Switching hides every visible fragment, then shows the chosen one or adds it if it is not yet
 * attached. Fragments are tracked both in fields and by tag in the fragment manager. After a
 * recreation, onCreate finds the surviving fragments by tag and hides all but the one whose tag
 * onSaveInstanceState stored. The drawer toggle links the action bar home button to the drawer, so
 * it must be synced in onPostCreate and passed configuration changes.
 */
package com.selveno.mocklocation.dashboard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selveno.mocklocation.MockLocationBaseActivity;
import com.selveno.mocklocation.R;
import com.selveno.mocklocation.dashboard.legal.LegalFragment;
import com.selveno.mocklocation.dashboard.locations.LocationsFragment;
import com.selveno.mocklocation.dashboard.map.CustomMapFragment;
import com.selveno.mocklocation.dashboard.startmock.StartMockFragment;

import java.util.Arrays;
import java.util.List;

public class DashboardActivity extends MockLocationBaseActivity {

    /**
     * Each fragment is registered with the fragment manager under one of these tags; onCreate
     * looks fragments up by tag after recreation, and the saved bundle stores one tag to remember
     * which fragment was on screen.
     */
    private static String LOCATIONS_FRAGMENT_TAG =  "LOCATIONS_FRAGMENT_TAG";
    private static String START_MOCK_FRAGMENT_TAG = "START_MOCK_FRAGMENT_TAG";
    private static String LEGAL_FRAGMENT_TAG =      "LEGAL_FRAGMENT_TAG";
    private static String MAP_FRAGMENT_TAG =        "MAP_FRAGMENT_TAG";

    private static String CURRENT_VISIBLE_FRAGMENT_KEY = "CURRENT_VISIBLE_FRAGMENT";

    private DrawerLayout menuDrawer;
    private ListView drawerItems;
    private DrawerListAdapter drawerAdapter;
    private List<String> drawerItemsTitles;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null on a fresh launch, when the fragment manager holds none of the tagged fragments;
     * it is only compared with a tag after a restore.
     */
    private String currentVisibleFragmentTag;

    /**
     * These fields start null and are filled by onCreate from the fragment manager or lazily by
     * selectItem, which is why every use below first checks for null.
     */
    LocationsFragment locationsFragment = null;
    StartMockFragment startMockFragment = null;
    CustomMapFragment mapFragment = null;
    LegalFragment legalFragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        if (savedInstanceState != null) {
            // If the bundle has no key, the default makes the start screen the one left visible.
            currentVisibleFragmentTag = savedInstanceState.getString(CURRENT_VISIBLE_FRAGMENT_KEY, START_MOCK_FRAGMENT_TAG);
        }


        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        menuDrawer = (DrawerLayout) findViewById(R.id.startmock_drawer);
        drawerItems = (ListView) findViewById(R.id.startmock_menu);

        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                menuDrawer,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
                R.string.nav_drawer_open_close,  /* "open drawer" description for accessibility */
                R.string.nav_drawer_open_close  /* "close drawer" description for accessibility */
        ) {
            // Opening unlocks the drawer; closing locks it closed, so edge swipes are ignored
            // while it is shut.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                menuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        };
        // Registering the toggle as the listener lets it animate the home icon and receive the
        // open and close callbacks above.
        menuDrawer.setDrawerListener(drawerToggle);

        // The positions in this array are the cases selectItem switches on: 0 start mock, 1
        // locations, 2 map, 3 legal.
        drawerItemsTitles = Arrays.asList(getResources().getStringArray(R.array.nav_drawer_items));
        drawerAdapter = new DrawerListAdapter(this, drawerItemsTitles);
        drawerItems.setAdapter(drawerAdapter);
        drawerItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // On a fresh launch the start fragment is added. On recreation the fragment manager
        // already holds the restored instance, so it is reused rather than added a second time.
        if (getFragmentManager().findFragmentByTag(START_MOCK_FRAGMENT_TAG) == null) {

            startMockFragment = new StartMockFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.content_frame, startMockFragment, START_MOCK_FRAGMENT_TAG).commit();
        } else {
            startMockFragment = (StartMockFragment) getFragmentManager().findFragmentByTag(START_MOCK_FRAGMENT_TAG);
            // After a restore, currentVisibleFragmentTag comes from the saved bundle; if
            // onSaveInstanceState stored no tag because no fragment was visible, the start screen
            // is shown.
            if (!currentVisibleFragmentTag.equals(START_MOCK_FRAGMENT_TAG)) {
                // Each hide is committed as its own transaction.
                getFragmentManager().beginTransaction().hide(startMockFragment).commit();
            }
        }

        // The other fragments exist only if the user opened them before the recreation; a restored
        // one is hidden unless its tag was the one saved as visible.
        if (getFragmentManager().findFragmentByTag(LOCATIONS_FRAGMENT_TAG) != null) {
            locationsFragment = (LocationsFragment) getFragmentManager().findFragmentByTag(LOCATIONS_FRAGMENT_TAG);
            if (!currentVisibleFragmentTag.equals(LOCATIONS_FRAGMENT_TAG)) {
                getFragmentManager().beginTransaction().hide(locationsFragment).commit();
            }
        }

        if (getFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG) != null) {
            mapFragment= (CustomMapFragment) getFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
            if (!currentVisibleFragmentTag.equals(MAP_FRAGMENT_TAG)) {
                getFragmentManager().beginTransaction().hide(mapFragment).commit();
            }
        }

        if (getFragmentManager().findFragmentByTag(LEGAL_FRAGMENT_TAG) != null) {
            legalFragment = (LegalFragment) getFragmentManager().findFragmentByTag(LEGAL_FRAGMENT_TAG);
            if (!currentVisibleFragmentTag.equals(LEGAL_FRAGMENT_TAG)) {
                getFragmentManager().beginTransaction().hide(legalFragment).commit();
            }
        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The checks are chained without else, so if more than one fragment reported visible the
        // last match wins (legal over map, and so on). If none is visible, no key is written and
        // onCreate falls back to the start screen.
        if (startMockFragment != null && startMockFragment.isVisible()) {
            outState.putString(CURRENT_VISIBLE_FRAGMENT_KEY, START_MOCK_FRAGMENT_TAG);
        } if (locationsFragment != null && locationsFragment.isVisible()) {
            outState.putString(CURRENT_VISIBLE_FRAGMENT_KEY, LOCATIONS_FRAGMENT_TAG);
        } if (mapFragment != null && mapFragment.isVisible()) {
            outState.putString(CURRENT_VISIBLE_FRAGMENT_KEY, MAP_FRAGMENT_TAG);
        } if (legalFragment != null && legalFragment.isVisible()) {
            outState.putString(CURRENT_VISIBLE_FRAGMENT_KEY, LEGAL_FRAGMENT_TAG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the activity's references are dropped; the fragment manager keeps the fragments,
        // and the next onCreate finds them again by tag.
        startMockFragment = null;
        locationsFragment = null;
        mapFragment = null;
        drawerAdapter = null;
        drawerItems = null;
        drawerItemsTitles = null;
        drawerToggle = null;
        menuDrawer = null;

    }

    private void selectItem(int position) {
        // Everything visible is hidden first so that only the chosen fragment shows in the shared
        // content frame.
        if (startMockFragment != null && startMockFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(startMockFragment).commit();
        }

        if (locationsFragment != null && locationsFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(locationsFragment).commit();
        }

        if (mapFragment != null && mapFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(mapFragment).commit();
        }

        if (legalFragment != null && legalFragment.isVisible()) {
            getFragmentManager().beginTransaction().hide(legalFragment).commit();
        }

        // Example: tapping position 2 hides the visible start fragment, then shows the map
        // fragment if it is already attached, or creates it and adds it under MAP_FRAGMENT_TAG on
        // first use.
        switch (position) {
            case 0:
                if (startMockFragment != null && startMockFragment.isAdded()) {
                    getFragmentManager().beginTransaction().show(startMockFragment).commit();
                } else {
                    getFragmentManager().beginTransaction().add(R.id.content_frame, startMockFragment, START_MOCK_FRAGMENT_TAG).commit();
                }
                break;

            case 1:
                // A fragment other than the start screen is created on its first selection and
                // reused afterwards; isAdded decides between show and add.
                if (locationsFragment != null && locationsFragment.isAdded()) {
                    getFragmentManager().beginTransaction().show(locationsFragment).commit();
                } else {
                    locationsFragment = new LocationsFragment();
                    getFragmentManager().beginTransaction().add(R.id.content_frame, locationsFragment, LOCATIONS_FRAGMENT_TAG).commit();
                }
                break;
            case 2:
                if (mapFragment != null && mapFragment.isAdded()) {
                    getFragmentManager().beginTransaction().show(mapFragment).commit();
                } else {
                    mapFragment = new CustomMapFragment();
                    getFragmentManager().beginTransaction().add(R.id.content_frame, mapFragment, MAP_FRAGMENT_TAG).commit();
                }
                break;
            case 3:
                if (legalFragment != null && legalFragment.isAdded()) {
                    getFragmentManager().beginTransaction().show(legalFragment).commit();
                } else {
                    legalFragment = new LegalFragment();
                    getFragmentManager().beginTransaction().add(R.id.content_frame, legalFragment, LEGAL_FRAGMENT_TAG).commit();
                }

            // Case 3 has no break and runs into this empty default, which does nothing.
            default:
        }

        // Highlight the selected item and close the drawer
        drawerItems.setItemChecked(position, true);
        // Closing the drawer fires onDrawerClosed, which locks it again.
        menuDrawer.closeDrawer(drawerItems);
    }
}
