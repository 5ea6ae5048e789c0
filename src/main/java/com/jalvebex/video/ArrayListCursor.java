/*
 * Presents a list of row lists as a read-only Android cursor. The constructor guarantees an "_id"
 * column, appending one numbered by row when none of the given names matches. fillWindow copies
 * rows from a start position into a CursorWindow. The typed getters read the row at the current
 * mPos and cast its value.
 */
package com.jalvebex.video;

import android.database.AbstractCursor;
import android.database.CursorWindow;

import java.util.ArrayList;

@SuppressWarnings("deprecation") 
public class ArrayListCursor extends AbstractCursor {

	private String[] columnNames;
	private ArrayList<Object>[] rows;

	@SuppressWarnings("unchecked")
	public ArrayListCursor(String[] columnNames, ArrayList<ArrayList> rows) {
		int columnCount = columnNames.length;

		boolean foundID = false;
		for (int i = 0; i < columnCount; i++) {
			// The match ignores case, so "_ID" also counts and no extra column is added.
			if (columnNames[i].compareToIgnoreCase("_id") == 0) {
				this.columnNames = columnNames;
				foundID = true;
				break;
			}
		}
		if (!foundID) {
			this.columnNames = new String[columnCount + 1];
			System.arraycopy(columnNames, 0, this.columnNames, 0, columnNames.length);
			this.columnNames[columnCount] = "_id";
		}

		int rowCount = rows.size();
		this.rows = new ArrayList[rowCount];
		for (int i = 0; i < rowCount; i++) {
			this.rows[i] = rows.get(i);
			if (!foundID) {
				// Appends the row index as the _id value to the caller's own list, so row 2 gets
				// _id 2.
				this.rows[i].add(i);
			}
		}
	}

	@Override
	public void fillWindow(int position, CursorWindow window) {
		if (position < 0 || position > getCount()) {
			return;
		}
		window.acquireReference();
		try {
			int oldpos = mPos;
			// Starting one before position makes the first moveToNext land on it; the old position
			// is restored after copying.
			mPos = position - 1;
			window.clear();
			window.setStartPosition(position);
			int columnNum = getColumnCount();
			window.setNumColumns(columnNum);
			while (moveToNext() && window.allocRow()) {
				for (int i = 0; i < columnNum; i++) {
					Object obj = rows[mPos].get(i);
					if (obj != null) {
						if (obj instanceof byte[]) {
							byte[] field = (byte[]) obj;
							// A failed put frees the row just allocated and stops writing its
							// columns.
							if (!window.putBlob(field, mPos, i)) {
								window.freeLastRow();
								break;
							}
						} else {
							// Values other than blobs are stored as their text, so an Integer 5
							// becomes "5".
							String field = obj.toString();
							if (!window.putString(field, mPos, i)) {
								window.freeLastRow();
								break;
							}
						}
					}else{
						if (!window.putNull(mPos, i)) {
							window.freeLastRow();
							break;
						}
					}
				}
			}

			mPos = oldpos;
		} catch (IllegalStateException e) {
			// simply ignore it
		} finally {
			window.releaseReference();
		}
	}

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	@Override
	public byte[] getBlob(int column) {
		return (byte[]) rows[mPos].get(column);
	}

	@Override
	public String getString(int column) {
		Object obj = rows[mPos].get(column);
		if (obj == null) {
			return null;
		}
		return obj.toString();
	}

	@Override
	public short getShort(int column) {
		// Numeric getters cast to Number, so a stored string throws ClassCastException instead of
		// being parsed.
		Number value = (Number) rows[mPos].get(column);
		return value.shortValue();
	}

	@Override
	public int getInt(int column) {
		Number value = (Number) rows[mPos].get(column);
		return value.intValue();
	}

	@Override
	public long getLong(int column) {
		Number value = (Number) rows[mPos].get(column);
		return value.longValue();
	}

	@Override
	public float getFloat(int column) {
		Number value = (Number) rows[mPos].get(column);
		return value.floatValue();
	}

	@Override
	public double getDouble(int column) {
		Number value = (Number) rows[mPos].get(column);
		return value.doubleValue();
	}

	@Override
	public boolean isNull(int column) {
		return null == rows[mPos].get(column);
	}
}
