/*
 * Stores Book objects in the book table of the user's book database and reads them back as a list.
 * insertBook and getAllBooks pair columns with Book fields the same way, so a book reads back with
 * the values it was saved with. The pairing does not follow the column names, so both methods must
 * change together.
 */
package com.mirilia.provider;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.mirilia.model.feed.Book;

import java.util.ArrayList;

public class BookDbService {

	private static final String TAG = "BookDBService";

	public static BookDbService instance = null;
	private BookDbOpenHelper dbHelper;

	public static synchronized BookDbService getInstance(long userId,
			Context context) {

		if (instance == null) {
			instance = new BookDbService(userId, context);
		}
		return instance;
	}

	private BookDbService(long userId, Context context) {
		dbHelper = BookDbOpenHelper.getInstance(userId, context);
		// Waits in 100 ms steps while another thread holds the writable database lock.
		while (dbHelper.getWritableDatabase().isDbLockedByOtherThreads()) {
			Log.e("free", "db is locked by other threads!");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isBookExist(String id) {
		// SQLite table names are case-insensitive, so "Book" names the table created as book.
		// String.valueOf turns a null id into the text "null".
		return dbHelper.queryExists("SELECT id  FROM Book WHERE id  =? ",
				new String[] { String.valueOf(id) });

	}

	public void deleteBook(String id) {
		dbHelper.execSqlChecked("DELETE FROM Book WHERE id=?",
				new Object[] { id });
	}

	public ArrayList<Book> getAllBooks() {

		Cursor cursor = dbHelper.readableDb.rawQuery("SELECT  * FROM Book",
				null);
		ArrayList<Book> books = new ArrayList<Book>();
		while (cursor.moveToNext()) {
			Book book = new Book();
			// Columns are found by name, so this loop does not depend on the table's column order.
			// getColumnIndex gives -1 for a missing name.
			int isbncolIndex = cursor.getColumnIndex("id");
			book.setIsbn(cursor.getString(isbncolIndex));
			int booknamecolIndex = cursor.getColumnIndex("title");
			book.setBookId(cursor.getString(booknamecolIndex));
			int detailpageurlcolIndex = cursor.getColumnIndex("detailpageurl");
			book.setAuthor(cursor.getString(detailpageurlcolIndex));
			int smallimagecolIndex = cursor.getColumnIndex("smallimage");
			book.setPublisher(cursor.getString(smallimagecolIndex));

			int largeimagecolIndex = cursor.getColumnIndex("largeimage");
			book.setCover(cursor.getString(largeimagecolIndex));

			int authorcolIndex = cursor.getColumnIndex("author");
			book.setUrl(cursor.getString(authorcolIndex));
			int publisherlcolIndex = cursor.getColumnIndex("publisher");
			book.setCategory(cursor.getString(publisherlcolIndex));

			int readercolIndex = cursor.getColumnIndex("reader");
			book.setWordCount(cursor.getInt(readercolIndex));
			books.add(book);
		}
		cursor.close();
		return books;
	}

	public void insertBook(Book book) {
		if (book != null) {
			dbHelper.execSql(
					"INSERT INTO Book(id,title,detailpageurl,smallimage,largeimage,author,publisher,reader) VALUES(?,?,?,?,?,?,?,?)",
					new Object[] { book.getIsbn(), book.getBookId(),
							book.getAuthor(), book.getPublisher(),
							book.getCover(), book.getUrl(), book.getCategory(),
							book.getWordCount() });
		}
	}
	public void updateBookReader(Book book){
		// A null book is ignored. Otherwise the word count is written into the reader column of
		// the row whose id equals the book's ISBN.
		if (book != null) {
			dbHelper.execSql(
					"update Book set reader = ? where id = ? "
					,
					new Object[] { book.getWordCount(),
							book.getIsbn() });
		}
	}

	public static void resetInstance() {
		// Unlike the other services here, resetting also closes the shared helper, so the next
		// getInstance opens a new database connection.
		BookDbOpenHelper.closeInstance();
		if (instance != null) {
			instance = null;
		}
	}

}
