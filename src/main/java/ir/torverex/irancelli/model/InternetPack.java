/*
 * Parses one internet data pack from JSON text fields, validates it, and derives numeric volumes
 * and a price per gigabyte. The Jackson creator trims each string and resolves operator, SIM type
 * and volume unit through the nested enums' name maps. It throws ProductsProtocolException on a
 * missing or malformed field, so a built pack has a parsed price and a number for every non-empty,
 * non-unlimited volume. convertVolume maps volumes to megabytes or gigabytes, with unlimited as
 * infinity and absent as zero; getRemainingVolume, getReserveVolume and pricePerGig build on it.
 * The JsonProperty getters write the same keys the constructor reads.
 */
package ir.torverex.irancelli.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.exceptions.ProductsProtocolException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unused")
public class InternetPack {

  /**
   * Fraction of the remaining volume counted as extra usable data by getReserveVolume and
   * pricePerGig; 0.5 means half.
   */
  private static final Float reserveRatio = 0.5F;

  private final String id;
  private final String name;
  /**
   * Raw price string as received; priceValue holds its parsed double, and that is what the price
   * methods use.
   */
  private final String priceText;
  private final Operator operatorKind;
  private final SimType simTypeKind;
  private final String category;
  private final String duration;
  private final String totalVolume;
  private final String ussdCode;

  private final VolumeUnit volumeUnitKind;
  /**
   * Day and night volumes and ranges are never null: absent input becomes an empty string, which
   * hasDayVolume and hasNightVolume read as no volume and which the unlimited checks can compare
   * without a null check.
   */
  private final String dayVolume;
  private final String nightVolume;
  private final String dayUsageRange;
  private final String nightUsageRange;
  private final String other;
  private final double priceValue;
  /**
   * Parsed volumes in volumeUnitKind units. Each stays null when its string is unlimited or, for
   * day and night, empty, and convertVolume tells those two cases apart by the unlimited check.
   */
  private Float totalVolumeValue;
  private Float dayVolumeValue;
  private Float nightVolumeValue;

