/*
 * Wraps one writable SQLite database, obtained from DatabaseHelper in the constructor, and runs
 * inserts, updates, deletes and queries on PersonTable. Rows are mapped to and from Person objects
 * by column name. Every method uses the db field opened in the constructor, so closeDB should come
 * last. The two query methods close their cursors themselves, but the queryTheCursor methods
 * return open cursors that the caller must close.
 */
package com.solbeno.freshfood.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的简单操作：获取实例；添加数据表数据；更新数据表数据；删除数据表数据；查询
 */
public class DBManager {
	
	private DatabaseHelper helper;// DatabaseHelper数据库助手类
	private SQLiteDatabase db;//SQLiteDatabase类管理SQLite数据库

	/**
	 * 构造函数
	 * @param context
	 */
	public DBManager(Context context) {
		Log.d(AppConstants.LOG_TAG, "DBManager --> Constructor");
		helper = new DatabaseHelper(context);
		// Opened once here and reused by every method until closeDB.
		db = helper.getWritableDatabase();
	}

	/*
     * add persons
     */
	public void add(List<Person> persons) {
		Log.d(AppConstants.LOG_TAG, "DBManager --> add");
		// setTransactionSuccessful如果不调用的话，end transaction时会自动rollback！
		db.beginTransaction();// 开启一个事务
		try {
			for (Person person : persons) {
				
				// Positional insert: null goes into the first column, and the nine values must
				// match the table's column order after it.
				db.execSQL(
						"INSERT INTO PersonTable VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { person.name, person.info,person.pro, person.city,person.area, person.xiaoqu,
										person.lenggui, person.receiver,person.address });
			}
			// Any exception thrown by an insert skips this line, so endTransaction rolls back the
			// whole list: either all persons are inserted or none are.
			db.setTransactionSuccessful();// 设置事务执行成功
		} finally {
			db.endTransaction();// 结束事务
		}
	}

	/**
     * update person's info
     */
	public void updateInfo(Person person) {
		Log.d(AppConstants.LOG_TAG, "DBManager --> updateInfo");
		ContentValues cv = new ContentValues();
		cv.put("info", person.info);// 添加info数据值
		// Matches by name, so every row with that name gets the new info, and a name with no match
		// changes nothing.
		db.update("PersonTable", cv, "name = ?", new String[] { person.name });// 数据更新，通过PersonTable表,、cv表替换，以及名字参考匹配
	}

	/**
     * delete old person
     */
	public void deleteOldPerson(Person person) {
		Log.d(AppConstants.LOG_TAG, "DBManager --> deleteOldPerson");
		// Removes every row with that name. String.valueOf turns a null name into the text "null",
		// so that literal is what gets matched.
		db.delete("PersonTable", "name = ?", new String[] { String.valueOf(person.name) });// 数据删除，通过在PersonTable表中查找
	}

	/**
     * query all persons, return list
     * 
     * @return List<Person>
     */
	public List<Person> query() {// 查询
		Log.d(AppConstants.LOG_TAG, "DBManager --> query");
		ArrayList<Person> persons = new ArrayList<Person>();
		Cursor c = queryTheCursor();//queryTheCursor()返回cursor
		while (c.moveToNext()) {
			Person person = new Person();
			// Columns are looked up by name for each row, so this mapping does not depend on
			// column order.
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.name = c.getString(c.getColumnIndex("name"));
			person.info = c.getString(c.getColumnIndex("info"));
			person.pro = c.getString(c.getColumnIndex("pro"));
			person.city = c.getString(c.getColumnIndex("city"));
			person.area = c.getString(c.getColumnIndex("area"));
			person.xiaoqu = c.getString(c.getColumnIndex("xiaoqu"));
			person.lenggui = c.getString(c.getColumnIndex("lenggui"));
			person.receiver = c.getString(c.getColumnIndex("receiver"));
			person.address = c.getString(c.getColumnIndex("address"));
			persons.add(person);// 放置到list队列中
		}
		c.close();
		return persons;
	}

	/**
	 * Always returns a Person: with no match, every field stays at its default (_id 0, strings
	 * null), and with several matches, the last row's values win.
	 */
	public Person query(String name) {
		Log.d(AppConstants.LOG_TAG, "DBManager --> query");
		Person person = new Person();
		Cursor c = queryTheCursor(name);//queryTheCursor()返回cursor
		while (c.moveToNext()) {
			person._id = c.getInt(c.getColumnIndex("_id"));
			person.name = c.getString(c.getColumnIndex("name"));
			person.info = c.getString(c.getColumnIndex("info"));
			person.pro = c.getString(c.getColumnIndex("pro"));
			person.city = c.getString(c.getColumnIndex("city"));
			person.area = c.getString(c.getColumnIndex("area"));
			person.xiaoqu = c.getString(c.getColumnIndex("xiaoqu"));
			person.lenggui = c.getString(c.getColumnIndex("lenggui"));
			person.receiver = c.getString(c.getColumnIndex("receiver"));
			person.address = c.getString(c.getColumnIndex("address"));
		}
		c.close();
		return person;
	}
	
	/**
     * query all persons, return cursor
     * 
     * @return Cursor
     */
	public Cursor queryTheCursor() {
		Log.d(AppConstants.LOG_TAG, "DBManager --> queryTheCursor");
		Cursor c = db.rawQuery("SELECT * FROM PersonTable", null);// 拉出PersonTable所有表格
		return c;
	}
	
	public Cursor queryTheCursor(String name) {
		Log.d(AppConstants.LOG_TAG, "DBManager --> queryTheCursor");
		// As in deleteOldPerson, a null name searches for the literal text "null".
		Cursor c = db.rawQuery("SELECT * FROM PersonTable where name=?", new String[] { String.valueOf(name) });// 按名字查询PersonTable
		return c;
	}

	/**
     * close database
     */
	public void closeDB() {
		Log.d(AppConstants.LOG_TAG, "DBManager --> closeDB");
		db.close();
	}
}
