/*
 * Stores and reads feed picture records in the tb_pic_info table through a FeedPicDbHelper built
 * by the Context constructor. Each method opens a database handle, runs its statements and closes
 * the handle before returning, so nothing stays open between calls. FeedDateInfo fields map onto
 * columns in a fixed way: author to logon_uid, date to pic_name and text to date_time, and
 * getAllPics reads them back the same way. savePicInfo combines a lookup by pic_name with an
 * update or an insert.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirilia.model.feed.FeedDateInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedPhotoProvider {
    
    private FeedPicDbHelper dbHelper;
    
    public FeedPhotoProvider() {
        super();
    }

    public FeedPhotoProvider(Context context) {
        dbHelper = new FeedPicDbHelper(context);
    }

    public void savePic(FeedDateInfo pic) {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        String sql = "INSERT INTO tb_pic_info(logon_uid, pic_name, date_time) VALUES(?, ?, ?)";
        // Parameters follow the column list, so getDate fills pic_name and getText fills
        // date_time.
        db.execSQL(sql, new Object[]{pic.getAuthor(), pic.getDate(), pic.getText()});
        db.close();
    }

    public List<FeedDateInfo> getAllPics() {
        List<FeedDateInfo> pics = new ArrayList<FeedDateInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No selection or ordering is given, so every row comes back in the order SQLite returns
        // it; an empty table yields an empty list.
        Cursor cursor = db.query("tb_pic_info", new String[] { "id", "logon_uid", "pic_name", "date_time"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            FeedDateInfo pic = new FeedDateInfo();
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String picName = cursor.getString(cursor.getColumnIndex("pic_name"));
            String text = cursor.getString(cursor.getColumnIndex("date_time"));
            pic.setAuthor(cursor.getString(cursor.getColumnIndex("logon_uid")));
            pic.setText(text);
            // pic_name goes back into the date field, mirroring how savePic wrote it.
            pic.setDate(picName);
            pics.add(pic);
        }
        cursor.close();
        db.close();
        return pics;
    }
    
    public boolean hasPic(String picName) {
        boolean has = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("tb_pic_info", new String[] { "id", "pic_name", "date_time"}, "pic_name=?", new String[] { picName }, null, null, null);
        // Only the first row is checked, so one or many rows with this pic_name both give true.
        if (cursor.moveToNext()) {
            has = true;
        }
        cursor.close();
        db.close();
        return has;
    }
    
    public void clearDate(int id) {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        String sql = "UPDATE tb_pic_info SET date_time=? WHERE id=?";
        // Writes an empty string rather than NULL, so the row remains and still matches hasPic by
        // its pic_name.
        db.execSQL(sql, new Object[]{"", id});
        db.close();
    }

    public void deletePicsByUid(String uid) {
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        String sql = "delete from tb_pic_info WHERE logon_uid=?";
        db.execSQL(sql, new Object[]{uid});
        db.close();
    }

    /*
    * Updates date_time of the row with the same pic_name, or inserts a new row.
    */
    public boolean savePicInfo(FeedDateInfo pic) {
        int id = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The lookup key is the date field, because that is what was written to pic_name; if
        // several rows match, only the first id is updated.
        Cursor cursor=db.query("tb_pic_info", new String[]{"id", "pic_name", "date_time"}, "pic_name=?", new String[]{pic.getDate()}, null, null, null);
        boolean has = false;
        if(cursor.moveToNext()){
            id = cursor.getInt(cursor.getColumnIndex("id"));
            has = true;
        }
        // The cursor is closed before writing, while the database handle stays open for the update
        // or insert below.
        cursor.close();

        if(has){
            db.execSQL("UPDATE tb_pic_info SET date_time=? WHERE id=?", new Object[]{pic.getText(), id});
        }else{
            String sql ="INSERT INTO tb_pic_info(logon_uid, pic_name, date_time) VALUES(?, ?, ?)";
            db.execSQL(sql, new Object[]{pic.getAuthor(), pic.getDate(), pic.getText()});
        }
        db.close();
        // Every path that does not throw returns true, whether it updated or inserted.
        return true;
    }
}
