/*
 * Shows one widget's pet: looping pet and weather animations, its name, its age in days, its mood,
 * and water, light and health bars. onCreate reads widgetId from the arguments and takes a
 * WeatherInfo snapshot from WidgetSettings. onCreateView binds every view and creates fresh
 * looping AnimationDrawables, then loadPet fills them from the PetDatabase record.
 * InfoPetAnimationStarter and InfoWeatherAnimationStarter, posted on the image views, start the
 * animations by reading the package-private animation fields.
 */
package com.solvonex.widgets.digipet.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

import java.util.Date;

public class PetInfoFragment extends Fragment {

    private ImageView petImage;
    private ImageView weatherImage;
    /**
     * Package-private so InfoPetAnimationStarter and InfoWeatherAnimationStarter can call start on
     * them.
     */
    AnimationDrawable weatherAnimation;
    AnimationDrawable petAnimation;
    private PetDatabase petStore;
    private Pet pet;
    private int widgetId;

    private TextView nameView;
    private TextView ageView;
    private TextView moodView;

    private ProgressBar waterBar;
    private ProgressBar lightBar;
    private ProgressBar healthBar;

    /**
     * Null without arguments or stored weather; the weather animation then gets no frames.
     */
    WeatherInfo weather;

    private static final String[] frameNames = { "q1", "q2" };

    /**
     * Returns the age in whole days since the pet's creation time, truncated; for example,
     * 129,600,000 ms (one and a half days) gives "1". A creation time later than now gives
     * "Unknown". Needs pet to be non-null.
     */
    private String formatAge(){

        StringBuilder sb = new StringBuilder("");

        long ageMillis = new Date().getTime() - pet.getCreateTime().getTime();

        if(ageMillis < 0){
            sb.append("Unknown");
        }else{
            long days =  ageMillis / 1000 / 60 / 60 / 24;

            sb.append(String.valueOf(days));
        }

        return sb.toString();
    }

    /**
     * Uses the pet's condition as an index into the pet_mood string array; a condition equal to or
     * above the array length gives "Unknown". For example, with four moods, condition 2 shows the
     * third entry and condition 4 shows "Unknown".
     */
    private String formatMood(){

        StringBuilder sb = new StringBuilder("");

        String[] moods = getResources().getStringArray(R.array.pet_mood);

        if(moods.length > pet.getCondition()){
            sb.append(moods[pet.getCondition()]);
        }else{
            sb.append("Unknown");
        }

        return sb.toString();
    }

    /**
     * widgetId goes into the argument bundle, so it is still there when the framework rebuilds the
     * fragment with the empty constructor.
     */
    public static PetInfoFragment newInstance(int widgetId) {
        PetInfoFragment fragment = new PetInfoFragment();
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        fragment.setArguments(args);
        return fragment;
    }


    public PetInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView; the weather is read only here, so it reflects what was stored when
     * the fragment was created.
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
     * Every view field must be bound before this runs, because it writes to all of them; when no
     * pet is found, only a toast is shown and the views keep their layout content.
     */
    private void loadPet(int widgetId){

        petStore = PetDatabase.getInstance(getActivity());

        pet = petStore.getPetByWidgetId(widgetId);

        if(pet != null) {
            for (String frameName : frameNames) {
                Bitmap bitmap = MediaCache.getInstance().getBitmap(pet.getPetId(), frameName);
                petAnimation.addFrame(new BitmapDrawable(bitmap), 500);
            }

            // Without weather, the weather animation is set on its view and started with no
            // frames.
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
                    Log.d("PetInfoFragment", "Add frame weatherAnimation");

                }
            }

            // Each drawable is set before its starter is posted, and posting delays start until
            // the view's message queue runs the runnable.
            petImage.setImageDrawable(petAnimation);
            petImage.post(new InfoPetAnimationStarter(this));

            weatherImage.setImageDrawable(weatherAnimation);
            weatherImage.post(new InfoWeatherAnimationStarter(this));

            nameView.setText(pet.getData().name);
            // The value is prefixed with ": ", for example ": 3" for a pet that is three days old.
            ageView.setText(": "+formatAge());
            moodView.setText(": " + formatMood());

            // All three bars use a scale of 0 to 100, and ProgressBar clamps any value outside
            // that range.
            waterBar.setMax(100);
            waterBar.setProgress(pet.getWater());

            lightBar.setMax(100);
            lightBar.setProgress(pet.computeLight());

            healthBar.setMax(100);
            healthBar.setProgress(pet.getHealth());

        }else{
            PrefsHelper.showToast(getActivity(), "Fail to open. Please remove this monster and add it again from storage", Toast.LENGTH_LONG);
        }
    }

    /**
     * Views are found and AnimationDrawables created before loadPet fills them; creating fresh
     * AnimationDrawables each time keeps frames from accumulating when the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pet_info, container, false);

        nameView = (TextView) view.findViewById(R.id.textView_name);
        ageView = (TextView) view.findViewById(R.id.textView_age_value);
        moodView = (TextView) view.findViewById(R.id.textView_mood_value);
        waterBar = (ProgressBar) view.findViewById(R.id.progressBar_water);
        lightBar = (ProgressBar) view.findViewById(R.id.progressBar_light);
        healthBar = (ProgressBar) view.findViewById(R.id.progressBar_health);

        petAnimation = new AnimationDrawable();
        petAnimation.setOneShot(false);

        petImage = (ImageView) view
                .findViewById(R.id.imageViewPetAnimation);

        weatherAnimation = new AnimationDrawable();
        weatherAnimation.setOneShot(false);

        weatherImage = (ImageView) view
                .findViewById(R.id.imageViewWeatherAnimation);

        loadPet(widgetId);

        return view;
    }
}
