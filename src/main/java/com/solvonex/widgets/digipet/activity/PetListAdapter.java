/*
 * Binds a list of Pet objects to list rows. The constructor and setItems keep the backing list
 * non-null. getView reads the Pet at a position, reuses the row view when one is passed in, and
 * fills in the name, the creation time, an active or stored marker and the avatar bitmap from
 * MediaCache.
 */
package com.solvonex.widgets.digipet.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.MediaCache;
import com.solvonex.widgets.digipet.Pet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PetListAdapter extends BaseAdapter {
    /**
     * Display pattern for creation times: year/month/day, then two spaces, then 24-hour hours and
     * minutes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm");

    private LayoutInflater inflater;


    /**
     * Raw list whose elements must be Pet objects, since getView casts each one.
     */
    private List items;
    private Context context;

    public PetListAdapter(Context context, List items) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (items == null){
            this.items = new ArrayList();
        }else{
            this.items = items;
        }
    }

    public void setItems(List items) {
        // A null argument is ignored and the current rows stay shown; otherwise the list is
        // swapped and the view refreshes.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a pet's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pet pet = (Pet) items.get(position);
        // A recycled row still holds the previous pet's data, so every field below is set on each
        // call to overwrite it.
        View view = (convertView == null) ? inflater.inflate(R.layout.pet_list_item, null) : convertView;

        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        TextView textViewCreateTime = (TextView) view.findViewById(R.id.textViewCreationTime);
        ImageView imageViewPet = (ImageView) view.findViewById(R.id.imageViewPetAvatar);
        ImageView imageViewActive = (ImageView) view.findViewById(R.id.imageView_active);
        ImageView imageViewArrow = (ImageView) view.findViewById(R.id.imageView_arrow);
        textViewName.setText(pet.getData().name);

        imageViewArrow.setVisibility(View.VISIBLE);
        imageViewActive.setVisibility(View.VISIBLE);
        textViewCreateTime.setVisibility(View.VISIBLE);

        if (imageViewActive.getVisibility() == View.VISIBLE) {
            // An active pet shows its background drawable, found by name: a bgId of 3 looks up the
            // drawable "bg_3" in this package. A stored pet shows the storage icon.
            if (pet.getActive()) {
                int bgId = pet.getBgId();

                int drawableId = context.getResources().getIdentifier("bg_" + String.valueOf(bgId), "drawable",
                                                                      context.getPackageName());
                imageViewActive.setImageResource(drawableId);
            } else {
                imageViewActive.setImageResource(R.drawable.storage);
            }
        }

        String created = dateFormat.format(pet.getCreateTime());

        // The created_at string resource supplies the surrounding text, with a placeholder that
        // receives the formatted time.
        textViewCreateTime.setText(String.format(context.getString(R.string.created_at), created));
        Bitmap avatar;
        if (pet.getDataType() == 0) {
            // The avatar is fetched from MediaCache by the pet's id under the key "q1".
            avatar = MediaCache.getInstance().getBitmap(pet.getPetId(), "q1");
        } else {
            avatar = MediaCache.getInstance().getBitmap(pet.getPetId(), "q1");
        }
        imageViewPet.setImageBitmap(avatar);

        return view;
    }
}