  @JsonCreator
  public InternetPack(@JsonProperty("id") String id, @JsonProperty("name") String name, @JsonProperty("price") String priceText, @JsonProperty("operator") String operatorPersianName, @JsonProperty("simType") String simTypePersianName, @JsonProperty("category") String category, @JsonProperty("duration") String duration, @JsonProperty("volumeUnit") String volumeUnitPersianName, @JsonProperty("totalVolume") String totalVolume, @JsonProperty("dayVolume") String dayVolume, @JsonProperty("dayUsageRange") String dayUsageHours, @JsonProperty("nightVolume") String nightVolume, @JsonProperty("nightUsageRange") String nightUsageHours, @JsonProperty("other") String other, @JsonProperty("ussdCode") String ussdCode) {
    // Required strings are trimmed but kept null if absent; the emptiness check below then rejects
    // both null and whitespace-only input.
    this.id = id == null ? null : id.trim();
    this.name = name == null ? null : name.trim();
    this.priceText = priceText == null ? null : priceText.trim();
    // The enum lookups return null for any name not in their map, and the null check below turns
    // that into an exception.
    this.operatorKind =
        Operator.fromPersianName(
            operatorPersianName == null ? null : operatorPersianName.trim());
    this.simTypeKind =
        SimType.fromPersianName(simTypePersianName == null ? null : simTypePersianName.trim());
    this.category = category == null ? null : category.trim();
    this.duration = duration == null ? null : duration.trim();
    this.totalVolume = totalVolume == null ? null : totalVolume.trim();
    this.ussdCode = ussdCode == null ? null : ussdCode.trim();
    // A missing volume unit becomes the empty string, which maps to VolumeUnit.None rather than
    // null, so a pack whose volumes are all unlimited may omit the unit.
    this.volumeUnitKind =
        VolumeUnit.fromPersianName(volumeUnitPersianName == null ? "" :
            volumeUnitPersianName.trim());

    this.dayVolume = dayVolume == null ? "" : dayVolume.trim();
    this.nightVolume = nightVolume == null ? "" : nightVolume.trim();
    this.dayUsageRange = dayUsageHours == null ? "" : dayUsageHours.trim();
    this.nightUsageRange = nightUsageHours == null ? "" : nightUsageHours.trim();
    this.other = other == null ? "" : other.trim();

    // This check must run before parsing: TextUtils.isDigitsOnly returns true for an empty string,
    // so an empty ussdCode would otherwise pass the digit check.
    if (TextUtils.isEmpty(this.id) || TextUtils.isEmpty(this.name) ||
        TextUtils.isEmpty(this.priceText) || TextUtils.isEmpty(this.category) ||

        TextUtils.isEmpty(this.duration) || TextUtils.isEmpty(this.totalVolume) ||
        TextUtils.isEmpty(this.ussdCode)) {
      throw new ProductsProtocolException(
          "Some required arguments of ChRInternetPack constructor is null or empty. the " +
              "ChRInternetPack object is: \n" + this.toJson());
    }

    if (this.operatorKind == null || this.simTypeKind == null || this.volumeUnitKind == null) {
      throw new ProductsProtocolException(
          "one or more fields (operator, simType, volumeUnit) of ChRInternetPack is null or empty" +
              " or" +
              " have " + "unknown value. the ChRInternetPack object is: \n" + this.toJson());
    }

    // check numbers format
    try {
      // priceValue is final, so each path either assigns it here or throws; "10900" gives 10900.0,
      // while "abc" throws.
      priceValue = Double.valueOf(this.priceText);
    } catch (NumberFormatException e) {
      throw new ProductsProtocolException(
          "'price' must be a double number. " + "ChRInternetPack object is: \n" + toJson(), e);
    }

    if (!TextUtils.isDigitsOnly(this.ussdCode)) {
      throw new ProductsProtocolException(
          "'ussdCode' must be an integer. " + "ChRInternetPack object is: \n" + toJson());
    }

    // totalVolume must be one of the two unlimited spellings or a float, and a float needs a real
    // unit. So "10" with an empty unit throws, while an unlimited total with no unit passes.
    if (!isTotalUnlimited()) {
      try {
        this.totalVolumeValue = Float.valueOf(this.totalVolume);
      } catch (NumberFormatException e) {
        throw new ProductsProtocolException(
            "'totalVolume' is neither float nor unlimited. ChRInternetPack object is: \n" +
                toJson(), e);
      }
      if (this.volumeUnitKind == VolumeUnit.None) { // check requirements
        throw new ProductsProtocolException(
            "'totalVolume' is a float number but the 'volumeUnit' is empty." +
                " ChRInternetPack object is: \n" + toJson());
      }
    }

    // Day and night volumes are optional. An empty string skips parsing and leaves the value null;
    // otherwise the same float-or-unlimited and unit rules as the total apply.
    if (!TextUtils.isEmpty(this.dayVolume) && !isDayUnlimited()) {
      try {
        this.dayVolumeValue = Float.valueOf(this.dayVolume);
      } catch (NumberFormatException e) {
        throw new ProductsProtocolException(
            "'dayVolume' is neither float nor unlimited. ChRInternetPack object is: \n" + toJson(),
            e);
      }
      if (this.volumeUnitKind == VolumeUnit.None) { // check requirements
        throw new ProductsProtocolException(
            "'dayVolume' is a float number but the 'volumeUnit' is empty." +
                " ChRInternetPack object is: \n" + toJson());
      }
    }

    if (!TextUtils.isEmpty(this.nightVolume) && !isNightUnlimited()) {
      try {
        this.nightVolumeValue = Float.valueOf(this.nightVolume);
      } catch (NumberFormatException e) {
        throw new ProductsProtocolException(
            "'nightVolume' is neither float nor unlimited. ChRInternetPack object is: \n" +
                toJson(), e);
      }

      if (this.volumeUnitKind == VolumeUnit.None) { // check requirements
        throw new ProductsProtocolException(
            "'nightVolume' is a float number but the 'volumeUnit' is empty." +
                " ChRInternetPack object is: \n" + toJson());
      }
    }
  }

