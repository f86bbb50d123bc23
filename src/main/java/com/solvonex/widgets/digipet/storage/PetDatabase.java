/*
 * Stores pets in one SQLite table and converts between rows and Pet objects. A single shared
 * instance, built from the application context, serves every query. fromCursor reads columns by
 * position, so it depends on the column order created in onCreate, while toContentValues writes
 * the same columns by name and stores dates as text. Queries select rows by the Active flag, by
 * widget id or by row id. Updates either change only the Active flag or rewrite a whole row. Any
 * version change drops the table with its data and creates it again.
 */
package com.solvonex.widgets.digipet.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solvonex.widgets.digipet.Pet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PetDatabase extends SQLiteOpenHelper {

    /**
     * "SELECT *" returns every column in table order, which the positional reads in fromCursor
     * rely on.
     */
    private static final String SELECT_ALL = "SELECT  * FROM ";
    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";

    private static final String PETS_TABLE = "Pets";
    private static final String COLUMN_ROW_ID = "_id";
    private static final String COLUMN_NAME = "Name";
    private static final String COLUMN_PET_ID = "PetId";
    private static final String COLUMN_BG_ID = "BgId";
    private static final String COLUMN_WIDGET_ID = "WidgetId";
    private static final String COLUMN_WATER = "Water";
    private static final String COLUMN_LIGHT = "Light";
    private static final String COLUMN_HEALTH = "Health";
    private static final String COLUMN_STATUS = "Status";
    private static final String COLUMN_MOOD = "Mood";
    private static final String COLUMN_AGE = "Age";
    private static final String COLUMN_EVO_POINTS = "EvoPts";
    private static final String COLUMN_FEED_A = "FeedA";
    private static final String COLUMN_FEED_B = "FeedB";
    private static final String COLUMN_FEED_C = "FeedC";
    private static final String COLUMN_DISTRIBUTES = "Distrubs";
    private static final String COLUMN_CALLS = "Calls";
    private static final String COLUMN_WINS = "Wins";
    private static final String COLUMN_BATTLE = "Battles";
    private static final String COLUMN_POOPS = "Poops";
    private static final String COLUMN_LAMP = "lamp";
    private static final String COLUMN_LAST_CALL_TIME = "LastCallTime";
    /**
     * The next poo time is kept in the column named Data1.
     */
    private static final String COLUMN_NEXT_POO_TIME = "Data1";
    private static final String COLUMN_HAPPY = "Happy";
    private static final String COLUMN_UV_LAMP = "uvLamp";
    private static final String COLUMN_SHELTER = "shelter";
    private static final String COLUMN_EVO_TREE = "evo_tree";

    private static final String CREATE_TIMES = "CreateTimes";
    private static final String COLUMN_ACTIVE = "Active";
    /**
     * Raising this number makes onUpgrade drop and rebuild the table, deleting every stored pet.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "digiPets";

    private static PetDatabase instance = null;
    /**
     * Shared generator for the random next poo time given to rows whose stored time cannot be
     * parsed.
     */
    private static Random random = new Random();
    private Context context;

    private PetDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The first caller creates the instance from its application context. Later calls return that
     * same instance and ignore the context they pass.
     */
    public static PetDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PetDatabase(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Builds a Pet from the cursor's current row, so the cursor must already be positioned on a
     * row. The indices follow the order in onCreate: 0 _id, 1 Name, 2 PetId, 3 BgId, 4 WidgetId, 5
     * to 18 Water through Battles, 19 CreateTimes, 20 Active, 21 Poops, 22 lamp, 23 LastCallTime,
     * 24 Data1, and 27 to 30 Happy through evo_tree. Positions 25 and 26 are not read. A null
     * cursor logs an error and returns null.
     */
    private static Pet fromCursor(Cursor cursor) {
        if (cursor == null) {
            Log.e("DatabaseHelper", "getPetFromCursor cursor=null");
            return null;
        }
        String name = cursor.getString(1);
        int petId = cursor.getInt(2);
        int widgetId = cursor.getInt(4);


        Pet pet = new Pet(widgetId, petId, name);
        pet.setRowId(cursor.getInt(0));
        pet.setBgId(cursor.getInt(3));
        pet.setWater(cursor.getInt(5));
        pet.setLight(cursor.getInt(6));
        pet.setHealth(cursor.getInt(7));
        pet.setStatus(cursor.getInt(8));
        pet.setMood(cursor.getInt(9));

        pet.setAge(cursor.getInt(10));
        pet.setEvoPoints(cursor.getInt(11));
        pet.setFeedA(cursor.getInt(12));
        pet.setFeedB(cursor.getInt(13));
        pet.setFeedC(cursor.getInt(14));
        pet.setDistributes(cursor.getInt(15));
        pet.setCalls(cursor.getInt(16));
        pet.setWins(cursor.getInt(17));
        pet.setBattles(cursor.getInt(18));
        // Must match the pattern in toContentValues; otherwise every stored time fails to parse
        // and takes the fallbacks below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date createTime = format.parse(cursor.getString(19));
            pet.setCreateTime(createTime);
        } catch (Exception e) {
            // When parsing throws, for example on text in another format, the creation time
            // becomes the current time.
            pet.setCreateTime(new Date());
        }

        // Flags were stored as 1 or 0, so only 1 counts as true.
        pet.setActive(cursor.getInt(20) == 1);
        pet.setPoops(cursor.getInt(21));
        pet.setLampOn(cursor.getInt(22) == 1);

        try {
            Date callTime = format.parse(cursor.getString(23));
            pet.setLastCallTime(callTime);
        } catch (Exception e) {
            pet.setLastCallTime(new Date());
        }

        try {
            pet.setNextPooTime(format.parse(cursor.getString(24)));
        } catch (Exception e) {
            // The fallback schedules the next poo 120 to 179 minutes from now. nextInt(60) gives 0
            // to 59, so a draw of 15 gives 135 minutes.
            int delta = random.nextInt(60) + 120;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, delta);
            pet.setNextPooTime(calendar.getTime());
        }

        pet.setHappy(cursor.getInt(27));
        pet.setHasUvLamp(cursor.getInt(28) == 1);
        pet.setHasShelter(cursor.getInt(29) == 1);
        pet.setEvoTree(cursor.getString(30));

        return pet;
    }

    /**
     * Writes every column except _id, so an insert lets SQLite assign the row id and an update
     * keeps the existing one. Light is filled from computeLight() and Mood from getCondition().
     */
    private static ContentValues toContentValues(Pet pet) {
        ContentValues values = new ContentValues();
        values.put("Name", pet.getName());
        values.put("PetId", pet.getPetId());
        values.put("BgId", pet.getBgId());
        values.put("WidgetId", pet.getWidgetId());
        values.put("Water", pet.getWater());
        values.put("Light", pet.computeLight());
        values.put("Health", pet.getHealth());
        values.put("Status", pet.getStatus());
        values.put("Mood", pet.getCondition());
        values.put("Age", pet.getAge());
        values.put("EvoPts", pet.getEvoPoints());
        values.put("FeedA", pet.getFeedA());
        values.put("FeedB", pet.getFeedB());
        values.put("FeedC", pet.getFeedC());
        values.put("Distrubs", pet.getDistributes());
        values.put("Calls", pet.getCalls());
        values.put("Wins", pet.getWins());
        values.put("Battles", pet.getBattles());
        values.put("Poops", pet.getPoops());
        values.put("lamp", pet.getLampOn());
        // Same text pattern that fromCursor parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // If one of these formats throws, it and the time columns after it are left out. An insert
        // then stores them as NULL, and an update keeps their old values.
        try {
            values.put("CreateTimes", format.format(pet.getCreateTime()));
            values.put("LastCallTime", format.format(pet.getLastCallTime()));

            values.put("Data1", format.format(pet.getNextPooTime()));
        } catch (Exception e) {
            Log.e("DatabaseHelper", " get Create time error");
        }
        values.put("Active", pet.getActive());
        values.put("Happy", pet.getHappy());
        values.put("uvLamp", pet.getHasUvLamp());
        values.put("shelter", pet.getHasShelter());
        values.put("evo_tree", pet.getEvoTree());
        return values;
    }

    /**
     * Returns every row with Active = 1 as Pet objects, or an empty list when there are none.
     */
    public List getActivePets() {
        List pets = new ArrayList();
        SQLiteDatabase db = getInstance(this.context).getWritableDatabase();
        String selectActiveQuery = SELECT_ALL + PETS_TABLE + " WHERE Active=?";
        // The cursor is closed in finally even if building a Pet throws.
        Cursor cursor = db.rawQuery(selectActiveQuery, new String[]{String.valueOf(1)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    Pet pet = PetDatabase.fromCursor(cursor);
                    if (pet != null) {
                        pets.add(pet);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return pets;
    }

    /**
     * Clears the Active flag on every row with this widget id and leaves the rows in place. If no
     * row matches, nothing changes.
     */
    public void deactivateWidget(int widgetId) {
        SQLiteDatabase writableDatabase = getInstance(this.context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Active", 0);
        writableDatabase.update("Pets", contentValues, "WidgetId = ?", new String[]{String.valueOf(widgetId)});
    }

    /**
     * Inserts a new row. The row id SQLite assigns is discarded here, so the pet object's row id
     * is not set from it.
     */
    public void insertPet(Pet pet) {
        getInstance(this.context).getWritableDatabase()
                .insert(PETS_TABLE, null, PetDatabase.toContentValues(pet));
    }

    /**
     * Returns the first row with this widget id, or null when there is none. If several rows share
     * the id, SQLite decides which one comes first.
     */
    public Pet getPetByWidgetId(int widgetId) {
        Pet pet = null;
        SQLiteDatabase db = getInstance(this.context).getReadableDatabase();
        // Passing null for the columns selects all of them, so the positional reads in fromCursor
        // still line up.
        Cursor cursor = db.query(PETS_TABLE, null, "WidgetId=?", new String[]{String.valueOf(widgetId)}, null, null,
                                 null, null);
        try {
            if (cursor.moveToFirst()) {
                pet = PetDatabase.fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
        return pet;
    }

    /**
     * Collects the WidgetId of each active row as Integer values, keeping duplicates when rows
     * share an id.
     */
    public List getActiveWidgetIds() {
        List widgetIds = new ArrayList();
        SQLiteDatabase db = getInstance(this.context).getWritableDatabase();
        String selectActiveQuery = "SELECT WidgetId FROM " + PETS_TABLE + " WHERE Active=?";
        Cursor cursor = db.rawQuery(selectActiveQuery, new String[]{String.valueOf(1)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    widgetIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return widgetIds;
    }

    /**
     * Removes the row by the pet's row id, so the pet must carry the id read from the database.
     */
    public void deletePet(Pet pet) {
        SQLiteDatabase db = getInstance(this.context).getWritableDatabase();
        db.delete(PETS_TABLE, COLUMN_ROW_ID + " = ?", new String[]{String.valueOf(pet.getRowId())});
    }

    /**
     * Returns every row, whatever its Active flag.
     */
    public List getAllPets() {
        List pets = new ArrayList();
        String selectQuery = SELECT_ALL + PETS_TABLE;
        SQLiteDatabase db = getInstance(this.context).getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Pet pet = PetDatabase.fromCursor(cursor);
                    if (pet != null) {
                        pets.add(pet);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return pets;
    }

    /**
     * Marks the pet's row inactive by row id and leaves its other columns as stored.
     */
    public void deactivatePet(Pet pet) {
        SQLiteDatabase db = getInstance(this.context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACTIVE, 0);
        db.update(PETS_TABLE, values, COLUMN_ROW_ID + " = ?", new String[]{String.valueOf(pet.getRowId())});
    }

    /**
     * Same as getActivePets, but for rows with Active = 0. A row whose Active is NULL matches
     * neither query.
     */
    public List getInactivePets() {
        List pets = new ArrayList();
        SQLiteDatabase db = getInstance(this.context).getWritableDatabase();
        String selectInactiveQuery = SELECT_ALL + PETS_TABLE + " WHERE Active=?";
        Cursor cursor = db.rawQuery(selectInactiveQuery, new String[]{String.valueOf(0)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    Pet pet = PetDatabase.fromCursor(cursor);
                    if (pet != null) {
                        pets.add(pet);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return pets;
    }

    /**
     * Sets Active = 1 on this pet's row only; other rows for the same widget keep their flag.
     */
    public void activatePet(Pet pet) {
        SQLiteDatabase db = getInstance(this.context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACTIVE, 1);
        db.update(PETS_TABLE, values, COLUMN_ROW_ID + " = ?", new String[]{String.valueOf(pet.getRowId())});
    }

    /**
     * Rewrites every column of the pet's row from the object, overwriting anything changed in the
     * database since the pet was read.
     */
    public void updatePet(Pet pet) {
        getInstance(this.context).getWritableDatabase().update(PETS_TABLE, PetDatabase.toContentValues(pet), "_id = ?",
                                                               new String[]{String.valueOf(pet.getRowId())});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order is what fromCursor's indices rely on. Data2 and Data3 hold positions
        // 25 and 26, so adding, removing or reordering columns means changing those indices too.
        String CREATE_PETS_TABLE = CREATE_TABLE + PETS_TABLE + "(" + COLUMN_ROW_ID + " INTEGER PRIMARY KEY," + COLUMN_NAME + " TEXT," + COLUMN_PET_ID + " INTEGER," + COLUMN_BG_ID + " INTEGER," + COLUMN_WIDGET_ID + " INTEGER," + COLUMN_WATER + " INTEGER," + COLUMN_LIGHT + " INTEGER," + COLUMN_HEALTH + " INTEGER," + COLUMN_STATUS + " INTEGER," + COLUMN_MOOD + " INTEGER," + COLUMN_AGE + " INTEGER," + COLUMN_EVO_POINTS + " INTEGER," + COLUMN_FEED_A + " INTEGER," + COLUMN_FEED_B + " INTEGER," + COLUMN_FEED_C + " INTEGER," + COLUMN_DISTRIBUTES + " INTEGER," + COLUMN_CALLS + " INTEGER," + COLUMN_WINS + " INTEGER," + COLUMN_BATTLE + " INTEGER," + CREATE_TIMES + " TEXT," + COLUMN_ACTIVE + " INTEGER," + COLUMN_POOPS + " INTEGER, " + COLUMN_LAMP + " INTEGER, " + COLUMN_LAST_CALL_TIME + " TEXT," + COLUMN_NEXT_POO_TIME + " TEXT," + "Data2" + " INTEGER," + "Data3" + " INTEGER," + COLUMN_HAPPY + " INTEGER," + COLUMN_UV_LAMP + " INTEGER," + COLUMN_SHELTER + " INTEGER," + COLUMN_EVO_TREE + " TEXT)";
        db.execSQL(CREATE_PETS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all rows instead of migrating them.
        db.execSQL(DROP_TABLE_IF_EXISTS + PETS_TABLE);
        onCreate(db);
    }

}
