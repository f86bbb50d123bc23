/*
 * Shows a pet's evolution tree as eighteen image slots, drawing each stage in colour once unlocked
 * and in grayscale otherwise. onCreate takes versionId and widgetId from the arguments written by
 * newInstance; onCreateView then loads the widget's unlocked tag list, binds the slots and calls
 * updateEvolutionImages. Each slot's image is found by building a tag from version, stage and
 * order with PetUtils.buildId and resolving the drawable named "p" followed by that tag. The top
 * four slots show either their stage images or fixed lock orbs, depending on a flag read in
 * onCreateView.
 */
package com.solvonex.widgets.digipet.activity;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.m;
import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.util.PetUtils;

import java.util.List;

public class EvolutionTreeFragment extends Fragment {
    private ImageView babyImage1;
    private ImageView babyImage2;
    private ImageView childImage1;
    private ImageView childImage2;
    private ImageView childImage3;
    private ImageView adultImage1;
    private ImageView adultImage2;
    private ImageView adultImage3;
    private ImageView adultImage4;
    private ImageView adultImage5;
    private ImageView adultImage6;
    private ImageView adultImage7;
    private ImageView adultImage8;
    private ImageView adultImage9;
    private ImageView perfectImage1;
    private ImageView perfectImage2;
    private ImageView perfectImage3;
    private ImageView ultimateImage;

    /**
     * Tags of unlocked stages for this widget, filled in onCreateView; loadStageDrawable calls
     * contains on it, so it must be loaded before any image is built. Entries are compared with
     * String.valueOf(tag), so only string entries can match.
     */
    private List unlockedIds;

    /**
     * Set from the arguments in onCreate; stays 0 when the fragment was created without arguments.
     */
    private int widgetId;

    /**
     * Version used in every tag; stays 1 when no arguments were supplied.
     */
    int versionId = 1;


    /**
     * The drawable is resolved by a name built at run time, so a tag with no matching "p<tag>"
     * drawable makes getIdentifier return 0 and getDrawable throw Resources.NotFoundException.
     */
    private Drawable loadStageDrawable(int versionId, int stage, int order) {
        int tagId = PetUtils.buildId(versionId, stage, order);
        int id = getResources().getIdentifier("p" + tagId, "drawable", getActivity().getPackageName());

        Drawable dr = getResources().getDrawable(id);

        // stages not reached yet are shown in grayscale
        if (!unlockedIds.contains(String.valueOf(tagId))) {
            dr = toGrayscale(dr);
        }

        return dr;
    }

