/*
 * Builds the settings screen from the settings XML and removes the test category and the buy
 * entry. It then wires three preferences to this class as change listener: location detection,
 * manual location and update interval. onPreferenceChange applies each change's side effect and
 * returns whether the new value is stored, while onPreferenceTreeClick maps the other preference
 * keys to screens or actions. The manual location entry stays disabled while detection is on, a
 * rule set here at start and kept on each toggle.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.PetWidgetApp;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.WidgetSettings;

import java.util.Iterator;
import java.util.List;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    CheckBoxPreference detectLocationPref;
    EditTextPreference manualLocationPref;
    ListPreference updateIntervalPref;
    private PetDatabase petRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);



        addPreferencesFromResource(R.xml.settings);

        PreferenceCategory testPrefCategory = (PreferenceCategory) findPreference(getString(R.string.pref_category_key_test));

        getPreferenceScreen().removePreference(testPrefCategory);

        if (petRepo == null) {
            petRepo = PetDatabase.getInstance(this);
        }

        getPreferenceScreen().removePreference(findPreference(getString(R.string.pref_key_buy))); // remove buy option

        // location preference
        detectLocationPref = (CheckBoxPreference) getPreferenceScreen().findPreference("detect_my_location");
        detectLocationPref.setOnPreferenceChangeListener(this);

        // location preference
        manualLocationPref = (EditTextPreference) getPreferenceScreen().findPreference("select_location_manual");
        manualLocationPref.setOnPreferenceChangeListener(this);

        if (detectLocationPref.isChecked()) {
            manualLocationPref.setEnabled(false);
        }

        // The summary shows the stored manual location rather than a fixed text, and
        // onPreferenceChange replaces it with each new entry.
        manualLocationPref.setSummary(WidgetSettings.getManualLocation(this));

        // interval preference

        updateIntervalPref = (ListPreference) getPreferenceScreen().findPreference("update_interval");
        updateIntervalPref.setOnPreferenceChangeListener(this);
        // getEntry gives the label for the stored value, so the summary reads as the user saw it
        // in the list.
        updateIntervalPref.setSummary(updateIntervalPref.getEntry());

        Log.d("SettingsActivity", " TEST:" + WidgetSettings.getManualLocation(this));

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        boolean acceptChange = false;

        if (updateIntervalPref.equals(preference)) {

            try {
                String newVal = (String) newValue;
                // Parsing comes before the cancel, so a value that is not a number throws and the
                // catch rejects the change with the running schedule untouched. For example, the
                // value "60" parses to 60, which scheduleWeatherUpdates then receives.
                long interval = Integer.parseInt(newVal);

                PetWidgetApp.cancelWeatherUpdates();
                PetWidgetApp.scheduleWeatherUpdates(interval);
                // findIndexOfValue maps the new value back to its position so the summary shows
                // the matching label.
                updateIntervalPref.setSummary(updateIntervalPref.getEntries()[updateIntervalPref.findIndexOfValue(newVal)]);
                acceptChange = true;

            } catch (Exception e) {
                // nothing
            }
        } else if (detectLocationPref.equals(preference)) {

            boolean newVal = (Boolean) newValue;
            // Checking detection disables manual entry, and unchecking it enables it again.
            manualLocationPref.setEnabled(!newVal);
            acceptChange = true;
        } else if (manualLocationPref.equals(preference)) {

            String newVal = (String) newValue;
            manualLocationPref.setSummary(newVal);
            acceptChange = true;

        }

        // A false result tells the framework to keep the old value stored and shown.
        return acceptChange;

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        if (getString(R.string.pref_key_about).equals(preference.getKey())) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (getString(R.string.pref_key_restart).equals(preference.getKey())) {
            // Ends the whole process at once with status 0; no further activity callbacks run
            // after it.
            System.exit(0);
        } else if (getString(R.string.pref_key_show_debug_info).equals(preference.getKey())) {
            startActivity(new Intent(this, DebugActivity.class));
        }else if(getString(R.string.pref_key_help).equals(preference.getKey())){
            startActivity(new Intent(this, GuideActivity.class));
        }else if(getString(R.string.pref_key_buy).equals(preference.getKey())){

            final Intent intent = new Intent();
            intent.setData(Uri.parse(getString(R.string.market_link)));
            startActivity(intent);

        }else if(getString(R.string.pref_key_how_to_start).equals(preference.getKey())){

            startActivity(new Intent(this, HowToStartActivity.class));

        }

        else if(getString(R.string.pref_key_active).equals(preference.getKey())){
            // nothing to do for this key
        }else if(getString(R.string.pref_key_inactive).equals(preference.getKey())){

            // Every widget id the database reports as active is passed to deactivateWidget in
            // turn; an empty list changes nothing.
            List activeWidgets = petRepo.getActiveWidgetIds();

            Iterator iter = activeWidgets.iterator();

            while (iter.hasNext()) {

                int widgetId = (Integer) iter.next();
                petRepo.deactivateWidget(widgetId);

            }

        }

        // Always false, so the framework still does its own handling of the click, such as
        // toggling a checkbox or opening a nested screen.
        return false;
    }


}
