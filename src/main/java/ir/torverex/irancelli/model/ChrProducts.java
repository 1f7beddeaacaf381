/*
 * Holds one pack catalogue per mobile operator, each mapping a string key to a list of titled pack
 * groups, and returns the catalogue for a requested operator. The constructor stores the given
 * maps themselves and the getters return them unchanged, so an edit through any reference is seen
 * through all of them.
 */
package ir.torverex.irancelli.model;

import java.util.ArrayList;
import java.util.HashMap;

public class ChrProducts {

  private final HashMap<String, ArrayList<PackGroup<InternetPack>>> mtnPacks;
  private final HashMap<String, ArrayList<PackGroup<InternetPack>>> mciPacks;
  private final HashMap<String, ArrayList<PackGroup<InternetPack>>> rtlPacks;

  public ChrProducts(HashMap<String, ArrayList<PackGroup<InternetPack>>> mtnPacks,
                     HashMap<String, ArrayList<PackGroup<InternetPack>>> mciPacks,
                     HashMap<String, ArrayList<PackGroup<InternetPack>>> rtlPacks) {
    this.mtnPacks = mtnPacks;
    this.mciPacks = mciPacks;
    this.rtlPacks = rtlPacks;
  }

  /**
   * mtn and mci get their own maps; rtl and any other value fall through to the rtl map.
   */
  public HashMap<String, ArrayList<PackGroup<InternetPack>>> getPacksByOperator(InternetPack.Operator operator) {
    switch (operator) {
      case mtn:
        return mtnPacks;
      case mci:
        return mciPacks;
      case rtl:
      default:
        return rtlPacks;
    }
  }

  public HashMap<String, ArrayList<PackGroup<InternetPack>>> getMciPacks() {
    return mciPacks;
  }

  public HashMap<String, ArrayList<PackGroup<InternetPack>>> getMtnPacks() {
    return mtnPacks;
  }

  public HashMap<String, ArrayList<PackGroup<InternetPack>>> getRtlPacks() {
    return rtlPacks;
  }
}
