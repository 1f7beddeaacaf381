/*
 * Immutable service entry with a number, code and name. The constructor accepts only service
 * numbers 1 through 6, so 0 or 7 throws IllegalArgumentException.
 */
package ir.torverex.irancelli.model;

@SuppressWarnings("unused")
public class CompanyService {

  private final int serviceNo;
  private final int code;
  private final String name;

  public CompanyService(int serviceNo, int code, String name) {
    if (serviceNo < 1 || serviceNo > 6) {
      throw new IllegalArgumentException(
          "Company Service No: " + serviceNo + " should not be less than 1 or more than 6");
    }
    this.serviceNo = serviceNo;
    this.code = code;
    this.name = name;
  }

  public int getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public int getServiceNo() {
    return serviceNo;
  }
}