  /**
   * Returns infinity for an unlimited volume and 0 for an absent one before any unit conversion.
   * Otherwise Meg as the target converts to megabytes, and any other target converts to gigabytes.
   */
  private static float convertVolume(Float volumeValue, boolean isUnlimited, VolumeUnit fromUnit,
                                     VolumeUnit toUnit) {
    if(volumeValue == null) return isUnlimited ? Float.POSITIVE_INFINITY : 0;
    return (toUnit == VolumeUnit.Meg) ?
        toMegUnit(volumeValue, fromUnit) :
        toGigUnit(volumeValue, fromUnit);
  }

  /**
   * Divides the pre-tax price by usable gigabytes. With dayUsageGigs 0, day volume plus reserve
   * counts; Float.MAX_VALUE counts night volume only; any other value weights night volume by
   * dayUsageGigs. Example: price 10900 with day 2, night 4 and total 10 gig gives base 10000,
   * remaining 4 and reserve 2. Then 0 yields 10000/4=2500, and 1 yields 10000/(2+4+2)=1250. An
   * unlimited volume makes the divisor infinite and the result 0, and a zero divisor gives
   * infinity.
   */
  @JsonIgnore
  public Double pricePerGig(float dayUsageGigs) {
    if (dayUsageGigs == 0)
      return getBasePrice() / (getDayVolumeIn(VolumeUnit.Gig) +
          getReserveVolume(VolumeUnit.Gig));
    if (dayUsageGigs == Float.MAX_VALUE)
      return getBasePrice() / getNightVolumeIn(VolumeUnit.Gig);
    return getBasePrice() / (getDayVolumeIn(VolumeUnit.Gig) +
        getNightVolumeIn(VolumeUnit.Gig) * dayUsageGigs +
        getReserveVolume(VolumeUnit.Gig));
  }

  @JsonIgnore
  public String formatPricePerGig(float dayUsageGigs) {
    Double result = pricePerGig(dayUsageGigs);
    // Results in [0, 1), including the 0 from unlimited volumes, get a fixed label, and an
    // infinite result from a zero divisor gets another. Anything else is the formatted number with
    // a currency suffix.
    if (result < 1 && result >= 0) {
      return "بسیار ارزان";
    } else {
      return (result == Double.POSITIVE_INFINITY) ? "نامناسب" :
          NumberFormatter.formatNumber(result) + " تومان";
    }
  }

  /**
   * Returns what the total allows beyond the day and night volumes, floored at 0: total 10 gig
   * with day 2 and night 4 gives 4 gig, or 4096 in megabytes. An unlimited day or night volume
   * gives 0; otherwise an unlimited total gives infinity.
   */
  @JsonIgnore
  public Float getRemainingVolume(final VolumeUnit resultVolumeUnit) {
    if (!isDayUnlimited() && !isNightUnlimited()) {
      if (isTotalUnlimited())
        return Float.POSITIVE_INFINITY;
      final Float usedDayVolume = getDayVolumeIn(resultVolumeUnit);
      final Float usedNightVolume = getNightVolumeIn(resultVolumeUnit);
      return Math.max(0, getTotalVolumeIn(resultVolumeUnit) - usedDayVolume - usedNightVolume);
    }
    return 0f;
  }

  /**
   * Pretty-prints this pack with the app's shared mapper, only to enrich the constructor's
   * exception messages; a serialization failure yields a fixed placeholder instead of throwing.
   */
  private String toJson() {
    try {
      return App.getObjectMapper().writer(new DefaultPrettyPrinter()).writeValueAsString(this);
    } catch (JsonProcessingException e) {
      return "{Can't convert to json}";
    }
  }

  /**
   * Divides by 1024 only for positive megabyte input, so 512 gives 0.5; gigabyte, None and
   * non-positive values pass through unchanged.
   */
  public static float toGigUnit(float dataVolumeValue, VolumeUnit fromUnit) {
    if (dataVolumeValue > 0 && fromUnit == VolumeUnit.Meg) {
      return dataVolumeValue / 1024f;
    }
    return dataVolumeValue;
  }

  /**
   * Multiplies by 1024 only for positive gigabyte input, so 2 gives 2048; anything else is
   * returned unchanged.
   */
  public static float toMegUnit(float dataVolumeValue, VolumeUnit fromUnit) {
    if (dataVolumeValue > 0 && fromUnit == VolumeUnit.Gig) {
      return dataVolumeValue * 1024f;
    }
    return dataVolumeValue;
  }

