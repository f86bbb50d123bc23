/*
 * Displays, for one widget, the pet's looping animation, an animated icon and details for the
 * current weather, and a five-slot forecast row. onCreate reads widgetId from the arguments and
 * takes a WeatherInfo snapshot from WidgetSettings. onCreateView binds the views, creates fresh
 * looping AnimationDrawables and calls refreshAll, which runs loadPet, updateForecast and
 * updateWeatherInfo in that order. Each animation gets 500 ms frames, is set on its ImageView, and
 * is started by a starter Runnable posted to that view. The starter classes read the
 * package-private animation fields directly, so those fields are state shared with them.
 */
package com.solvonex.widgets.digipet.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import weather.WeatherInfo;
import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.MediaCache;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.storage.PetDatabase;
import com.solvonex.widgets.digipet.storage.PrefsHelper;
import com.solvonex.widgets.digipet.storage.WidgetSettings;
import com.solvonex.widgets.digipet.util.WeatherIcons;

public class PetForecastFragment extends Fragment {

    private ImageView petImage;
    private ImageView weatherImage;
    /**
     * Package-private so WeatherAnimationStarter and PetAnimationStarter can call start on them;
     * onCreateView replaces both with new instances each time it runs.
     */
    AnimationDrawable weatherAnimation;
    AnimationDrawable petAnimation;
    private PetDatabase petStore;
    /**
     * Null when the database holds no pet for widgetId; loadPet then shows a toast instead of
     * animations.
     */
    private Pet pet;
    private int widgetId;

    /**
     * Each forecast row is a view group holding textView_degree, textView_weekday and
     * imageView_fw, so those ids are looked up inside the row rather than the whole view to reach
     * the right slot.
     */
    View forecastView1;
    View forecastView2;
    View forecastView3;
    View forecastView4;
    View forecastView5;
    View weatherInfoView;

    private ImageView forecastImage1;
    private ImageView forecastImage2;
    private ImageView forecastImage3;
    private ImageView forecastImage4;
    private ImageView forecastImage5;

    /**
     * Package-private for the ForecastOne to ForecastFive AnimationStarter runnables, each of
     * which calls start on its matching field.
     */
    AnimationDrawable forecastAnimation1;
    AnimationDrawable forecastAnimation2;
    AnimationDrawable forecastAnimation3;
    AnimationDrawable forecastAnimation4;
    AnimationDrawable forecastAnimation5;

    /**
     * Null when the fragment had no arguments or WidgetSettings had no stored weather; every
     * forecast and weather-panel step is then skipped.
     */
    WeatherInfo weather;

    /**
     * MediaCache keys for the pet's frames; each key becomes one 500 ms frame, so two keys give a
     * one-second loop.
     */
    private static final String[] frameNames = { "q1", "q2" };

