/*
 * Works out pet ids, evolution steps and per-pet data from plain numbers. Ids are read by digits:
 * getRangeIndex looks at the hundreds of the last three digits and getVariant at the last two.
 * getNextPetId combines these with a feed comparison to reach an id one hundred higher. Evolution
 * tags live as a comma-separated string on the pet, read through getTagList and extended by
 * addTag, which saves through PetWidgetApp. The remaining methods map ids to PetInfo records and
 * classify effect types and times of day.
 */
package com.solvonex.widgets.digipet.util;

import android.content.Context;
import android.text.TextUtils;

import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.PetWidgetApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PetUtils {


    /**
     * Last two digits of the id, e.g. 1302 gives 2 and 1408 gives 8. getNextPetId uses this
     * as the branch.
     */
    public static int getVariant(int petId){

        return petId%100;

    }

    // 0 when feedA clearly exceeds feedB, 1 when feedB clearly exceeds feedA, 10 when they are close
    public static int compareWithTolerance(int feedA, int feedB) {

        // Gaps of up to 2 count as close: (5, 2) gives 0 because 5 > 4, while (4, 2) gives 10
        // because neither side exceeds the other by more than 2.
        int tolerance = 2;
        int result;

        if (feedA > (feedB + tolerance)) {
            result = 0;
        } else if (feedB > (feedA + tolerance)) {
            result = 1;
        } else {
            result = 10;
        }

        return result;
    }

    /**
     * Places species in the thousands, variant in the hundreds and tree in the units: (1, 4, 3)
     * gives 1000 + 400 + 3 = 1403. A variant of 10 or more, or a tree of 100 or more, carries into
     * the higher digits.
     */
    public static int buildId(int species,int variant, int tree){

        int total = 0;
        total += (species)*1000;
        total += (variant)*100;
        total += tree;

        return total;
    }

    /**
     * Chooses the stage to add to the base id from the pet's data type, its branch and how its two
     * feed counts compare. Type 2, and type 3 with branch 0, map feed B ahead to 1 and close to 2.
     * Type 3 branches 1 and 2 map to 3 to 5 and 6 to 8. Type 4 folds branches 3 to 5 into 1 and 6
     * to 8 into 2. Type 5, other types and unmatched cases keep 0.
     */
    public static int getNextPetId(Pet pet){

        int stageNew = 0 ;

        int branch = getVariant(pet.getPetId());
        int compare = compareWithTolerance(pet.getFeedA(),pet.getFeedB());

        switch(pet.getDataType()){

            case 2 :

                if(compare == 1){
                    stageNew = 1;
                }else if(compare == 10){
                    stageNew = 2;
                }

                break;

            case 3:

                switch(branch){


                    case 0 :

                        if(compare == 1){
                            stageNew = 1;
                        }else if(compare == 10){
                            stageNew = 2;
                        }

                        break;


                    case 1 :


                        if(compare == 1){
                            stageNew = 4;
                        }else if(compare == 10){
                            stageNew = 5;
                        }else if(compare == 0) {
                            stageNew = 3;
                        }

                        break;



                    case 2 :


                        if(compare == 1){
                            stageNew = 7;
                        }else if(compare == 10){
                            stageNew = 8;
                        }else if(compare == 0){
                            stageNew = 6;
                        }

                            break;

                    default:

                        break;



                }







                break;

            case 4:

                switch(branch){


                    case 3 :
                    case 4 :
                    case 5 :

                        stageNew = 1;
                        break;

                    case 6 :
                    case 7 :
                    case 8 :

                        stageNew = 2;
                        break;

                }

                break;

            case 5:

                break;


        }
        // Drops the last digit and adds one hundred. A type 3 pet with id 1302 whose feed B leads
        // by more than 2 has branch 2 and stage 7, so the result is 1302 - 2 + 100 + 7 = 1407. A
        // type 4 pet at 1403 gets stage 1 and so 1501.
        return stageNew +(pet.getPetId()-pet.getPetId()%10 + 100);

    }

    /**
     * Returns the pet's evolution tags as strings; a widget with no pet gives an empty list rather
     * than null.
     */
    public static List getTagList(Context context, int widgetId){

        List tagList;

        PetWidgetApp petApp = (PetWidgetApp) context.getApplicationContext();

        Pet pet = petApp.getPet(widgetId);
        if(pet == null){
            tagList = new ArrayList();
        }else{
            tagList = splitCsv(pet.getEvoTree());
        }

        return tagList;
    }

    private static List splitCsv(String data){

        List result = new ArrayList();

        if(!TextUtils.isEmpty(data)){

            // String.split drops trailing empty parts, so "7,9," gives [7, 9]; an empty part in
            // the middle, as in "7,,9", is kept.
            String[] tagList = data.split(",");

            for(int count = 0; count < tagList.length; count++){

                result.add(tagList[count]);

            }
        }

        return result;

    }

    /**
     * Tags compare as strings, so a pet id already present leaves the pet unchanged and unsaved.
     * The rewritten string ends with a comma, e.g. "3,5,", which splitCsv reads back correctly.
     */
    public static void addTag(Context context,int petId, int widgetId){

        PetWidgetApp petApp = (PetWidgetApp) context.getApplicationContext();
        Pet pet = petApp.getPet(widgetId);
        // Unlike getTagList there is no null check, so the widget must already have a pet.
        String tags = pet.getEvoTree();

        List tagList = splitCsv(tags);

        String tagString = String.valueOf(petId);

        if(tagList.contains(tagString)){
            return;
        }else{
            tagList.add(tagString);
        }

        StringBuilder sb = new StringBuilder();

        Iterator iter = tagList.iterator();

        while (iter.hasNext()) {
            String n = (String) iter.next();
            sb.append(n);
            sb.append(",");
        }

        pet.setEvoTree(sb.toString());
        // Saved under the widget id stored on the pet rather than the widgetId argument.
        petApp.savePet(pet.getWidgetId());

    }



    /**
     * Whether the given time is the pet's night: from 22:00 up to 07:00 local time.
     */
    public static boolean isNightTime(Date date){

        // Calendar.getInstance uses the device's default time zone, so 22:00 gives true and 07:00
        // gives false in that zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        return hour >= 22 || hour < 7;
    }



    /**
     * Builds a PetInfo from an id: the type from getRangeIndex picks the value range, and the id
     * itself picks the name and sprite count. For 1403, type 4 and variant 3 give the range 50 to
     * 576, with the name Pin Ball and 11 sprites.
     */
    public static PetInfo createPetInfo(int petId) {

        PetInfo info = new PetInfo();

        info.id = petId;
        info.type = getRangeIndex(petId);
        info.variant = getVariant(petId);

        // A type of -1, from ids whose last three digits are 800 or more, matches no case, and the
        // range is left as PetInfo sets it.
        switch (info.type) {

            case 0:

                info.minValue = 0;
                info.maxValue = 1;
                break;

            case 1:

                info.minValue = 10;
                info.maxValue = 12;
                break;

            case 2:

                info.minValue = 15;
                info.maxValue = (3 * 16);
                break;

            case 3:

                info.minValue = 30;
                info.maxValue = (9 * 32);
                break;

            case 4:

                info.minValue = 50;
                info.maxValue = (9 * 64);
                break;

            case 5:

                info.minValue = 80;
                info.maxValue = (9 * 96);
                break;

            case 6:

                info.minValue = 120;
                info.maxValue = (9 * 128);
                break;

            case 7:

                info.minValue = 200;
                info.maxValue = (9 * 3200);
                break;

        }

        switch (petId) {



            case 1000:

                info.name = "Angel Egg";
                info.spriteCount = 1;
                break;

            case 1100:

                info.name = "Sleedy";
                info.spriteCount  = 6;
                break;


            case 1200:

                info.name = "Budy";
                info.spriteCount  = 6;
                break;


            case 1300:

                info.name = "Treeli";
                info.spriteCount  = 1;
                break;

            case 1301:

                info.name = "Catty";
                info.spriteCount  = 4;
                break;

            case 1302:

                info.name = "Flora";
                info.spriteCount  = 5;
                break;


            case 1400:

                info.name = "Spread";
                info.spriteCount  = 2;
                break;

            case 1401:

                info.name = "Paymand";
                info.spriteCount  = 5;
                break;

            case 1402:

                info.name = "Coco";
                info.spriteCount  = 11;
                break;

            case 1403:

                info.name = "Pin Ball";
                info.spriteCount  = 11;
                break;

            case 1404:

                info.name = "Pillar";
                info.spriteCount  = 6;
                break;

            case 1405:

                info.name = "Big Ear";
                info.spriteCount  = 10;
                break;
            case 1406:

                info.name = "Rosy";
                info.spriteCount  = 7;
                break;
            case 1407:

                info.name = "Sunny";
                info.spriteCount  = 8;
                break;

            case 1408:

                info.name = "Hibi";
                info.spriteCount  = 11;
                break;

            case 1500:

                info.name = "King Treeli";
                info.spriteCount  = 8;
                break;

            case 1501:

                info.name = "King Catty";
                info.spriteCount  = 3;
                break;


            case 1502:

                info.name = "Queen Flora";
                info.spriteCount  = 4;
                break;

            case 1600:

                info.name = "Beanstalk";
                info.spriteCount  = 4;
                break;

            default:

                // Any id without a case returns null even though its type was filled in above, so
                // callers must check the result.
                info = null;
                break;

        }


        return info;

    }

    public static int getRangeIndex(int petId) {

        // Only the last three digits count, so 1403 and 2403 both give 4; a base of 0 to 99 gives
        // 0 and 800 or more gives -1. A negative id leaves a negative remainder, which falls into
        // the first band.
        int base = petId % 1000;
        int rangeIndex = -1;

        if (base < 100) {

            rangeIndex = 0;

        } else if (base >= 100 && base < 200) {

            rangeIndex = 1;

        } else if (base >= 200 && base < 300) {

            rangeIndex = 2;

        } else if (base >= 300 && base < 400) {

            rangeIndex = 3;

        } else if (base >= 400 && base < 500) {

            rangeIndex = 4;

        } else if (base >= 500 && base < 600) {

            rangeIndex = 5;

        } else if (base >= 600 && base < 700) {

            rangeIndex = 6;

        } else if (base >= 700 && base < 800) {

            rangeIndex = 7;

        }

        return rangeIndex;

    }

    public static int getFirstDigit(int value){
        // Reads the first character of the decimal string, so 1403 gives 1. A negative value
        // starts with a minus sign, so parseInt throws NumberFormatException.
        return Integer.parseInt(Integer.toString(value).substring(0,1));
    }

    /**
     * Only effect types 1, 5 and 6, the state and sleep effects, count as idle.
     */
    public static boolean isIdleEffect(int effectType){
        switch (effectType){
            case 1:
            case 5:
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Effect types 14 to 16 count as not alive. Every other value, including unknown ones, counts
     * as alive.
     */
    public static boolean isAlive (int effectType){

        switch(effectType){
            case 14:
            case 15:
            case 16:
                return false;

            default:
                return true;
        }

    }

}
