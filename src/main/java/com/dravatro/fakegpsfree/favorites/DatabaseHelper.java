package com.dravatro.fakegpsfree.favorites;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Numeric fields are stored in TEXT columns, and FavoritesDao parses them back.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
  public static DatabaseHelper instance;

  private static final String createTableSql =
      "CREATE TABLE IF NOT EXISTS " + FavoritesContract.tableName + " ("
          + FavoritesContract.Columns.itemId + " TEXT NOT NULL,"
          + FavoritesContract.Columns.name + " TEXT NOT NULL,"
          + FavoritesContract.Columns.latitude + " TEXT NOT NULL,"
          + FavoritesContract.Columns.longitude + " TEXT NOT NULL,"
          + FavoritesContract.Columns.time + " TEXT NOT NULL,"
          + FavoritesContract.Columns.type + " INTEGER NOT NULL "
          + ");";

  private static final String dropTableSql =
      "DROP TABLE IF EXISTS " + FavoritesContract.tableName;

  /**
   * The first Context passed is the one the shared helper keeps.
   */
  public static DatabaseHelper getInstance(Context context) {
    if (instance == null) {
      instance = new DatabaseHelper(context);
    }
    return instance;
  }

  public DatabaseHelper(Context context) {
    // Raising this version runs onUpgrade, which deletes every saved favorite.
    super(context, "fakegpspro.db", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(createTableSql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Drops and recreates the table, so existing rows are not carried over.
    db.execSQL(dropTableSql);
    onCreate(db);
  }

  @Override
  public void onDowngrade(
      SQLiteDatabase db, int oldVersion, int newVersion) {
    // A downgrade also wipes the table rather than failing to open.
    onUpgrade(db, oldVersion, newVersion);
  }
}
