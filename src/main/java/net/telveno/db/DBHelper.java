/*
 * Keeps the app's local SQLite store of GPS fixes, phone configuration, messages, taxi ride
 * requests, and saved pickup and drop-off addresses, and wraps each read or write in a method.
 * Writers usually open the database, apply one insert, update or delete built from ContentValues,
 * and close it again. Methods that return a Cursor leave it open, so the caller must close it. The
 * pickup and drop-off tables share one column layout, and the home flag in each is reset across
 * the whole table before one row is set, so one address per table is marked home. Any schema
 * version change drops every table and rebuilds it empty.
 */
package net.telveno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.telveno.model.FullAddress;
import net.telveno.model.IcabzLocation;
import net.telveno.model.PhoneConfig;

public class DBHelper extends SQLiteOpenHelper
{

    private static final String TAG = "DBHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
     * all stored data.
     */
    private static final int SCHEMA_VERSION = 10;

    /**
     * Shared by every message query and insert so the key column name is spelled in one place.
     */
    private static final String Message_TIME = "message_time";

    private static final String DATABASE_NAME = "icabzNET.db";

    private static final String TABLE_config = "config";
    private static final String TABLE_locations = "locations";
    private static final String TABLE_messages = "messages";
    private static final String TABLE_taxi_rides = "taxi_rides";
    private static final String TABLE_pickuplocation = "pickuplocation";
    private static final String TABLE_dropofflocation = "dropofflocation";

    public DBHelper(Context context){
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Runs only when the database file does not yet exist. Keys on the locations, messages and
     * taxi_rides tables are millisecond timestamps, so at most one row per millisecond can exist
     * in each.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        final String CREATE_locations_TABLE = "CREATE TABLE " + TABLE_locations + "("
                + "loc_time long PRIMARY KEY, "
                + "latitude double, "
                + "longitude double, "
                + "hozacc float, "
                + "altitude double, "
                + "vertacc float, "
                + "speed float, "
                + "course float, "
                + "status text);";
        db.execSQL(CREATE_locations_TABLE);

        final String CREATE_config_TABLE = "CREATE TABLE " + TABLE_config + "("
                + "uuid text PRIMARY KEY, "
                + "phonegroup text, "
                + "phonenumber text, "
                + "apid text, "
                + "appname text, "
                + "latitude double, "
                + "longitude double, "
                + "status text);";
        db.execSQL(CREATE_config_TABLE);

        final String CREATE_message_TABLE = "CREATE TABLE " + TABLE_messages + "("
                + "message_time long PRIMARY KEY, "
                + "type text, "
                + "title text, "
                + "description text );";
        db.execSQL(CREATE_message_TABLE);

        final String CREATE_taxi_rides_TABLE = "CREATE TABLE " + TABLE_taxi_rides + " ("
                + "request_time long PRIMARY KEY, "
                + "request_uuid text,"
                + "request_mobileno text, "
                + "latitude double, "
                + "longitude double, "
                + "pickupaddress text,"
                + "pickuparea text, "
                + "taxiuuid text, "
                + "accept_time long, "
                + "pickup_time  long, "
                + "dropoff_time  long,"
                + "dropoff_latitude text, "
                + "dropoff_longitude text, "
                + "status text);";
        db.execSQL(CREATE_taxi_rides_TABLE);

        final String CREATE_pickuplocation_TABLE = "CREATE TABLE " + TABLE_pickuplocation + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "latitude DOUBLE, "
                + "longitude DOUBLE, "
                + "pickupaddress TEXT, "
                + "pickuparea TEXT, "
                + "ishome INTEGER);";
        db.execSQL(CREATE_pickuplocation_TABLE);

        // Uses the same column names as the pickup table, including pickupaddress and pickuparea,
        // so drop-off queries below filter on those names too.
        final String CREATE_dropofflocation_TABLE = "CREATE TABLE " + TABLE_dropofflocation + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "latitude DOUBLE, "
                + "longitude DOUBLE, "
                + "pickupaddress TEXT, "
                + "pickuparea TEXT, "
                + "ishome INTEGER);";
        db.execSQL(CREATE_dropofflocation_TABLE);
    }