    /**
     * Slots 1 to 5 read weather.getForecast1() to getForecast5() in turn. Frames are appended, so
     * this must run once per fresh AnimationDrawable; onCreateView creates them just before calling
     * it.
     */
    private void updateForecast() {

        if (weather != null) {

            // Read once and reused by all five slots.
            String tempFormat = getResources().getString(R.string.forecast_temp);

            // The forecast_temp format takes two arguments: the low first, then the high.
            String lowHigh1 = String.format(tempFormat, weather.getForecast1().getLow(), weather.getForecast1().getHigh());
            ((TextView) forecastView1.findViewById(R.id.textView_degree)).setText(lowHigh1);

            if (weather != null) {
                // Each drawable id from WeatherIcons becomes one 500 ms frame; for example, two
                // ids give a one-second loop.
                int[] frameIds = WeatherIcons.getIcons(weather.getForecast1().getCode());
                for (int id : frameIds) {
                    Drawable dr = getResources().getDrawable(id);
                    forecastAnimation1.addFrame(dr, 500);
                }
            }

            // The drawable is set before the starter is posted, so the runnable starts the same
            // instance the view shows; posting delays start until the view's message queue runs
            // it.
            forecastImage1.setImageDrawable(forecastAnimation1);
            forecastImage1.post(new ForecastOneAnimationStarter(this));

            ((TextView) forecastView1.findViewById(R.id.textView_weekday)).setText(weather.getForecast1().getDay().toUpperCase());


            // Slot 2 repeats slot 1's steps using getForecast2; slots 3 to 5 follow with
            // getForecast3 to getForecast5.
            String lowHigh2 = String.format(tempFormat, weather.getForecast2().getLow(), weather.getForecast2().getHigh());
            ((TextView) forecastView2.findViewById(R.id.textView_degree)).setText(lowHigh2);

            if (weather != null) {
                int[] frameIds = WeatherIcons.getIcons(weather.getForecast2().getCode());
                for (int id : frameIds) {
                    Drawable dr = getResources().getDrawable(id);
                    forecastAnimation2.addFrame(dr, 500);
                }
            }

            forecastImage2.setImageDrawable(forecastAnimation2);
            forecastImage2.post(new ForecastTwoAnimationStarter(this));

            ((TextView) forecastView2.findViewById(R.id.textView_weekday)).setText(weather.getForecast2().getDay().toUpperCase());


            String lowHigh3 = String.format(tempFormat, weather.getForecast3().getLow(), weather.getForecast3().getHigh());
            ((TextView) forecastView3.findViewById(R.id.textView_degree)).setText(lowHigh3);

            if (weather != null) {
                int[] frameIds = WeatherIcons.getIcons(weather.getForecast3().getCode());
                for (int id : frameIds) {
                    Drawable dr = getResources().getDrawable(id);
                    forecastAnimation3.addFrame(dr, 500);
                }
            }

            forecastImage3.setImageDrawable(forecastAnimation3);
            forecastImage3.post(new ForecastThreeAnimationStarter(this));

            ((TextView) forecastView3.findViewById(R.id.textView_weekday)).setText(weather.getForecast3().getDay().toUpperCase());


            String lowHigh4 = String.format(tempFormat, weather.getForecast4().getLow(), weather.getForecast4().getHigh());
            ((TextView) forecastView4.findViewById(R.id.textView_degree)).setText(lowHigh4);

            if (weather != null) {
                int[] frameIds = WeatherIcons.getIcons(weather.getForecast4().getCode());
                for (int id : frameIds) {
                    Drawable dr = getResources().getDrawable(id);
                    forecastAnimation4.addFrame(dr, 500);
                }
            }

            forecastImage4.setImageDrawable(forecastAnimation4);
            forecastImage4.post(new ForecastFourAnimationStarter(this));

            ((TextView) forecastView4.findViewById(R.id.textView_weekday)).setText(weather.getForecast4().getDay().toUpperCase());

            String lowHigh5 = String.format(tempFormat, weather.getForecast5().getLow(), weather.getForecast5().getHigh());
            ((TextView) forecastView5.findViewById(R.id.textView_degree)).setText(lowHigh5);

            if (weather != null) {
                int[] frameIds = WeatherIcons.getIcons(weather.getForecast5().getCode());
                for (int id : frameIds) {
                    Drawable dr = getResources().getDrawable(id);
                    forecastAnimation5.addFrame(dr, 500);
                }
            }

            forecastImage5.setImageDrawable(forecastAnimation5);
            forecastImage5.post(new ForecastFiveAnimationStarter(this));


            ((TextView) forecastView5.findViewById(R.id.textView_weekday)).setText(weather.getForecast5().getDay().toUpperCase());
        }
    }

    /**
     * Fills the weather panel with the place, a description, the temperature with " ℃" appended,
     * and the humidity as the info_humidity label, a colon, the value and a percent sign. For
     * example, a humidity of 65 shows the label followed by ":65%".
     */
    private void updateWeatherInfo() {

        // Without weather, the panel's text views keep whatever text the layout gave them.
        if (weather != null) {


            ((TextView) weatherInfoView.findViewById(R.id.place)).setText(weather
                    .getPlace());

            // for code 3200 the description of the first forecast day is shown
            if (weather.getCode() == 3200) {
                ((TextView) weatherInfoView.findViewById(R.id.descriptions)).setText(weather
                        .getForecast1().getText());
            } else {
                ((TextView) weatherInfoView.findViewById(R.id.descriptions)).setText(weather
                        .getText());
            }

            ((TextView) weatherInfoView.findViewById(R.id.temp)).setText(weather
                    .getTemperature() + " ℃");
            String humidityValue = getActivity().getResources().getString(R.string.info_humidity)
                    + ":"
                    + weather.getHumidity() + "%";
            ((TextView) weatherInfoView.findViewById(R.id.humidity)).setText(humidityValue);
        }
    }

