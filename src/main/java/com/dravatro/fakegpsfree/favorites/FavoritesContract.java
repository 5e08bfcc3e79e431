package com.dravatro.fakegpsfree.favorites;

/**
 * The schema and the DAO both use these names. Changing them needs a version bump, and an upgrade
 * drops all stored favorites.
 */
public class FavoritesContract {
  public static String tableName = "favorites";
  public static class Columns {
    public static String itemId = "item_id";
    public static String name = "name";
    public static String latitude = "latitude";
    public static String longitude = "longitude";
    public static String time = "time";
    public static String type = "type";
  }
}
