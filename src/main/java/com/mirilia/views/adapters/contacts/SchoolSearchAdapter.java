/*
 * Supplies school-name suggestions from SchoolProvider. Typed text becomes a substring LIKE query
 * on the name column, each row shows that name, and convertToString turns a chosen row back into
 * the name. A FilterQueryProvider, when set, replaces the built-in query.
 */
package com.mirilia.views.adapters.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.activity.R;
import com.mirilia.provider.SchoolProvider;

public class SchoolSearchAdapter extends CursorAdapter implements Filterable {

  public static final String ID_COLUMN = "id";
  public static final String NAME_COLUMN = "name";
  public static final int NAME_INDEX = 1;

  /**
   * Column order matters: index 1, read by newView, bindView and getNameFromCursor, is the name
   * column, matching NAME_INDEX.
   */
  public static final String[] COLUMNS = {ID_COLUMN, NAME_COLUMN};

  private ContentResolver contentResolver;

  public SchoolSearchAdapter(Context context, Cursor cursor) {
    super(context, cursor);
    contentResolver = context.getContentResolver();
  }

  @Override
  public CharSequence convertToString(Cursor cursor) {
    return getNameFromCursor(cursor);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
	LayoutInflater inflater = LayoutInflater.from(context);
    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.school_item, parent, false);
    TextView item_text = (TextView) view.findViewById(R.id.item_text);
    item_text.setText(cursor.getString(1));
    return view;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
	  TextView item_text = (TextView) view.findViewById(R.id.item_text);
	  item_text.setText(cursor.getString(1));
  }

  public String getNameFromCursor(Cursor cursor) {
    return cursor.getString(1);
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    FilterQueryProvider provider = getFilterQueryProvider();
    Cursor cursor = null;
    // A null constraint with no filter provider returns a null cursor.
    if (provider != null) {
      cursor = provider.runQuery(constraint);
    }
    else if (constraint != null) {
      // escape single quotes so the input stays inside the SQL string literal
      String like = "'%" + constraint.toString().replace("'", "''") + "%'";
      // The % on both sides makes a substring match, so input O'Neil becomes the clause name LIKE
      // '%O''Neil%'.
      String where = NAME_COLUMN + " LIKE  " + like;
      cursor = contentResolver.query(SchoolProvider.CONTENT_URI, COLUMNS, where, null, null);
    }
    return cursor;
  }
  
  @Override
  public Object getItem(int position) {
	return super.getItem(position);
  }
}
