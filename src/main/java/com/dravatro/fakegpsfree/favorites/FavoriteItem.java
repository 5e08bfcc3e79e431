package com.dravatro.fakegpsfree.favorites;

import java.io.Serializable;

/**
 * Serializable so an item can be passed in Intent extras or Bundles.
 */
public class FavoriteItem implements Serializable {
  public String itemId;
  public String name;
  public double latitude;
  public double longitude;
  public int type;
  public long time;
}
