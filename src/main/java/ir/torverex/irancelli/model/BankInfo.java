/*
 * Immutable card-prefix record holding a region, label, type id and rank. The constructor throws
 * IllegalArgumentException unless the prefix is exactly six digits or the literal "unknown". For
 * example, "123456" passes, while null, "12345" and "12345a" fail.
 */
package ir.torverex.irancelli.model;

public class BankInfo {

  private final String prefix;
  private final String label;
  private final String region;

  private final int typeId;
  private final int rank;

  public BankInfo(String region, String label, String cardPreNumber, int typeId, int rank) {
    if (!(cardPreNumber != null && (cardPreNumber.equals("unknown")
        || cardPreNumber.matches("^\\d{6}$")))) {
      throw new IllegalArgumentException(
          "cardPreNumber: '" + cardPreNumber + "' must not be null" + " or it should be " +
              "'unknown' or" + " has 6 digits");
    }
    this.region = region;
    this.label = label;
    prefix = cardPreNumber;
    this.typeId = typeId;
    this.rank = rank;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getLabel() {
    return label;
  }

  public int getRank() {
    return rank;
  }

  public int getTypeId() {
    return typeId;
  }

  public String getRegion() {
    return region;
  }
}