    /**
     * Every view and AnimationDrawable must be assigned before refreshAll, because loadPet and
     * updateForecast append frames to these animations and set them on these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pet_forecast, container, false);

        petAnimation = new AnimationDrawable();
        petAnimation.setOneShot(false);

        petImage = (ImageView) view
                .findViewById(R.id.imageViewPetAnimation);

        weatherAnimation = new AnimationDrawable();
        weatherAnimation.setOneShot(false);

        weatherImage = (ImageView) view
                .findViewById(R.id.imageViewWeatherAnimation);


        // setup forecast
        forecastView1 = view.findViewById(R.id.forecast1);
        forecastView2 = view.findViewById(R.id.forecast2);
        forecastView3 = view.findViewById(R.id.forecast3);
        forecastView4 = view.findViewById(R.id.forecast4);
        forecastView5 = view.findViewById(R.id.forecast5);

        // Each onCreateView creates a new AnimationDrawable per slot; since updateForecast only
        // appends, this stops frames from piling up when the view is rebuilt.
        forecastAnimation1 = new AnimationDrawable();
        forecastAnimation1.setOneShot(false);

        forecastImage1 = (ImageView) forecastView1
                .findViewById(R.id.imageView_fw);

        forecastAnimation2 = new AnimationDrawable();
        forecastAnimation2.setOneShot(false);

        forecastImage2 = (ImageView) forecastView2
                .findViewById(R.id.imageView_fw);

        forecastAnimation3 = new AnimationDrawable();
        forecastAnimation3.setOneShot(false);

        forecastImage3 = (ImageView) forecastView3
                .findViewById(R.id.imageView_fw);

        forecastAnimation4 = new AnimationDrawable();
        forecastAnimation4.setOneShot(false);

        forecastImage4 = (ImageView) forecastView4
                .findViewById(R.id.imageView_fw);

        forecastAnimation5 = new AnimationDrawable();
        forecastAnimation5.setOneShot(false);

        forecastImage5 = (ImageView) forecastView5
                .findViewById(R.id.imageView_fw);


        // The group that updateWeatherInfo searches for the place, descriptions, temp and humidity
        // views.
        weatherInfoView = view.findViewById(R.id.weather_info_ref);

        // widgetId was set in onCreate, which the framework runs before onCreateView.
        refreshAll(widgetId);

        return view;
    }

    /**
     * Keeps widgetId in the argument bundle, so it survives when the framework recreates the
     * fragment through the empty constructor.
     */
    public static PetForecastFragment newInstance(int widgetId) {
        PetForecastFragment fragment = new PetForecastFragment();
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        fragment.setArguments(args);
        return fragment;
    }


    public PetForecastFragment() {
        // Required empty public constructor
    }

    /**
     * The weather snapshot is read only here, so the screen shows the values stored when the
     * fragment was created; without arguments, both widgetId and weather stay unset.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            widgetId = getArguments().getInt("widgetId");
            weather =  WidgetSettings.getWeather(getActivity());
        }
    }

    /**
     * Looks up the pet for widgetId through the PetDatabase singleton and wires both top
     * animations; the pet's frame bitmaps come from MediaCache by pet id and frame name.
     */
    private void loadPet(int widgetId){

        petStore = PetDatabase.getInstance(getActivity());

        pet = petStore.getPetByWidgetId(widgetId);

        if(pet != null) {
            for (String frameName : frameNames) {
                Bitmap bitmap = MediaCache.getInstance().getBitmap(pet.getPetId(), frameName);
                petAnimation.addFrame(new BitmapDrawable(bitmap), 500);
            }

            // Without weather, the weather animation has no frames but is still set on its view
            // and its starter is still posted.
            if (weather != null) {
                int[] frameIds;
                // for code 3200 the icons of the first forecast day are used
                if(weather.getCode() != 3200){
                    frameIds = WeatherIcons.getIcons(weather.getCode());
                }else {
                    frameIds = WeatherIcons.getIcons(weather.getForecast1().getCode());
                }

                for (int id : frameIds) {
                    Drawable dr = getResources().getDrawable(id);

                    weatherAnimation.addFrame(dr, 500);

                }
            }

            // Each drawable is set before its starter is posted, so each runnable starts the
            // drawable its view displays.
            petImage.setImageDrawable(petAnimation);
            petImage.post(new PetAnimationStarter(this));

            weatherImage.setImageDrawable(weatherAnimation);
            weatherImage.post(new WeatherAnimationStarter(this));
        }else{
            // The toast is the only sign of a missing pet; both image views keep the content their
            // layout gave them.
            PrefsHelper.showToast(getActivity(), "Fail to open. Please remove this monster and add it again from storage", Toast.LENGTH_LONG);
        }
    }

    /**
     * loadPet runs first, but updateForecast and updateWeatherInfo depend only on weather and the
     * views, so they run whether or not a pet was found.
     */
    private void refreshAll(int widgetId) {
        loadPet(widgetId);
        updateForecast();
        updateWeatherInfo();
    }
}
