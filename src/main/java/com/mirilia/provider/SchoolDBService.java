/*
 * Caches schools in the school table of SchoolDBHelper and looks them up by id, exact name, name
 * fragment or a list of ids. The table's badge column is carried in School's type field in both
 * directions. Because the table has no key, saveSchool deletes rows with the same id before
 * inserting. Bulk loads can wrap many saves between beginTransaction and commitTransaction. A
 * single instance is created lazily and shared.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.contacts.School;
import com.mirilia.utils.ValidationUtils;
import com.mirilia.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SchoolDBService {
    private static final String TAG = "SchoolDBService";
    private SchoolDBHelper dbHelper;
    private static SchoolDBService instance = null;

    private SchoolDBService(Context context) {
        dbHelper = SchoolDBHelper.getInstance(context);
        LogHelper.logDebug("free", "SchoolDBService isDbLockedByCurrentThread()"+dbHelper.getWritableDatabase().isDbLockedByCurrentThread());
        LogHelper.logDebug("free", "SchoolDBService isDbLockedByOtherThreads()"+dbHelper.getWritableDatabase().isDbLockedByOtherThreads());
        // Polls every 100 ms until no other thread holds the lock; an interrupt is printed and the
        // loop continues.
        while(dbHelper.getWritableDatabase().isDbLockedByOtherThreads()){
            LogHelper.logWarn("free", "db is locked by other threads!");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized static SchoolDBService getInstance(Context context) {
        if (instance == null) {
            instance = new SchoolDBService(context);
        }
        return instance;
    }

    public School getSchoolById(int id) {
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM school where id = ?", new String[]{String.valueOf(id)});
        School school = null;
        // Only the first row with this id is used; returns null when none exists.
        if (cursor.moveToNext()) {
            school = new School();
            school.setId(cursor.getInt(0));
            school.setName(cursor.getString(1));
            // Column 2 is badge, kept in School's type field.
            school.setType(cursor.getString(2));
        }
        cursor.close();
        return school;
    }
    public String getSchoolBadge(int id) {
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT badge  FROM school where id = ?", new String[]{String.valueOf(id)});
        String badge = null;
        if (cursor.moveToNext()) {
            // A null or empty badge is returned as null, the same as a missing school.
            if(cursor.getString(0) != null && !"".equals(cursor.getString(0))){
                badge = cursor.getString(0);
            }
        }
        cursor.close();
        return badge;
    }

    public List<School> getSchoolsByIds(List<Integer> ids) {
        // Stays null when ValidationUtils.isEmpty reports the ids empty, unlike the empty lists
        // the other list queries return.
        List<School> schools = null;
        if(!ValidationUtils.isEmpty(ids)){
            // Builds one OR term per id. For ids [5, 9] the trimmed text ends "id=5 OR  id=9 OR",
            // and the substring below cuts the last "OR". Ids with no row are simply absent from
            // the result, and rows come back in whatever order SQLite returns them.
            StringBuffer sb = new StringBuffer("SELECT *  FROM school WHERE ");
            for(int i=0;i<ids.size() ; i++){
                sb.append(" id=" + String.valueOf(ids.get(i)) + " OR ");
            }
            String  sql = sb.toString().trim();
            sql = sql.substring(0, sql.length() - 2);
            LogHelper.logDebug("getSchoolList", "sql " + sql);
            Cursor cursor = dbHelper.readableDb.rawQuery(sql, new String[]{});
            schools = new ArrayList<School>();
            while (cursor.moveToNext()) {
                School school = new School();
                school.setId(cursor.getInt(0));
                school.setName(cursor.getString(1));
                school.setType(cursor.getString(2));
                schools.add(school);
                LogHelper.logDebug("getSchoolList", "id " + cursor.getInt(0) + " badge is " + cursor.getString(2) + " name is " + cursor.getString(1));
            }
            cursor.close();
        }
        return schools;
    }
    public List<String> searchSchoolNames(String name) {
        // The name is wrapped in % so it matches anywhere in the stored name, and a % or _ inside
        // name also acts as a LIKE wildcard. Rows whose name is null or empty are skipped.
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM school WHERE name like ?", new String[]{"%" + name + "%"});
        List<String> schools = new ArrayList<String>();
        while (cursor.moveToNext()) {
            if(cursor.getString(1)!=null&&!"".equals(cursor.getString(1))) {
                schools.add(cursor.getString(1));
            }
        }
        cursor.close();
        return schools;
    }

    public School getSchoolByName(String name) {
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM school WHERE name = ?", new String[]{name});
        School school = null;
        if (cursor.moveToNext()) {
            // If the first row's name is empty the result is null even though a row matched, which
            // only an empty search name can cause.
            if(cursor.getString(1)!=null&&!"".equals(cursor.getString(1))) {
                school = new School();
                school.setId(cursor.getInt(0));
                school.setName(cursor.getString(1));
                school.setType(cursor.getString(2));
            }
        }
        cursor.close();
        return school;
    }

    public List<School> getAllSchools() {
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM school", new String[]{});
        List<School> schools = new ArrayList<School>();
        while (cursor.moveToNext()) {
            // Rows without a name are left out of the list.
            if(cursor.getString(1)!=null&&!"".equals(cursor.getString(1))) {
                School school = new School();
                school.setId(cursor.getInt(0));
                school.setName(cursor.getString(1));
                school.setType(cursor.getString(2));
                schools.add(school);
            }
        }
        cursor.close();
        return schools;
    }
    public int getSchoolCount(){
        Cursor cursor = dbHelper.readableDb.rawQuery("SELECT count(*)  FROM school", new String[]{});
        int count = 0;
        // count(*) returns one row, so the 0 default is kept only if no row comes back.
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;

    }
    public boolean hasSchool(int id) {
        try{
            Cursor cursor = dbHelper.readableDb.rawQuery("SELECT *  FROM school WHERE id = ?", new String[]{String.valueOf(id)});
            boolean result = cursor.moveToNext();
            cursor.close();
            return result;
        }catch(Exception e){
            return false;
        }

    }

    /**
     * SQLiteDatabase transactions belong to the calling thread, so commitTransaction must run on
     * the same thread after the writes. No method here ends a transaction without marking it
     * successful.
     */
    public void beginTransaction() {
        dbHelper.writableDb.beginTransaction();
    }

    public void commitTransaction() {
        dbHelper.writableDb.setTransactionSuccessful();
        dbHelper.writableDb.endTransaction();
    }

    public  void saveSchool(final School school) {
        // Delete-then-insert replaces the school, because the table would otherwise accept
        // duplicate ids.
        dbHelper.execSqlChecked("DELETE FROM school WHERE id = ?",new Object[]{String.valueOf(school.getId())});
        dbHelper.execSqlNoResult(
                "INSERT INTO school(id,name,badge) VALUES(?,?,?)",
                new Object[] { school.getId(), school.getName(), school.getType() }
        );
    }

    public void deleteAllSchools(){
        dbHelper.execSqlChecked("DELETE FROM school", new Object[]{});
    }

    /**
     * Only the reference is cleared; the helper remains open.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public SchoolDBHelper getDbHelper() {
        return dbHelper;
    }

    public void setDbHelper(SchoolDBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