    /**
     * Upgrades migrate nothing: each table is dropped and onCreate rebuilds it, so config, rides,
     * messages and saved addresses are all lost whenever the version rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_locations + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_config + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_messages + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_taxi_rides + ";");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_pickuplocation);
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_dropofflocation);
        onCreate(db);
    }

    /**
     * Stamps the fix with the current time as its key. A second call within the same millisecond
     * collides with the primary key, and SQLiteDatabase.insert reports that by returning -1 rather
     * than throwing, so that fix is dropped.
     */
    public void insertlocations(Double latitude , Double longitude,Float hozacc, Double altitude,Float vertacc, Float speed,Float course,String status)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("loc_time", System.currentTimeMillis());
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("hozacc", hozacc);
        cv.put("altitude", altitude);
        cv.put("vertacc", vertacc);
        cv.put("speed", speed);
        cv.put("course", course);
        cv.put("status", status);
        db.insert(TABLE_locations, null, cv);
        db.close();
    }

    /**
     * Returns true only when a new row was written. An existing row with the same address and area
     * makes it return false and change nothing, even if ishome differs. String.valueOf turns a
     * null address into the text "null", which is what gets matched.
     */
    public boolean insertPickupLocation(Double latitude , Double longitude, String address, String area, boolean ishome){
        boolean result = false;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM " + TABLE_pickuplocation + " WHERE " +
                "pickupaddress = ? AND pickuparea = ?", new String[]{String.valueOf(address), String.valueOf(area)});
        if (cursor != null && cursor.moveToFirst()){
            cursor.close();
            result = false;
        }else {
            cursor.close();
            // The reset must come before the insert, or the new row would be cleared along with
            // every other home flag.
            if (ishome){
                resetAllPickupLocationsAsHome();
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("latitude", latitude);
            cv.put("longitude", longitude);
            cv.put("pickupaddress", address);
            cv.put("pickuparea", area);
            if (ishome) {
                cv.put("ishome", 1);
            } else {
                cv.put("ishome", 0);
            }
            db.insert(TABLE_pickuplocation, null, cv);
            db.close();
            result = true;
        }
        return result;
    }

    /**
     * Clears the home flag on every pickup row. A null where clause makes the update apply to the
     * whole table.
     */
    private void resetAllPickupLocationsAsHome(){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ishome", 0);
        db.update(TABLE_pickuplocation, cv, null, null);
        db.close();
    }

    private void resetAllDropoffLocationsAsHome(){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ishome", 0);
        db.update(TABLE_dropofflocation, cv, null, null);
        db.close();
    }

    /**
     * Clears all pickup home flags first, then sets the flag on rows matching both address and
     * area. If nothing matches, the table ends up with no home row.
     */
    public void updatePickupAddressAsHome(FullAddress address){
        resetAllPickupLocationsAsHome();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ishome", 1);
        db.update(TABLE_pickuplocation, cv, "pickupaddress = ? and pickuparea = ?",
                new String[]{String.valueOf(address.getAddress()), String.valueOf(address.getArea())});
        db.close();
    }

    public void updateDropoffAddressAsHome(FullAddress address){
        resetAllDropoffLocationsAsHome();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ishome", 1);
        db.update(TABLE_dropofflocation, cv, "pickupaddress = ? and pickuparea = ?",
                new String[]{String.valueOf(address.getAddress()), String.valueOf(address.getArea())});
        db.close();
    }

    /**
     * Looks up a saved pickup by exact equality on both coordinates, with the doubles written
     * straight into the SQL. For example, 51.5 and -0.12 give "latitude = 51.5 AND longitude =
     * -0.12", so a stored value differing in any digit is not found. Returns null when no row
     * matches, otherwise the first match's address and area.
     */
    public FullAddress getAddressFromPickupLocations(IcabzLocation location){
        FullAddress address = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT pickupaddress, pickuparea FROM " + TABLE_pickuplocation + " WHERE " +
                "latitude = " + location.getLatitude() + " AND longitude = " + location.getLongitude(), null);
        if (cursor != null && cursor.moveToFirst()){
            address = new FullAddress();
            address.setAddress(cursor.getString(cursor.getColumnIndex("pickupaddress")));
            address.setArea(cursor.getString(cursor.getColumnIndex("pickuparea")));
            cursor.close();
            db.close();
        }else {
            cursor.close();
            db.close();
        }
        return address;
    }

    /**
     * Mirrors insertPickupLocation for the drop-off table. It checks for a duplicate address and
     * area, clears other home flags only when ishome is set, and returns false without writing
     * when the pair already exists.
     */
    public boolean insertDropoffLocation(Double latitude , Double longitude, String address, String area, boolean ishome){
        boolean result = false;
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM " + TABLE_dropofflocation + " WHERE " +
                "pickupaddress = ? AND pickuparea = ?", new String[]{String.valueOf(address), String.valueOf(area)});
        if (cursor != null && cursor.moveToFirst()){
            cursor.close();
            result = false;
        }else {
            cursor.close();
            if (ishome){
                resetAllDropoffLocationsAsHome();
            }
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("latitude", latitude);
            cv.put("longitude", longitude);
            cv.put("pickupaddress", address);
            cv.put("pickuparea", area);
            if (ishome) {
                cv.put("ishome", 1);
            } else {
                cv.put("ishome", 0);
            }
            db.insert(TABLE_dropofflocation, null, cv);
            db.close();
            result = true;
        }
        return result;
    }


    /**
     * Returns the fixes with the given status in time order, oldest first. The cursor stays open
     * and the caller must close it.
     */
    public Cursor getAllLocations(String wherestatus)
    {
        return getReadableDatabase().rawQuery("SELECT loc_time, "
                + "latitude, longitude, "
                + "hozacc, altitude, vertacc,"
                + "speed, course, status FROM "
                + TABLE_locations
                + " WHERE " +  "status = ?"
                + " Order By "
                +"loc_time ASC" ,new String[]{String.valueOf(wherestatus)});
    }

    /**
     * Removes only the fixes whose status equals the argument. Other statuses are kept.
     */
    public void deleteAllLocations(String wherestatus) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_locations, "status=?", new String[]{String.valueOf(wherestatus)});
        db.close();
    }

    /**
     * Deleting first leaves the config table with only this one row after the insert, whatever
     * uuid it had before.
     */
    public void insertconfig(String uuid, String phonegroup,String phonenumber, String apid,String appname,String status,double latitude,double longitude)
    {
        deleteconfig();
        ContentValues cv = new ContentValues();
        cv.put("uuid" , uuid);
        cv.put("phonegroup", phonegroup);
        cv.put("phonenumber" , phonenumber);
        cv.put("apid", apid);
        cv.put("appname", appname);
        cv.put("latitude", latitude);
        cv.put("longitude",longitude);
        cv.put("status", status);
        getWritableDatabase().insert(TABLE_config, null, cv);
    }

    public void deleteconfig() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_config,null,null);
        db.close();
    }

    /**
     * Always returns a PhoneConfig object. If no row has this uuid, it comes back as newly
     * constructed with no fields set. Latitude and longitude are not read here; getCurrentLocation
     * reads them.
     */
    public PhoneConfig getconfig(String uuid)
    {
        PhoneConfig phoneConfig = new PhoneConfig();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT uuid, phonegroup, phonenumber, apid, appname, status FROM " + TABLE_config
                + " WHERE uuid  = ?", new String[]{String.valueOf(uuid)});
        if (cursor != null)
        {
            if (cursor.moveToFirst()) {
                phoneConfig.setNumber(cursor.getString(cursor.getColumnIndex("phonenumber")));
                phoneConfig.setName(cursor.getString(cursor.getColumnIndex("phonegroup")));
                phoneConfig.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
                phoneConfig.setAppId(cursor.getString(cursor.getColumnIndex("apid")));
                phoneConfig.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            }
        }
        cursor.close();
        db.close();
        return phoneConfig;
    }

    /**
     * Reads the stored coordinates for the uuid. If no row matches, moveToFirst leaves the cursor
     * unpositioned, so getDouble throws. The catch prints the trace, and the caller receives the
     * IcabzLocation as newly constructed.
     */
    public IcabzLocation getCurrentLocation(String uuid){
        IcabzLocation currentLocation = new IcabzLocation();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery("SELECT uuid, latitude, longitude FROM " + TABLE_config
                    + " WHERE uuid  = ?", new String[]{String.valueOf(uuid)});
            if (cursor != null) {
                cursor.moveToFirst();
                currentLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                currentLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Each close is guarded so an error in cleanup cannot replace the returned location.
            try {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null && db.isOpen())
                    db.close();
            } catch (Exception e) {
            }
        }
        return currentLocation;
    }

    /**
     * Changes only the three descriptive columns of the row with this uuid. It does nothing if no
     * such row exists.
     */
    public void updateconfig(String uuid, String phonegroup,String phonenumber, String appname)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("phonegroup", phonegroup);
        cv.put("phonenumber" , phonenumber);
        cv.put("appname", appname);
        db.update(TABLE_config, cv, "uuid=?" , new String[]{String.valueOf(uuid)} );
        db.close();
    }

    public void updateconfigapid(String uuid, String apid)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("apid", apid);
        db.update(TABLE_config, cv, "uuid=?" , new String[]{String.valueOf(uuid)} );
        db.close();
    }
    /**
     * Upserts coordinates, but the existence check counts every config row regardless of uuid.
     * With one row under uuid "a", a call for "b" takes the update branch and matches zero rows.
     * With an empty table it inserts a row holding only uuid, latitude and longitude.
     */
    public void updateconfiglatlng(String uuid,Double latitude, Double longitude)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("uuid" , uuid);
        cv.put("latitude" , latitude);
        cv.put("longitude" , longitude);
        Cursor cursor=getReadableDatabase().query(TABLE_config,null,null,null,null,null,null);
        int rows = cursor.getCount();
        cursor.close();
        if(rows > 0)
        {
            db.update(TABLE_config, cv, "uuid=?" , new String[]{String.valueOf(uuid)} );
        }
        else
        {
            db.insert(TABLE_config, null, cv);
        }
        db.close();
    }
    /**
     * Keyed by the current millisecond, so two messages inserted in the same millisecond cannot
     * both be stored.
     */
    public void insertmessages(String type, String title,String description)
    {
        ContentValues cv = new ContentValues();
        cv.put(Message_TIME, System.currentTimeMillis());
        cv.put("type" , type);
        cv.put("title" , title);
        cv.put("description", description);
        getWritableDatabase().insert(TABLE_messages, null, cv);
    }

    /**
     * Aliases the timestamp key as _id so the cursor can back an Android CursorAdapter, which
     * requires that column. The caller owns and closes the cursor.
     */
    public Cursor getAllmessages()
    {
        return getReadableDatabase().rawQuery("SELECT " + Message_TIME + " as _id, "
                + "type, title, description "
                + " FROM "
                + TABLE_messages
                + " Order By "
                +Message_TIME + " ASC" ,null);
    }
    /**
     * Unlike getAllmessages, this sorts by title rather than by time.
     */
    public Cursor getAllMessagesForType(String messagetype)
    {
        return getReadableDatabase().rawQuery("SELECT " + Message_TIME + " as _id, "
                + "type, title, description "
                + " FROM "
                + TABLE_messages
                + " WHERE type = ?"
                + " Order By "
                +"title ASC" ,new String[]{String.valueOf(messagetype)});
    }

    /**
     * The key is concatenated into the where clause. A null Long yields "message_time=null", which
     * matches no row in SQL.
     */
    public void deletemessage(Long message_time) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_messages, Message_TIME + "=" + message_time , null);
        db.close();
    }

    public Cursor getMessageDetails(Long message_time) {
        return getReadableDatabase().rawQuery("SELECT " + Message_TIME + " as _id, "
                + "type, title, description "
                + " FROM "
                + TABLE_messages
                + " where " + Message_TIME  + " = " + message_time ,null);
    }

    /**
     * Leaves accept_time, pickup_time, dropoff_time and the drop-off coordinates unset. The later
     * status methods fill them in.
     */
    public void inserttaxi_rides(Long request_time, String request_uuid,String request_mobileno,Double latitude, Double longitude, String pickupaddress,String pickuparea,String taxiuuid,String status)
    {
        ContentValues cv = new ContentValues();
        cv.put("request_time", request_time);
        cv.put("request_uuid", request_uuid);
        cv.put("request_mobileno", request_mobileno);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("pickupaddress", pickupaddress);
        cv.put("pickuparea", pickuparea);
        cv.put("taxiuuid", taxiuuid);
        cv.put("status", status);
        getWritableDatabase().insert(TABLE_taxi_rides, null, cv);
    }
    /**
     * A ride counts as open unless its status is exactly 'complete'. Rows whose status is NULL are
     * also left out, because comparing NULL with <> is never true in SQL.
     */
    public Cursor getopentaxi_rides()
    {
        return getReadableDatabase().rawQuery("SELECT request_time as _id, "
                + "request_uuid, request_mobileno, latitude, longitude, pickupaddress, pickuparea "
                + " FROM " + TABLE_taxi_rides
                + " WHERE status <> 'complete'" ,null);
    }
    /**
     * Selects rides that update_taxi_ride moved to 'taxionroute'.
     */
    public Cursor gettaxionroute_rides()
    {
        return getReadableDatabase().rawQuery("SELECT request_time as _id, "
                + "request_uuid, request_mobileno, latitude, longitude, pickupaddress, pickuparea "
                + " FROM " + TABLE_taxi_rides
                + " WHERE status = 'taxionroute'" ,null);
    }
    /**
     * Matches the 'onhire' status written by pickup_taxi_ride. The 'passengeronboard' status from
     * update_taxi_ride is a different string and is not selected here.
     */
    public Cursor gettaxionhire_rides()
    {
        return getReadableDatabase().rawQuery("SELECT request_time as _id, "
                + "request_uuid, request_mobileno, latitude, longitude, pickupaddress, pickuparea "
                + " FROM " + TABLE_taxi_rides
                + " WHERE status = 'onhire'" ,null);
    }

    /**
     * Adds a timestamp column that depends on the status. "taxionroute" sets accept_time,
     * "passengeronboard" sets pickup_time, "complete" sets dropoff_time, and any other value
     * changes only status. A null status throws on equals before anything is written.
     */
    public void update_taxi_ride(Long request_time, String status)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        if(status.equals("taxionroute"))
        {
            cv.put("accept_time", System.currentTimeMillis());
        }
        if(status.equals("passengeronboard"))
        {
            cv.put("pickup_time", System.currentTimeMillis());
        }
        if(status.equals("complete"))
        {
            cv.put("dropoff_time", System.currentTimeMillis());
        }
        cv.put("status", status);
        db.update(TABLE_taxi_rides, cv, "request_time=" + request_time , null );
        db.close();
    }
    /**
     * Sets the pickup time and the 'onhire' status in one update, so the ride leaves
     * gettaxionroute_rides and appears in gettaxionhire_rides.
     */
    public void pickup_taxi_ride(Long request_time)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("pickup_time", System.currentTimeMillis());
        cv.put("status", "onhire");
        db.update(TABLE_taxi_rides, cv, "request_time=" + request_time , null );
        db.close();
    }
    /**
     * Stores the drop-off coordinates as text, matching their column types. Marking the ride
     * 'complete' removes it from getopentaxi_rides.
     */
    public void dropoff_taxi_ride(Long request_time,String dropoff_latitude,String dropoff_longitude)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("dropoff_time", System.currentTimeMillis());
        cv.put("dropoff_latitude", dropoff_latitude);
        cv.put("dropoff_longitude", dropoff_longitude);
        cv.put("status", "complete");
        db.update(TABLE_taxi_rides, cv, "request_time=" + request_time , null );
        db.close();
    }

    /**
     * Removes every ride, whatever its status.
     */
    public void delete_taxi_ride() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_taxi_rides,null,null);
        db.close();
    }

    /**
     * Builds a list of every saved pickup address in the database's own order. Only an ishome
     * value of exactly 1 counts as home. An empty table gives an empty list, never null.
     */
    public ArrayList<FullAddress> getAllPickupAddresses(){
        ArrayList<FullAddress> allPickupAddresses = new ArrayList<FullAddress>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT pickupaddress, pickuparea, latitude, longitude, ishome FROM " + TABLE_pickuplocation
                , null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FullAddress address = new FullAddress();
                address.setAddress(cursor.getString(cursor.getColumnIndex("pickupaddress")));
                address.setArea(cursor.getString(cursor.getColumnIndex("pickuparea")));
                address.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                address.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                if (cursor.getInt(cursor.getColumnIndex("ishome")) == 1){
                    address.setHome(true);
                }else {
                    address.setHome(false);
                }
                allPickupAddresses.add(address);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allPickupAddresses;
    }
    /**
     * Same mapping as getAllPickupAddresses, applied to the drop-off table.
     */
    public ArrayList<FullAddress> getAllDropoffAddresses(){
        ArrayList<FullAddress> allDropoffAddresses = new ArrayList<FullAddress>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT pickupaddress, pickuparea, latitude, longitude, ishome FROM " + TABLE_dropofflocation
                , null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                FullAddress address = new FullAddress();
                address.setAddress(cursor.getString(cursor.getColumnIndex("pickupaddress")));
                address.setArea(cursor.getString(cursor.getColumnIndex("pickuparea")));
                address.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                address.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                if (cursor.getInt(cursor.getColumnIndex("ishome")) == 1){
                    address.setHome(true);
                }else {
                    address.setHome(false);
                }
                allDropoffAddresses.add(address);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return allDropoffAddresses;
    }

    /**
     * Includes _id so the open cursor can feed a CursorAdapter. The caller must close it.
     */
    public Cursor getAllDropoffAddressesCursor(){
        Cursor cursor = getReadableDatabase().rawQuery("SELECT _id, pickupaddress, pickuparea, latitude, longitude, ishome FROM " + TABLE_dropofflocation
                , null);
        return cursor;
    }

    /**
     * The pickup table wins: if the address and area exist there, its flag decides, and the
     * drop-off table is not checked even when its row is flagged home. Returns false when the pair
     * is in neither table.
     */
    public boolean isHomeAddress(String address, String area){
        Cursor cursor;
        boolean result = false;
        cursor = getReadableDatabase().rawQuery("SELECT ishome FROM " + TABLE_pickuplocation + " WHERE " +
                "pickupaddress = ? AND pickuparea = ?", new String[]{String.valueOf(address), String.valueOf(area)});
        if (cursor != null && cursor.moveToFirst()){
            if (cursor.getInt(cursor.getColumnIndex("ishome")) == 1){
                result = true;
            }else {
                result = false;
            }
            cursor.close();
        }else {
            cursor = getReadableDatabase().rawQuery("SELECT ishome FROM " + TABLE_dropofflocation + " WHERE " +
                    "pickupaddress = ? AND pickuparea = ?", new String[]{String.valueOf(address), String.valueOf(area)});
            if (cursor != null && cursor.moveToFirst()){
                if (cursor.getInt(cursor.getColumnIndex("ishome")) == 1){
                    result = true;
                }else {
                    result = false;
                }
                cursor.close();
            }else {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Moves every row with this address and area in both tables to the new coordinates, whether or
     * not the row is flagged home.
     */
    public void updateHomeAddressCoordinates(FullAddress address, double latitude, double longitude){
        String[] whereArgs = new String[]{String.valueOf(address.getAddress()), String.valueOf(address.getArea())};
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        db.update(TABLE_pickuplocation, cv, "pickupaddress = ? and pickuparea = ?", whereArgs);
        db.update(TABLE_dropofflocation, cv, "pickupaddress = ? and pickuparea = ?", whereArgs);
        db.close();
    }
}
