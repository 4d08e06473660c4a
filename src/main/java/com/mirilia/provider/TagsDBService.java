/*
 * Tracks tag names with a usage number in the tags table of the shared TagsDatabase. Each TagBean
 * carries the name and, in its tag id field, the stored num; getAllTags lists them by num
 * descending. addTagUsage looks a tag up with getTag and either raises its num or inserts it.
 * syncTag replaces a tag by deleting every row with that name and inserting one. The service is a
 * lazily created singleton that waits in its constructor while other threads lock the database.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;

import com.mirilia.model.feed.TagBean;
import com.mirilia.utils.log.LogHelper;
import com.mirilia.utils.text.StringUtils;

import java.util.ArrayList;

public class TagsDBService {
	private static final String tag = "TagsDBService";
	private static TagsDBService instance = null;
	private TagsDatabase helper;
	
	private TagsDBService(Context c){
		helper = TagsDatabase.getInstance(c);
		while(helper.getWritableDatabase().isDbLockedByOtherThreads()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	}
	
    public static synchronized TagsDBService getInstance(Context c){
    	if (instance == null){
    		instance = new TagsDBService(c);
    	}        
        return instance;       
     }
	
	public ArrayList<TagBean> getAllTags(){
		Cursor cursor = null;
		
         cursor = helper.readableDb.rawQuery("SELECT *  FROM tags ORDER BY  num DESC", new String[] {});
         ArrayList<TagBean> tags = new ArrayList<TagBean>();
         while (cursor != null && cursor.moveToNext()) {
                TagBean tag = new TagBean();
                tag.setTagName(cursor.getString(0));
                tag.setTagId(cursor.getInt(1));
                tags.add(tag);
         }
         if (cursor != null) {
                cursor.close();
         }
         // Here tag is the static log tag again, because the loop variable is out of scope.
         LogHelper.logInfo(tag, "getTags()=" + tags.size());
	     return tags;
		
	}
	
	public boolean hasTag(String name){
		Cursor cursor = null;
        try {
        	cursor = helper.readableDb.rawQuery("SELECT *  FROM tags WHERE name = ?", new String[]{name});
            if (cursor.moveToNext()) {
                cursor.close();
                return true;
            } else{
	 			cursor.close();
	 			return false;
 			}
        } catch (Exception ex) {
        	// Any query failure is reported as the tag being absent, after the cursor is closed.
        	if (cursor != null) {
                cursor.close();
            }
            return false;
            
        }
	}
	
	public TagBean getTag(String name) {
        Cursor cursor = null;
        try {
            cursor = helper.readableDb.rawQuery("SELECT *  FROM tags WHERE name = ?", new String[] { name});
            // The schema has no unique key on name, so only the first matching row is read.
            if (cursor.moveToNext()) {
                TagBean result = new TagBean();
                result.setTagName(cursor.getString(0));
                result.setTagId(cursor.getInt(1));
                cursor.close();
                return result;
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }
	
	//先删除同名的tag，再插入
	public void syncTag(TagBean tag) {
		// Deleting first leaves a single row for the name, because the table itself allows
		// duplicates.
		deleteTag(tag.getTagName());

		String sql = "INSERT INTO tags(name, num)" + " VALUES(?,?)";
		Object[] bindArgs = new Object[] { tag.getTagName(), tag.getTagId()};
		this.helper.execSql(sql, bindArgs);
		LogHelper.logInfo(TagsDBService.tag, "net sync tag save=" + tag.getTagName()); 
	}

	
	public void addTagUsage(String name, int addCount) {
		
		// Names that StringUtils.isEmpty reports as empty are ignored.
		if (StringUtils.isEmpty(name)) {
			return;
		}
		LogHelper.logInfo(tag, "feedsubmit tag save=" + name);
		TagBean tdu =  getTag(name);
		if (tdu != null) {
			LogHelper.logInfo(tag, "feedsubmit do update tag");
			String cql_modify = "UPDATE tags SET num = ? WHERE name = ?";
			// The new count is the stored num plus addCount, so a tag at 3 with addCount 2 becomes
			// 5.
			Object[] bindArgs = new Object[] {tdu.getTagId() + addCount, name };
			this.helper.execSqlSucceeded(cql_modify, bindArgs);					
		} else {
			LogHelper.logInfo(tag, "feedsubmit do save tag");
			String cql_create = "INSERT INTO tags(name, num) VALUES(?,?)";					
			Object[] cbindArgs = new Object[] { name, addCount };
			this.helper.execSql(cql_create, cbindArgs);
		}
				
	}
	
	public void deleteTag(String name) {
		String cql = "DELETE FROM tags WHERE name = ?";
		helper.execSqlChecked(cql, new String[]{ name});
	}
	
}
