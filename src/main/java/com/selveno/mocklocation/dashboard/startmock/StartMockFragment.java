/*
 * Starts, stops and restarts SendMockLocationService from a small control screen. It builds one
 * Intent in onCreate and reuses it for every start and stop. Each start puts the typed send
 * interval in an extra, and the switch chooses the once or continuous action. Before starting, the
 * code checks in order that mock locations are allowed, that a route is stored and whether the
 * service is already running; the first failed check shows a toast. The interval is checked on
 * every edit and again when it is read, with -1 meaning invalid. The field and switch are loaded
 * from preferences in onStart and saved back in onDestroy.
 */
package com.selveno.mocklocation.dashboard.startmock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.selveno.mocklocation.MockLocationFragment;
import com.selveno.mocklocation.R;
import com.selveno.mocklocation.preferences.MockLocationPreferences;
import com.selveno.mocklocation.services.SendMockLocationService;
import com.selveno.mocklocation.utils.ULocation;
import com.selveno.mocklocation.utils.UService;
import com.selveno.mocklocation.utils.UString;

import javax.inject.Inject;

public class StartMockFragment extends MockLocationFragment {
    /**
     * Used in onStart only when preferences is null.
     */
    private static final String DEFAULT_INTERVAL = "1";
    private static final boolean DEFAULT_SWITCH_STATE = false;