    /**
     * A saturation of 0 removes all colour but keeps brightness. The filter is set on the same
     * Drawable instance that was passed in, and that instance is returned.
     */
    private Drawable toGrayscale(Drawable dr) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        dr.setColorFilter(filter);
        return dr;
    }


    /**
     * Both ids go into the argument bundle rather than fields, so the framework can rebuild the
     * fragment with the empty constructor and onCreate can still read them.
     */
    public static EvolutionTreeFragment newInstance(int versionId, int widgetId) {
        EvolutionTreeFragment fragment = new EvolutionTreeFragment();
        Bundle args = new Bundle();
        args.putInt("versionId", versionId);
        args.putInt("widgetId", widgetId);
        fragment.setArguments(args);
        return fragment;
    }


    public EvolutionTreeFragment() {
        // Required empty public constructor
    }

    /**
     * Stages 1 and 2 each fill one baby slot, stage 3 orders 0 to 2 fill the child slots and stage
     * 4 orders 0 to 8 fill the adult slots. Stage 5 orders 0 to 2 and stage 6 order 0 fill the
     * perfect and ultimate slots only when ultimateUnlocked is true.
     */
    private void updateEvolutionImages(boolean ultimateUnlocked) {
        babyImage1.setImageDrawable(loadStageDrawable(versionId, 1, 0));
        babyImage2.setImageDrawable(loadStageDrawable(versionId, 2, 0));
        childImage1.setImageDrawable(loadStageDrawable(versionId, 3, 0));
        childImage2.setImageDrawable(loadStageDrawable(versionId, 3, 1));
        childImage3.setImageDrawable(loadStageDrawable(versionId, 3, 2));
        adultImage1.setImageDrawable(loadStageDrawable(versionId, 4, 0));
        adultImage2.setImageDrawable(loadStageDrawable(versionId, 4, 1));
        adultImage3.setImageDrawable(loadStageDrawable(versionId, 4, 2));
        adultImage4.setImageDrawable(loadStageDrawable(versionId, 4, 3));
        adultImage5.setImageDrawable(loadStageDrawable(versionId, 4, 4));
        adultImage6.setImageDrawable(loadStageDrawable(versionId, 4, 5));
        adultImage7.setImageDrawable(loadStageDrawable(versionId, 4, 6));
        adultImage8.setImageDrawable(loadStageDrawable(versionId, 4, 7));
        adultImage9.setImageDrawable(loadStageDrawable(versionId, 4, 8));

        if(ultimateUnlocked){
            perfectImage1.setImageDrawable(loadStageDrawable(versionId, 5, 0));
            perfectImage2.setImageDrawable(loadStageDrawable(versionId, 5, 1));
            perfectImage3.setImageDrawable(loadStageDrawable(versionId, 5, 2));
            ultimateImage.setImageDrawable(loadStageDrawable(versionId, 6, 0));
        }else{
            perfectImage1.setImageResource(R.drawable.orb_green_lock);
            perfectImage2.setImageResource(R.drawable.orb_yelloe_lock);
            perfectImage3.setImageResource(R.drawable.orb_red_lock);
            ultimateImage.setImageResource(R.drawable.orb_org_lock);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evo_tree, container, false);

        // Must run before updateEvolutionImages, which reads unlockedIds for every slot.
        unlockedIds = PetUtils.getTagList(getActivity(), widgetId);

        babyImage1 = (ImageView) view.findViewById(R.id.imageView_baby1);
        babyImage2 = (ImageView) view.findViewById(R.id.imageView_baby2);
        childImage1 = (ImageView) view.findViewById(R.id.imageView_child1);
        childImage2 = (ImageView) view.findViewById(R.id.imageView_child2);
        childImage3 = (ImageView) view.findViewById(R.id.imageView_child3);
        adultImage1 = (ImageView) view.findViewById(R.id.imageView_adult1);
        adultImage2 = (ImageView) view.findViewById(R.id.imageView_adult2);
        adultImage3 = (ImageView) view.findViewById(R.id.imageView_adult3);
        adultImage4 = (ImageView) view.findViewById(R.id.imageView_adult4);
        adultImage5 = (ImageView) view.findViewById(R.id.imageView_adult5);
        adultImage6 = (ImageView) view.findViewById(R.id.imageView_adult6);
        adultImage7 = (ImageView) view.findViewById(R.id.imageView_adult7);
        adultImage8 = (ImageView) view.findViewById(R.id.imageView_adult8);
        adultImage9 = (ImageView) view.findViewById(R.id.imageView_adult9);
        perfectImage1 = (ImageView) view.findViewById(R.id.imageView_prefect1);
        perfectImage2 = (ImageView) view.findViewById(R.id.imageView_prefect2);
        perfectImage3 = (ImageView) view.findViewById(R.id.imageView_prefect3);
        ultimateImage = (ImageView) view.findViewById(R.id.imageView_ultimate);

        // This boolean is the only input that decides between stage images and lock orbs for the
        // top four slots.
        boolean ultimateUnlocked = m.a().b();

        updateEvolutionImages(ultimateUnlocked);

        return view;
    }

    /**
     * Runs before onCreateView, so versionId and widgetId are in place when the images are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            versionId = getArguments().getInt("versionId");
            widgetId = getArguments().getInt("widgetId");
        }
    }
}
