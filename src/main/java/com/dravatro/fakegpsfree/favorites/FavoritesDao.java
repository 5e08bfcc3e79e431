package com.dravatro.fakegpsfree.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravatro.fakegpsfree.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoritesDao {
  public static FavoritesDao instance;

  public static FavoritesDao getInstance() {
    if (instance == null) {
      instance = new FavoritesDao();
    }
    return instance;
  }

  /**
   * Updates the row when itemId already exists and inserts it otherwise. Returns the affected-row
   * count on update, or the new row id (-1 on failure) on insert.
   */
  public long saveItem(Context context, FavoriteItem info) {
    if (info == null) {
      AppLog.logInfo("info info null");
      return -1;
    }

    if (TextUtils.isEmpty(info.itemId)) {
      // An item with no id gets the current millisecond time as its id. Two such saves in the same
      // millisecond therefore update one row.
      info.itemId = String.valueOf(System.currentTimeMillis());
    }

    ContentValues contentValues = new ContentValues();
    contentValues.put(FavoritesContract.Columns.itemId, info.itemId);
    contentValues.put(FavoritesContract.Columns.name, info.name);
    contentValues.put(FavoritesContract.Columns.latitude, info.latitude);
    contentValues.put(FavoritesContract.Columns.longitude, info.longitude);
    contentValues.put(FavoritesContract.Columns.time, info.time);
    contentValues.put(FavoritesContract.Columns.type, info.type);

    SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
    long status;

    ArrayList<FavoriteItem> items = queryItems(context,
        FavoritesContract.Columns.itemId + "=?",
        new String[]{String.valueOf(info.itemId)}, null, null);
    if (items != null && !items.isEmpty()) {
      status = db.update(FavoritesContract.tableName, contentValues, FavoritesContract.Columns.itemId + "=?", new String[]{items.get(0).itemId});
    } else {
      status = db.insert(FavoritesContract.tableName, null, contentValues);
    }
    // This closes the shared helper's database. Later calls reopen it through getWritableDatabase.
    db.close();
    if (status == -1) {
      AppLog.logInfo("insert or update fail ");
    }
    return status;
  }

  public ArrayList<FavoriteItem> getItemsByType(Context context, int type) {
    ArrayList<FavoriteItem> items = queryItems(context, FavoritesContract.Columns.type + "=?", new String[]{String.valueOf(type)}, null, null);
    if (items != null && !items.isEmpty()) {
      // newest first
      Collections.sort(items, new Comparator<FavoriteItem>() {
        @Override
        public int compare(FavoriteItem lhs, FavoriteItem rhs) {
          // Compares directly instead of subtracting, which avoids overflow when a long difference
          // is cast to int.
          if (rhs.time > lhs.time) return 1;
          if (rhs.time < lhs.time) return -1;
          return 0;
        }
      });
    }

    return items;
  }

  /**
   * Never returns null. An empty result or a null cursor gives an empty list.
   */
  public ArrayList<FavoriteItem> queryItems(Context context, String selection, String[] selectionArgs, String orderBy, String limit) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
      Cursor cursor;
    // Rows are read back by index, so this order must match the cursor reads below.
    String[] columns = {FavoritesContract.Columns.itemId,
        FavoritesContract.Columns.name, FavoritesContract.Columns.latitude,
        FavoritesContract.Columns.longitude, FavoritesContract.Columns.time,
        FavoritesContract.Columns.type};

    // A null or empty limit uses the query overload without a LIMIT clause.
    if (TextUtils.isEmpty(limit)) {
      cursor = db.query(FavoritesContract.tableName,
          columns, selection, selectionArgs,
          null, null,
          orderBy);
    } else {
      cursor = db.query(FavoritesContract.tableName,
          columns, selection, selectionArgs,
          null, null,
          orderBy, limit);
    }

    if (cursor == null || cursor.getCount() == 0) {
      if (cursor != null) {
        cursor.close();
      }
      return new ArrayList<>();
    }

    ArrayList<FavoriteItem> list = new ArrayList<>();
    while (cursor.moveToNext()) {
      FavoriteItem item = new FavoriteItem();
      item.itemId = cursor.getString(0);
      item.name = cursor.getString(1);
      // Values come back from TEXT columns, so a non-numeric stored value throws
      // NumberFormatException here.
      item.latitude = Double.parseDouble(cursor.getString(2));
      item.longitude = Double.parseDouble(cursor.getString(3));
      item.time = Long.parseLong(cursor.getString(4));
      item.type = cursor.getInt(5);
      list.add(item);
    }

    cursor.close();
    return list;
  }

  public boolean deleteItem(Context context, String itemId) {
    SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
    long status = db.delete(FavoritesContract.tableName, FavoritesContract.Columns.itemId + "=?", new String[]{itemId});
    // True only if at least one row with this itemId was removed.
    return status > 0;
  }
}