  @JsonIgnore
  public Float getTotalVolumeIn(VolumeUnit unit) {
    return convertVolume(totalVolumeValue, isTotalUnlimited(), volumeUnitKind, unit);
  }

  @JsonProperty("ussdCode")
  public String getUssdCode() {
    return ussdCode;
  }

  @JsonIgnore
  public VolumeUnit getVolumeUnitKind() {
    return volumeUnitKind;
  }

  /**
   * Writes the unit back as its name; None writes the empty string, which the constructor maps to
   * None again.
   */
  @JsonProperty("volumeUnit")
  public String getVolumeUnit() {
    return volumeUnitKind.getPersianName();
  }

  /**
   * Half of getRemainingVolume: infinite when only the total is unlimited, and 0 when day or night
   * is unlimited.
   */
  @JsonIgnore
  public Float getReserveVolume(VolumeUnit resultVolumeUnit) {
    return getRemainingVolume(resultVolumeUnit) * reserveRatio;
  }

  @JsonIgnore
  public boolean hasDayVolume() {
    return !TextUtils.isEmpty(dayVolume);
  }

  @JsonIgnore
  public boolean hasNightVolume() {
    return !TextUtils.isEmpty(nightVolume);
  }

  /**
   * Accepts the unlimited word with or without an inner space. This check and the other two are
   * what let a volume string skip float parsing.
   */
  @JsonIgnore
  public boolean isNightUnlimited() {
    return nightVolume.equals("نامحدود") || nightVolume.equals("نا محدود");
  }

  @JsonIgnore
  public boolean isDayUnlimited() {
    return dayVolume.equals("نامحدود") || dayVolume.equals("نا محدود");
  }

  @JsonIgnore
  public boolean isTotalUnlimited() {
    return totalVolume.equals("نامحدود") || totalVolume.equals("نا محدود");
  }

  @JsonProperty("category")
  public String getCategory() {
    return category;
  }

