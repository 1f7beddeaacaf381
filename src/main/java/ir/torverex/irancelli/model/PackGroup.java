/*
 * Pairs a title with a list of items; the list passed in is stored and returned as is, so changes
 * made through either reference are shared.
 */
package ir.torverex.irancelli.model;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class PackGroup<T> {

  private final String title;
  private final ArrayList<T> items;

  public PackGroup(String title, ArrayList<T> items) {
    this.title = title;
    this.items = items;
  }

  public String getTitle() {
    return title;
  }

  public ArrayList<T> getItems() {
    return items;
  }
}
