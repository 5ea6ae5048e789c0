package com.jalvebex.video.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvebex.usermanager.UserManager;

/** The store rules that every database manager rests on, and the saved form of the user. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerBaseTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	private void addPoint(SQLite_Base store, String itemId)
	{
		ContentValues values = new ContentValues();
		values.put("itemid", itemId);
		values.put("playtime", "1,2");
		store.getWritableDatabase().insert("watchpoint", null, values);
	}

	@Test
	public void tablesAreMadeByNameCountedAndCleared()
	{
		DBManager_Base manager = new DBManager_Base();
		manager.dbHelper = new SQLite_WatchPoint(context);
		assertFalse(manager.tableExists("watchpoint"));
		assertEquals(0, manager.query("watchpoint"));

		manager.createTable("watchpoint");
		assertTrue(manager.isTableExist("watchpoint"));
		assertFalse(manager.hasData("watchpoint"));
		addPoint(manager.dbHelper, "a");
		addPoint(manager.dbHelper, "b");
		assertEquals(2, manager.query("watchpoint"));
		assertEquals(2, manager.getCount());
		assertEquals("watchpoint", manager.getCurrentTable());
		assertEquals(2, manager.countRows("watchpoint"));

		manager.clearTable("watchpoint");
		assertTrue(manager.hasTable());
		assertEquals(0, manager.refreshCount());

		manager.createTable("watchpicture_1");
		assertEquals(2, manager.dbHelper.getTableNames(manager.dbHelper.getReadableDatabase()).size());
		manager.clearAllTables();
		assertTrue(manager.dbHelper.getTableNames(manager.dbHelper.getReadableDatabase()).isEmpty());
		assertFalse(manager.hasTable());
		manager.close();
	}

	@Test
	public void managersReadTheirStoreAndTableUnderTheirOwnNames()
	{
		DBManager_Base manager = new DBManager_Base();
		manager.mDbHelper = new SQLite_WatchPoint(context);
		assertFalse(manager.isReady());
		manager.setCurrentTable("watchpoint");
		assertEquals("watchpoint", manager.mTableName);
		manager.createTable();
		addPoint(manager.mDbHelper, "a");
		assertTrue(manager.isReady());
		assertEquals(1, manager.getRecordCount());
		assertEquals(1, manager.mCursor.getCount());
		assertNull(manager.getCurrentBreakpoint());

		manager.mCallbackMap = new java.util.HashMap<String, com.jalvebex.video.interfaces.IVideoCallback>();
		String first = manager.register(null);
		String second = manager.registerCallback(null);
		assertFalse(first.equals(second));
		assertEquals(2, manager.mCallbackMap.size());
		manager.close();
	}

	@Test
	public void aCacheStoreDropsItsTablesOnUpgrade()
	{
		SQLite_Base old = new SQLite_Base(context, "dynamic.db", null, 1);
		old.getWritableDatabase().execSQL("CREATE TABLE timeline_1(ID INTEGER PRIMARY KEY, title TEXT)");
		old.close();
		SQLite_Dynamic store = new SQLite_Dynamic(context);
		SQLiteDatabase db = store.getReadableDatabase();
		assertTrue(store.getTableNames(db).isEmpty());
		assertEquals(7, db.getVersion());
		store.close();
	}

	@Test
	public void theSavedUserComesBackWithItsSessionAndProfile() throws Exception
	{
		UserManager um = UserManager.fromJson(new org.json.JSONObject(
				"{\"rc\":0,\"userid\":42,\"loginstatus\":1,\"token\":\"t1\",\"nickname\":\"Ann\",\"level\":\"3\"}"));
		um.setSignName("hello");
		UserManager back = UserManager.fromJson(new org.json.JSONObject(um.toJson().toString()));
		assertEquals(0, back.getResultCode());
		assertEquals(42L, back.getUserId());
		assertEquals(1, back.getLoginStatus());
		assertEquals("t1", back.getToken());
		assertEquals("Ann", back.getNickName());
		assertEquals("hello", back.getSignature());
		assertEquals("3", back.getUserRank().level);
		assertNull(back.getCity());
		assertEquals(-1, UserManager.fromJson(new org.json.JSONObject("{}")).getResultCode());
	}
}