  @JsonProperty("duration")
  public String getDuration() {
    return duration;
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("nightUsageRange")
  public String getNightUsageRange() {
    return nightUsageRange;
  }

  @JsonIgnore
  public Float getNightVolumeValue() {
    return nightVolumeValue;
  }

  @JsonProperty("nightVolume")
  public String getNightVolume() {
    return nightVolume;
  }

  @JsonProperty("dayUsageRange")
  public String getDayUsageRange() {
    return dayUsageRange;
  }

  @JsonIgnore
  public Float getDayVolumeValue() {
    return dayVolumeValue;
  }

  @JsonProperty("dayVolume")
  public String getDayVolume() {
    return dayVolume;
  }

  @JsonIgnore
  public Operator getOperatorKind() {
    return operatorKind;
  }

  /**
   * Operator, SIM type and volume unit are written as their Persian names, so the output matches
   * what the constructor parses.
   */
  @JsonProperty("operator")
  public String getOperator() {
    return operatorKind.getPersianName();
  }

  @JsonProperty("other")
  public String getOther() {
    return other;
  }

  @JsonIgnore
  public SimType getSimTypeKind() {
    return simTypeKind;
  }

  @JsonProperty("simType")
  public String getSimType() {
    return simTypeKind.getPersianName();
  }

  /**
   * Removes the amount added on top of the base: 10900 gives 10000, and getTaxAmount then gives
   * 900.
   */
  @JsonIgnore
  public Double getBasePrice() {
    return priceValue / 1.09;
  }

  @JsonIgnore
  public Double getTaxAmount() {
    return getPriceValue() - getBasePrice();
  }

  @JsonIgnore
  public Double getPriceValue() {
    return priceValue;
  }

  @JsonProperty("price")
  public String getPriceText() {
    return priceText;
  }

  @JsonIgnore
  public Float getTotalVolumeValue() {
    return totalVolumeValue;
  }

  @JsonProperty("totalVolume")
  public String getTotalVolume() {
    return totalVolume;
  }

  @JsonIgnore
  public Float getNightVolumeIn(VolumeUnit unit) {
    return convertVolume(nightVolumeValue, isNightUnlimited(), volumeUnitKind, unit);
  }

  @JsonIgnore
  public Float getDayVolumeIn(VolumeUnit unit) {
    return convertVolume(dayVolumeValue, isDayUnlimited(), volumeUnitKind, unit);
  }

  /**
   * Operators are keyed by Persian name in a map that the static block fills after all constants
   * exist. fromPersianName returns null for unknown or null names, and the constructor turns that
   * into an exception.
   */
  public enum Operator {
    mtn("ایرانسل", Operator2.Irancell), mci("همراه اول", Operator2.HamrahAval),
    rtl("رایتل", Operator2.Rightel);

    private static final HashMap<String, Operator> operatorsByPersianName =
        new HashMap<>(Operator.values().length);

    static {
      for (Operator operator : Operator.values())
        operatorsByPersianName.put(operator.getPersianName(), operator);
    }

    private final String persianName;
    private final Operator2 carrier;

    Operator(String persianName, Operator2 carrier) {
      this.persianName = persianName;
      this.carrier = carrier;
    }

    public static Operator fromPersianName(String persianName) {
      return operatorsByPersianName.get(persianName);
    }

    public String getPersianName() {
      return persianName;
    }

    public Operator2 getCarrier() {
      return carrier;
    }
  }

  /**
   * mobileNames and simTypeNames both hold only the PrePaid and PostPaid names, leaving out TdLte.
   * The getters return these shared mutable sets themselves, and fromPersianName matches only the
   * long name, never shortName.
   */
  public enum SimType {
    PrePaid("معمولی اعتباری", "اعتباری"), PostPaid("معمولی دایمی", "دائمی"),
    TdLte("ثابت اعتباری", "ثابت (TD-LTE)");

    private static final HashSet<String> allPersianNames = new HashSet<>(SimType.values().length);
    private static final HashSet<String> mobileNames = new HashSet<>(SimType.values().length);
    private static final HashSet<String> simTypeNames = new HashSet<>(SimType.values().length);
    private static final HashMap<String, SimType> simTypesByName = new HashMap<>(SimType.values().length);

    static {
      Collections.addAll(allPersianNames, PrePaid.getPersianName(), PostPaid.getPersianName(), TdLte.getPersianName());
      Collections.addAll(mobileNames, PrePaid.getPersianName(), PostPaid.getPersianName());
      Collections.addAll(simTypeNames, PrePaid.getPersianName(), PostPaid.getPersianName());
      for (SimType simType : SimType.values())
        simTypesByName.put(simType.getPersianName(), simType);
    }

    private final String persianName;
    private final String shortName;

    SimType(String persianName, String shortName) {
      this.persianName = persianName;
      this.shortName = shortName;
    }

    public static SimType fromPersianName(String persianName) {
      return simTypesByName.get(persianName);
    }

    public static HashSet<String> getMobileNames() {
      return mobileNames;
    }

    public static HashSet<String> getAllPersianNames() {
      return allPersianNames;
    }

    public static HashSet<String> getSimTypeNames() {
      return simTypeNames;
    }

    public String getPersianName() {
      return persianName;
    }

    public String getShortName() {
      return shortName;
    }
  }

  /**
   * Besides each unit's short name, the map accepts a longer spelling for Gig and for Meg, and the
   * empty string maps to None; any other name gives null and fails the constructor's check.
   */
  public enum VolumeUnit {
    Meg("مگ"), Gig("گیگ"), None("");

    private static final HashMap<String, VolumeUnit> unitsByPersianName =
        new HashMap<>(VolumeUnit.values().length);

    static {
      for (VolumeUnit unit : VolumeUnit.values())
        unitsByPersianName.put(unit.getPersianName(), unit);
      unitsByPersianName.put("گیگابایت", Gig);
      unitsByPersianName.put("مگابایت", Meg);
    }

    String persianName;

    VolumeUnit(String persianName) {
      this.persianName = persianName;
    }

    public static VolumeUnit fromPersianName(String persianName) {
      return unitsByPersianName.get(persianName);
    }

    public String getPersianName() {
      return persianName;
    }
  }
}
