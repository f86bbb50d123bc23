/*
 * Shows one widget's pet on a three-page ViewPager: forecast at 0, info at 1 and evolution tree at
 * 2. Left and right arrow buttons step between pages and hide at either end. The widget id arrives
 * as an intent extra and is handed to every fragment. Arrow visibility is set once in onCreate and
 * again whenever a swipe comes to rest. A banner ad loads on resume unless IABUtil reports a
 * purchase, and the ad view is paused and destroyed with the activity, so it must be found in
 * onCreate.
 */
package com.solvonex.widgets.digipet.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.billing.util.IABUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kcinapp.plantme.R;

import java.util.ArrayList;
import java.util.List;

public class PetMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    List fragments;
    ImageButton rightButton;
    ImageButton leftButton;
    PetPagerAdapter pagerAdapter;
    ViewPager pager;
    FragmentManager fragmentManager;
    private AdView adView;

    /**
     * Hides the arrow with no page beyond it: page 0 hides left, page 2 hides right. This uses
     * GONE, while onPageScrollStateChanged uses INVISIBLE, which keeps the arrow's layout space;
     * positions outside 0 to 2 change nothing.
     */
    private void updateNavButtons(int position){

        switch(position){

            case 0 :

                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);

                break;

            case 1 :

                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                break;

            case 2 :

                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);

                break;

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Both arrows hide during a drag and reappear to match the page once idle. Settling leaves
        // them as they are.
        if(state == ViewPager.SCROLL_STATE_DRAGGING){

            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);

        }else if(state == ViewPager.SCROLL_STATE_IDLE){

            int position = pager.getCurrentItem();

            if(position == 1){

                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);

            }else if(position == 2){

                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.INVISIBLE);

            }else if(position == 0){

                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public void onPageSelected(int position) {


    }

    @Override
    public void onClick(View v) {

        if(v.equals(leftButton)){

            // The range check stops the step at the ends: from page 0 the target is -1 and the
            // pager does not move.
            int position = pager.getCurrentItem()-1;

            if(position>=0 && position <=2){
                pager.setCurrentItem(position, true);
            }

        }else if(v.equals(rightButton)){

            int position = pager.getCurrentItem()+1;

            if(position>=0 && position <=2){
                pager.setCurrentItem(position, true);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        rightButton = (ImageButton) findViewById(R.id.imageButton_right);
        rightButton.setOnClickListener(this);
        leftButton = (ImageButton) findViewById(R.id.imageButton_left);
        leftButton.setOnClickListener(this);

        // Without the extra the id is INVALID_APPWIDGET_ID, and that value is what each fragment
        // receives.
        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        fragments = new ArrayList();
        // Fragments sit at indexes 0 to 2, the same range the arrow handlers and updateNavButtons
        // work with.
        fragments.add(0, PetForecastFragment.newInstance(widgetId));
        fragments.add(1, PetInfoFragment.newInstance(widgetId));
        fragments.add(2, EvolutionTreeFragment.newInstance(1,widgetId));
        fragmentManager = this.getSupportFragmentManager();
        pagerAdapter = new PetPagerAdapter(this,fragmentManager);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);


        Intent intent = getIntent();
        if(intent!=null){

            // Page 1, the info page, is the default when the intent has no index extra.
            int index = intent.getIntExtra("index", 1);
            Log.d("PetMainActivity","index="+index);
            pager.setCurrentItem(index);

        }else{
            pager.setCurrentItem(1);
        }

        // onPageScrollStateChanged runs only on scroll state changes, so the arrows for the
        // starting page are set here directly.
        updateNavButtons(pager.getCurrentItem());

        adView = (AdView) this.findViewById(R.id.adView);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only unpurchased installs request an ad; after a purchase the ad view is hidden and
        // nothing is loaded on that resume.
        if(!IABUtil.getInstance().isPurchased()){
            adView.loadAd(new AdRequest.Builder().build());
            adView.resume();
        }else{
            adView.setVisibility(View.GONE);
        }




    }

    public void openSettings(View v){

        Intent i = new Intent(this,SettingsActivity.class);
        startActivity(i);

    }



}
