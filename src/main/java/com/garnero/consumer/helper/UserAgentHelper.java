/*
 * Logs user actions to a local SQLite table and manages each row's upload state. The
 * createUserAgent variants build a UserAgentVo with a UTC timestamp and elapsed times.
 * insertUserAgentsDetails turns the action into JSON and stores the row as "open" with a random
 * UUID. Rows are then read by status or action, given a shared uuid and the "queued" status in
 * batches, and deleted by uuid or id. The accumulated elapsed time adds the LOG_ACC_ELAPSED_TIME
 * preference to the boot-relative clock.
 */
package com.garnero.consumer.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.util.Log;

import com.garnero.consumer.library.lyLocationManager;
import com.garnero.consumer.vo.UserAgentVo;
import com.google.common.base.Joiner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Readers take columns by position 0 to 6, in the order onCreate defines them, so adding or
 * reordering columns changes what they read.
 */
public class UserAgentHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "GarneRoDB";

    // User agents table name
    public static final String TABLE_USERAGENTS = "UserAgents";

    // User agents table column names
    private static final String KEY_ID = "id";
    private static final String KEY_LOGTIME = "logtime";
    private static final String KEY_ACTION = "action";
    private static final String KEY_STATUS = "status";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_ELAPSED_TIME = "elapsed_time";
    private static final String KEY_ACC_ELAPSED_TIME = "acc_elapsed_time";

    /**
     * Used to build lyLocationManager and to read the shared preferences.
     */
    private Context context;

    public UserAgentHelper(Context context) {
        // Raising the version runs onUpgrade, which deletes every logged row.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Create table user agents
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY it aliases the rowid, so inserts that leave it out get
        // the next number automatically.
        String CREATE_USERAGENTS_TABLE = "CREATE TABLE " + TABLE_USERAGENTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_LOGTIME + " DATETIME,"
                + KEY_ACTION + " TEXT," + KEY_STATUS + " TEXT,"
                + KEY_UUID + " TEXT,"
                + KEY_ELAPSED_TIME + " INTEGER,"
                + KEY_ACC_ELAPSED_TIME + " INTEGER"
                + ")";
        Log.d("CREATESQL", CREATE_USERAGENTS_TABLE);
        db.execSQL(CREATE_USERAGENTS_TABLE);
    }

    // Create user agents table
    public void createTableUserAgents() {

        // Uses the same DDL with no IF NOT EXISTS, so it throws if the table exists; it only
        // succeeds after dropTable or on an empty database.
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("CREATE TABLE " + TABLE_USERAGENTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_LOGTIME + " DATETIME,"
                + KEY_ACTION + " TEXT," + KEY_STATUS + " TEXT,"
                + KEY_UUID + " TEXT,"
                + KEY_ELAPSED_TIME + " INTEGER,"
                + KEY_ACC_ELAPSED_TIME + " INTEGER"
                + ")");
    }

    // Drops and recreates the table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERAGENTS);

        // Create tables again
        onCreate(db);
    }

    // Routine to create User Agent Vo
    public UserAgentVo createUserAgent(String action) {
        // Milliseconds since boot, counting deep sleep, read before the location lookup.
        long elapsedTime = SystemClock.elapsedRealtime();
        lyLocationManager lyLocationManager = new lyLocationManager(this.context);
        lyLocationManager.getGPSTime();

        Log.d("Elapsed", SystemClock.elapsedRealtime()+" ");

        UserAgentVo userAgent = new UserAgentVo();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The log time is formatted in UTC, as "yyyy-MM-dd HH:mm:ss", not in device time.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        userAgent.setLogTime(simpleDateFormat.format(Calendar.getInstance().getTime()));
        userAgent.setAction(action);

        userAgent.setElapsedTime(elapsedTime);
        SharedPreferences pref = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        // Adds the stored offset to the current boot clock, for example 5000 ms elapsed plus a
        // stored 120000 gives 125000; a missing key adds 0.
        userAgent.setAccElapsedTime(elapsedTime + pref.getLong("LOG_ACC_ELAPSED_TIME", 0));
        return userAgent;
    }

    // Routine to create User Agent Vo
    public UserAgentVo createUserAgent(String action, Date logTime, long elapsedTime) {
        lyLocationManager lyLocationManager = new lyLocationManager(this.context);
        lyLocationManager.getGPSTime();

        Log.d("Elapsed", SystemClock.elapsedRealtime()+" ");

        UserAgentVo userAgent = new UserAgentVo();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        userAgent.setLogTime(simpleDateFormat.format(logTime));
        userAgent.setAction(action);


        userAgent.setElapsedTime(elapsedTime);
        SharedPreferences pref = context.getSharedPreferences("user information preference", Context.MODE_PRIVATE);
        userAgent.setAccElapsedTime(elapsedTime + pref.getLong("LOG_ACC_ELAPSED_TIME", 0));
        return userAgent;
    }

    // Routine to create User Agent Vo
    public UserAgentVo createUserAgentDevicePower(String action) {
        lyLocationManager lyLocationManager = new lyLocationManager(this.context);
        lyLocationManager.getGPSTime();

        Log.d("Elapsed", SystemClock.elapsedRealtime()+" ");

        UserAgentVo userAgent = new UserAgentVo();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        userAgent.setLogTime(simpleDateFormat.format(Calendar.getInstance().getTime()));
        userAgent.setAction(action);

        return userAgent;
    }

    /**
     * Each element is split on "@": the first two parts become key and value, and any third part
     * is dropped. An element with no "@" goes under "misc", and a repeated key keeps its last
     * value. For example, ["screen@home", "tap"] gives {"screen":"home","misc":"tap"}.
     */
    public String makeJsonValue(String split[]) {
        JSONObject jsonObject = new JSONObject();
        int i = 0;
        for (i=0; i<split.length; i++) {
            try {
                String keyValue[] = split[i].split("@");
                if (keyValue.length > 1) {
                    jsonObject.put(keyValue[0], keyValue[1]);
                } else {
                    jsonObject.put("misc", keyValue[0]);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    // Adding new useragent
    public void insertUserAgentsDetails(UserAgentVo useragent) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_LOGTIME, useragent.getLogTime());
        // The action string is split on "<>" into key@value parts before conversion.
        values.put(KEY_ACTION, makeJsonValue(useragent.getAction().split("<>")));// split & json
        values.put(KEY_STATUS, "open");
        // Each row starts with its own uuid, which markUADetailsAsQueued or
        // updateBatchUserAgentsDetailsUUID can later replace with a shared batch uuid.
        values.put(KEY_UUID, UUID.randomUUID().toString());
        values.put(KEY_ELAPSED_TIME, useragent.getElapsedTime());
        values.put(KEY_ACC_ELAPSED_TIME, useragent.getAccElapsedTime());

        // Inserting Row
        db.insert(TABLE_USERAGENTS, null, values);
        // Each insert opens and closes its own connection.
        db.close(); // Closing database connection
    }

    public String getUserAgentLog() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_USERAGENTS, new String[] { KEY_ID,
                        KEY_LOGTIME, KEY_ACTION, KEY_STATUS, KEY_UUID }, KEY_STATUS + "=?",
                new String[] { "open" }, null, null, null, null);


        if (cursor != null)
            cursor.moveToFirst();
        cursor.close();

        return cursor.toString();
    }

    public List<UserAgentVo> getUserAgentLogsByAction(String actions) {
        List<UserAgentVo> useragentList = new ArrayList<UserAgentVo>();
        // Select All Query
        Joiner joiner = Joiner.on("', '");
        // The action is converted the same way insertUserAgentsDetails stores it, so a row matches
        // only when the same parts, in the same order, produce the same JSON text.
        String actionsJson = makeJsonValue(actions.split("<>"));
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_USERAGENTS + " WHERE " + KEY_ACTION + " " +
                    "IN (?) AND " +
                    KEY_STATUS + " = 'open'";
            SQLiteDatabase db = this.getWritableDatabase();
            // The single bound value makes IN (?) an exact string comparison with the action
            // column.
            cursor = db.rawQuery(selectQuery, new String[] { actionsJson });

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                // Rows are read only if all seven columns are present, matching the positional
                // reads below.
                if (cursor.getColumnCount() == 7) {
                    do {
                        UserAgentVo useragent = new UserAgentVo();
                        useragent.setId(Integer.parseInt(cursor.getString(0)));
                        useragent.setLogTime(cursor.getString(1));
                        useragent.setAction(cursor.getString(2));
                        useragent.setStatus(cursor.getString(3));
                        useragent.setUuid(cursor.getString(4));
                        useragent.setElapsedTime(cursor.getLong(5));
                        useragent.setAccElapsedTime(cursor.getLong(6));
                        // Adding useragent to list
                        useragentList.add(useragent);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.d("Cursor", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }


        // return useragent list
        return useragentList;
    }

    // Getting useragents
    public List<UserAgentVo> getUserAgentLogsByStatus(List<String> statusList) {
        List<UserAgentVo> useragentList = new ArrayList<UserAgentVo>();
        // Select All Query
        Joiner joiner = Joiner.on("', '");
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_USERAGENTS + " WHERE " + KEY_STATUS
                    + " IN ('" + joiner.join(statusList) + "')";
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                if (cursor.getColumnCount() == 7) {
                    do {
                        UserAgentVo useragent = new UserAgentVo();
                        useragent.setId(Integer.parseInt(cursor.getString(0)));
                        useragent.setLogTime(cursor.getString(1));
                        useragent.setAction(cursor.getString(2));
                        useragent.setStatus(cursor.getString(3));
                        useragent.setUuid(cursor.getString(4));
                        useragent.setElapsedTime(cursor.getLong(5));
                        useragent.setAccElapsedTime(cursor.getLong(6));
                        // Adding useragent to list
                        useragentList.add(useragent);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.d("Cursor", e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }


        // return useragent list
        return useragentList;
    }

    // Deleting useragents by uuid
    public void deleteBatchUserAgentsDetails(List<String> uuidList) {
        SQLiteDatabase db = this.getWritableDatabase();
        Joiner joiner = Joiner.on("', '");
        // Deletes every row whose uuid is in the list, which removes a whole batch when its rows
        // share a uuid.
        db.delete(TABLE_USERAGENTS, KEY_UUID + " IN " +
                        "('" + joiner.join(uuidList) + "')",
                null);
        db.close();
    }

    // Updating status
    public void updateBatchUserAgentsDetailsStatus(List<String> uuidList, String status) {
        SQLiteDatabase db = this.getWritableDatabase();
        Joiner joiner = Joiner.on("', '");
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, status);
        // updating row
        db.update(TABLE_USERAGENTS, values, KEY_UUID + " IN " +
                        "('" + joiner.join(uuidList) + "')",
                null);
        db.close();
    }

    // Updating uuid
    public void updateBatchUserAgentsDetailsUUID(List<String> idList, String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Joiner joiner = Joiner.on("', '");
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, uuid);
        // updating row
        db.update(TABLE_USERAGENTS, values, KEY_ID + " IN " +
                        "('" + joiner.join(idList) + "')",
                null);
        db.close();
    }

    public void markUADetailsAsQueued(List<String> idList, String uuid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Joiner joiner = Joiner.on("', '");
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, uuid);
        values.put(KEY_STATUS, "queued");
        // updating row
        db.update(TABLE_USERAGENTS, values, KEY_ID + " IN " +
                        "('" + joiner.join(idList) + "')",
                null);
        db.close();
    }

    // Deleting single useragent
    public void deleteUserAgentLog(UserAgentVo useragent) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as a parameter and removes at most one row, since id is the primary key.
        db.delete(TABLE_USERAGENTS, KEY_ID + " = ?",
                new String[] { String.valueOf(useragent.getId()) });
        db.close();
    }

    // Drop table
    public void dropTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Drops any named table and leaves the connection open; createTableUserAgents can rebuild
        // the log table afterwards.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

}
