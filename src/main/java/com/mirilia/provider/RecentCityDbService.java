/*
 * Stores and reads cities in one SQLite table, recentcity, where a type column keeps three lists
 * apart: 0 for searched cities stamped with a date, 1 for cities saved under their country, and 2
 * for recently used cities. A single shared instance comes from getInstance, which also waits
 * until no other thread holds the database lock. Reads run rawQuery on the helper's readableDb and
 * map columns by position (1 name, 3 city id, 5 country id) into City objects; the query methods
 * that build City objects catch and log exceptions instead of throwing. Each save method deletes
 * any row with the same type and city id before inserting, so saving a city again replaces its
 * earlier row of that type.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.jsonentity.GetHotelCountryListResult;
import com.mirilia.model.ota.City;
import com.mirilia.model.ota.Country;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;

public class RecentCityDbService {
	private static final String TAG = "RecentCityDBService";
	/**
	 * Shared helper from CityDatabaseHelper.getInstance; every query below goes through its
	 * readableDb field, and the save methods also write through execSql.
	 */
	private CityDatabaseHelper dbHelper;
	private static RecentCityDbService instance = null;
	/**
	 * Builds the instance on the first call only; later calls return it and ignore the Context
	 * they pass.
	 */
	public synchronized static RecentCityDbService getInstance(Context context){
		if(instance == null){
			instance = new RecentCityDbService(context);
		}
		return instance;
	}
	
	/**
	 * Blocks, polling every 100 ms, until the database is not locked by another thread.
	 * It runs inside the synchronized getInstance, so every other getInstance caller
	 * waits too.
	 */
	private RecentCityDbService(Context context){
		dbHelper = CityDatabaseHelper.getInstance(context);
		LogHelper.logDebug("free", "RecentCityDBService isDbLockedByCurrentThread()" + dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
		LogHelper.logDebug("free", "RecentCityDBService isDbLockedByOtherThreads()" + dbHelper.getWritableDatabase().isDbLockedByOtherThreads());
		// Wait until the database is no longer locked
		while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
			LogHelper.logWarn("free", "db is locked by other threads!");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns up to six type-2 cities, highest id first, with only id and name set. The list
	 * exists before the query runs, so no rows give an empty list, and a failure partway returns
	 * whatever was read so far.
	 */
	public  ArrayList<City> getRecentCityList(){
    	ArrayList<City> list = null;
        String sql = "select * from recentcity where type=2 order by id desc limit 0, 6";
        Cursor c = null;
    	try {
			list = new ArrayList<City>();
			c =  dbHelper.readableDb.rawQuery(sql, null);
			while (c.moveToNext()) {
				City city = new City();
				city.setCityid(c.getInt(3));
				city.setCity_name(c.getString(1));
				list.add(city);
			}
		} catch (Exception e) {
			LogHelper.logCrash(e.getMessage()+"");
		}
		finally{
			if(c != null){
				c.close();
			}
		}
        return list;
    }
	
    /**
     * Returns up to three type-0 cities, newest date first, with id, name and country id. Unlike
     * getRecentCityList it gives null when nothing matches, and also when the query throws,
     * because the list is only created after the count check.
     */
    public ArrayList<City> getRecentSearchedCities() {
        ArrayList<City> list = null;
        String sql = "select * from recentcity where type=0 order by date desc limit 0, 3";
        Cursor c = null;
    	try {
			c =  dbHelper.readableDb.rawQuery(sql, null);
			// No searched cities yet
			if (c.getCount() == 0) {
				return null;
			}
			list = new ArrayList<City>();
			while (c.moveToNext()) {
				City city = new City();
				city.setCityid(c.getInt(3));
				city.setCity_name(c.getString(1));
				city.setCountryid(c.getInt(5));
				list.add(city);
			}
		} catch (Exception e) {
			LogHelper.logCrash(e.getMessage()+"");
		}
		finally{
			if(c != null){
				c.close();
			}
		}
        return list;
    }
    
    /**
     * Reads the one newest type-0 row; with no rows, or an exception before a row is read, the
     * result stays null.
     */
    public City getLatestSearchedCity() {
    	String sql = "select * from recentcity where type=0 order by date desc limit 0, 1";
    	City city = null;
    	Cursor c = null;
    	try {
    		c =  dbHelper.readableDb.rawQuery(sql, null);
			while (c.moveToNext()) {
				city = new City();
				city.setCityid(c.getInt(3));
				city.setCity_name(c.getString(1));
				city.setCountryid(c.getInt(5));
			}
		} catch (Exception e) {
			LogHelper.logCrash("" + e.getMessage());
		}
		finally {
			if(c != null){
				c.close();
			}
		}
        return city;
    }

    // Groups the saved country cities (type 1) by country and adds the recent cities (type 2)
    public GetHotelCountryListResult getRecentCountryList() {
        // First phase lists each distinct country among type-1 rows, then runs one more query per
        // country for its cities; with 3 countries that is 1 + 3 queries, plus one later for the
        // type-2 list.
        String sql_country = "SELECT country_id,country_name ,countrycd FROM recentcity where type = 1 group by country_id";
        Cursor c = null;
        GetHotelCountryListResult result = null;
        ArrayList<City> recentcitylist = null;
        try {
        	c = dbHelper.readableDb.rawQuery(sql_country, null);
        	// With no type-1 rows the method returns null at once, and the type-2 list below is
        	// never read.
        	if(c== null||c.getCount() ==0){
        		return null;
        	}
        	result = new GetHotelCountryListResult();
        	ArrayList<Country> countrylist = new ArrayList<Country>();
        	recentcitylist = new ArrayList<City>();
        	while (c.moveToNext()) {
        		Cursor cityCursor = null;
        		int country_id = c.getInt(0);
        		String country_name = c.getString(1);
        		try {
        			// A failure for one country is logged and that country is left out, while the
        			// loop goes on with the others.
        			cityCursor = dbHelper.readableDb.rawQuery("SELECT * FROM recentcity where type = 1 and country_id=?",new String[]{String.valueOf(country_id)});

        			Country country = new Country();
        			country.setCountryid(country_id);
        			country.setCountry_name(country_name);
        			country.setCountrycd(c.getString(2));
        			ArrayList<City> cityList = new ArrayList<City>();
        			while (cityCursor.moveToNext()) {
        				City t = new City();
        				t.setCityid(cityCursor.getInt(3));
        				t.setCity_name(cityCursor.getString(1));
        				t.setCountryid(country_id);
        				cityList.add(t);
        			}
        			country.setCityList(cityList);
        			countrylist.add(country);
        		} catch (Exception e) {
        			LogHelper.logCrash(e.getMessage());
        		}
        		finally {
        			if (cityCursor != null) {
        				cityCursor.close();
        			}
        		}
        	}
        	result.setCountryList(countrylist);
		} catch (Exception e) {
			LogHelper.logCrash(e.getMessage());
		}
		finally {
			if(c != null){
				c.close();
			}
		}
        
        // Second phase adds every type-2 row (no limit, id and name only) to the list made in the
        // first phase; if that phase failed before creating result, this block ends in a logged
        // exception and the method returns null.
        Cursor cursor = null;
        
        try {
			cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM recentcity  where type = 2", null);
			while (cursor.moveToNext()) {
				City city = new City();
				city.setCityid(cursor.getInt(3));
				city.setCity_name(cursor.getString(1));
				recentcitylist.add(city);
			}
			result.setRecentCityList(recentcitylist);
		} catch (Exception e) {
            LogHelper.logCrash(e.getMessage());
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
        return result;
    }

    /**
     * Looks up a type-1 city by exact name; if several rows match, the loop keeps the last one
     * read, and null means no match or a failed query.
     */
    public City getCityByName(String cityName) {
    	String sql = "SELECT *  FROM recentcity WHERE name  = ? AND type = 1";
    	Cursor cursor = null;
        City city = null;
    	try {
    		cursor = dbHelper.readableDb.rawQuery(sql, new String[]{cityName});
            while (cursor.moveToNext()) {
                city = new City();
                city.setCityid(cursor.getInt(3));
                city.setCity_name(cursor.getString(1));
                city.setCountryid(cursor.getInt(5));
            }
			return city;
		} catch (Exception e) {
			LogHelper.logCrash(e.getMessage()+"");
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
        return city;
    }
    
    /**
     * Same lookup as getCityByName but keyed on city_id, with the int written straight into the
     * SQL text.
     */
    public City getCityById(int cityId) {
    	String sql = "SELECT *  FROM recentcity WHERE  type = 1 AND city_id  = "+cityId;
    	Cursor cursor = null;
        City city = null;
    	try {
    		cursor = dbHelper.readableDb.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                city = new City();
                city.setCityid(cursor.getInt(3));
                city.setCity_name(cursor.getString(1));
                city.setCountryid(cursor.getInt(5));
            }
			return city;
		} catch (Exception e) {
			LogHelper.logCrash(e.getMessage()+"");
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
        return city;
    }
    
    public boolean hasCityName(String cityName){
    	return dbHelper.queryExists("SELECT id  FROM recentcity WHERE name  = ? AND type = 1", new String[]{cityName});
    }

    /**
     * Saves a type-1 city with its country id, name and code. Deleting an existing type-1 row for
     * the same city id first means two saves leave one row; nothing here catches exceptions, so
     * errors from the query or delete reach the caller.
     */
    public void saveCountryCity(City city){
    	String str = "select * from recentcity where type=1 and city_id = '"+city.getCityid() + "'";
    	Cursor cursor = dbHelper.readableDb.rawQuery(str, null);
    	if (cursor.getCount() <= 0) {
    	}else{
    		dbHelper.readableDb.delete("recentcity", "type=1 and city_id = ?", new String[]{String.valueOf(city.getCityid())});
    	}
    	cursor.close();
    	dbHelper.execSql("insert into recentcity(name,city_id,type,country_id,country_name,countrycd) values(?,?,?,?,?,?)", new Object[]{city.getCity_name(),city.getCityid(),1,city.getCountryid(),city.getCountryname(),city.getCountrycd()});
    }
    
    /**
     * Same replace-then-insert for the type-0 list; date is stored in whole seconds (milliseconds
     * divided by 1000), the value getRecentSearchedCities and getLatestSearchedCity sort on.
     */
    public void saveSearchedCity(City city){
    	String str = "select * from recentcity where type=0 and city_id = '"+city.getCityid() + "'";
    	Cursor cursor = dbHelper.readableDb.rawQuery(str, null);
    	if (cursor.getCount() <= 0) {
    	}else{
    		dbHelper.readableDb.delete("recentcity", "type=0 and city_id = ?", new String[]{String.valueOf(city.getCityid())});
    	}
    	cursor.close();
    	dbHelper.execSql("insert into recentcity(name,date,city_id,type,country_id) values(?,?,?,?,?)", new Object[]{city.getCity_name(),System.currentTimeMillis() /1000 ,city.getCityid(),0,city.getCountryid()});
    }
    
    /**
     * Replace-then-insert for the type-2 list, storing only name and city id; getRecentCityList
     * and getRecentCountryList read these rows back.
     */
    public void saveRecentCity(City city) {
    	String str = "select * from recentcity where type=2 and city_id = '"+city.getCityid() + "'";
    	Cursor cursor = dbHelper.readableDb.rawQuery(str, null);
    	if (cursor.getCount() <= 0) {
    	}else{
    		dbHelper.readableDb.delete("recentcity", "type=2 and city_id = ?", new String[]{String.valueOf(city.getCityid())});
    	}
    	cursor.close();
		dbHelper.execSql("insert into recentcity(name,city_id,type) values(?,?,?)", new Object[]{city.getCity_name(),city.getCityid(),2});
	}
}