    @Inject
    MockLocationPreferences preferences;
    private EditText mSendInterval;
    /**
     * Shared by start, restart and stop; each start overwrites the interval extra and the action.
     */
    private Intent mRequestIntent;
    /**
     * Made visible when a start is requested and hidden on stop, so it reflects what this screen
     * last asked the service to do.
     */
    private ProgressBar mActivityIndicator;
    private Button onceButton;
    private Button stopButton;
    private Button restartButton;
    private Switch runContinuouslySwitch;
    private ImageView logoImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // let's create the intent for the service here.
        mRequestIntent = new Intent(getActivity(), SendMockLocationService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_startmock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSendInterval = (EditText) view.findViewById(R.id.send_interval_value);
        mSendInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validates after every edit so an error toast appears at once; the boolean result
                // is ignored here.
                checkInputValues(editable.toString());
            }
        });

        mActivityIndicator = (ProgressBar) view.findViewById(R.id.testing_activity_indicator);
        // show the indicator if the service is still running
        if (UService.isServiceRunning(getActivity())) {
            mActivityIndicator.setVisibility(View.VISIBLE);
        }

        runContinuouslySwitch = (Switch) view.findViewById(R.id.send_continuously_switch);

        // start the service once or continuously, depending on the switch
        onceButton = (Button) view.findViewById(R.id.start_button);
        onceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isMockSettingsTurnOn()) {
                    if (haveLocations()) {
                        // A second start is refused; the restart button is the way to apply new
                        // values to a running service.
                        if (UService.isServiceRunning(getActivity())) {
                            Toast.makeText(getActivity(), getString(R.string.start_mock_already_run_error), Toast.LENGTH_SHORT).show();
                        } else {
                            // -1 means invalid and nothing is started.
                            if (getInputValues() != -1) {
                                // The value is the parsed field; text "5" is sent as 5.
                                mRequestIntent.putExtra(ULocation.EXTRA_SEND_INTERVAL, getInputValues());
                                if (runContinuouslySwitch.isChecked()) {
                                    mRequestIntent.setAction(ULocation.ACTION_START_CONTINUOUS);
                                } else {
                                    mRequestIntent.setAction(ULocation.ACTION_START_ONCE);
                                }

                                mActivityIndicator.setVisibility(View.VISIBLE);

                                // The indicator is shown before startService is called, so a start
                                // the service then rejects still leaves it visible.
                                getActivity().startService(mRequestIntent);
                            }
                        }
                    } else {
                        displayErrorToast(getString(R.string.start_mock_no_locations_error));
                    }
                }  else {
                    displayErrorToast(getString(R.string.start_mock_settings_turn_off_error));
                }
            }
        });

        stopButton = (Button) view.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stopping is allowed only while the service runs; otherwise only a toast is
                // shown.
                if (UService.isServiceRunning(getActivity())) {
                    getActivity().stopService(mRequestIntent);
                    mActivityIndicator.setVisibility(View.INVISIBLE);
                } else {
                    displayErrorToast(getString(R.string.start_mock_not_started_error));
                }
            }
        });

        // restart the service and start sending the location again using the new inputs (if changed)
        restartButton = (Button) view.findViewById(R.id.restart_button);
        restartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (isMockSettingsTurnOn()) {
                    if (haveLocations()) {
                        if (UService.isServiceRunning(getActivity())) {
                            // Restart only works while the service runs. It is stopped first so
                            // the new interval and action apply. If the input is then invalid, the
                            // service stays stopped and the indicator is hidden.
                            getActivity().stopService(mRequestIntent);
                            mActivityIndicator.setVisibility(View.INVISIBLE);

                            if (getInputValues() != -1) {
                                mRequestIntent.putExtra(ULocation.EXTRA_SEND_INTERVAL, getInputValues());
                                if (runContinuouslySwitch.isChecked()) {
                                    mRequestIntent.setAction(ULocation.ACTION_START_CONTINUOUS);
                                } else {
                                    mRequestIntent.setAction(ULocation.ACTION_START_ONCE);
                                }

                                mActivityIndicator.setVisibility(View.VISIBLE);

                                getActivity().startService(mRequestIntent);
                            }
                        } else {
                            displayErrorToast(getString(R.string.start_mock_not_started_error));
                        }
                    } else {
                        displayErrorToast(getString(R.string.start_mock_no_locations_error));
                    }
                } else {
                    displayErrorToast(getString(R.string.start_mock_settings_turn_off_error));
                }
            }
        });

        logoImageView = (ImageView) view.findViewById(R.id.logo);
        logoImageView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the address held in the site string resource in an outside viewer.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site)));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so the views exist; setText replaces whatever was typed and
        // fires the TextWatcher, which validates the loaded value.
        if (preferences != null) {
            mSendInterval.setText(Integer.toString(preferences.getDefaultInterval()));
            runContinuouslySwitch.setChecked(preferences.getRunContinuouslySwitchState());
        } else {
            mSendInterval.setText(DEFAULT_INTERVAL);
            runContinuouslySwitch.setChecked(DEFAULT_SWITCH_STATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An invalid field at destroy time keeps the saved default interval, and the toast runs
        // during teardown.
        if (preferences != null && getInputValues() != -1)
            preferences.setDefaultInterval(getInputValues());

        // The switch state is saved even when the interval field is invalid.
        if (preferences != null)
            preferences.setRunContinuouslySwitchState(runContinuouslySwitch.isChecked());

        // Drops view and intent references after the saved values have been written.
        mSendInterval = null;
        mRequestIntent = null;
        mActivityIndicator = null;

        onceButton = null;
        stopButton = null;
        restartButton = null;

        runContinuouslySwitch = null;
    }

    /**
     * Returns the parsed interval, or -1 when the check fails. For example, "10" gives 10, while
     * "" and "0" each give -1 after their toast.
     */
    public int getInputValues() {
        String sendIntervalText = mSendInterval.getText().toString();

        if (!checkInputValues(sendIntervalText))
            return -1;
        else
            return Integer.valueOf(sendIntervalText);

    }

    /**
     * Returns true only for a positive int; each failed case shows its own toast and falls through
     * to false. For example, "-3" gets the not-positive toast. Any text that Integer.valueOf
     * rejects ends in the catch.
     */
    private boolean checkInputValues(String sendIntervalText) {
        try {
            if (UString.isEmpty(sendIntervalText)) {
                displayErrorToast(getString(R.string.send_entry_empty));
            } else if (Integer.valueOf(sendIntervalText) <= 0) {
                displayErrorToast(getString(R.string.send_interval_not_positive));
            } else {
                return true;
            }
        } catch (NumberFormatException e) {
            // More digits than an int holds.
            displayErrorToast(getString(R.string.send_interval_too_long));
        }

        return false;
    }

    /**
     * Reads the route through preferences with no null check, so it depends on injection having
     * run.
     */
    private boolean haveLocations() {
        return preferences.getRoute().size() > 0;
    }

    private void displayErrorToast(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the global allow-mock-location setting; only "0" counts as off, and any other value
     * counts as on.
     */
    private boolean isMockSettingsTurnOn() {
        return !Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }
}
