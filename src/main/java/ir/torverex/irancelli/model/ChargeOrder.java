/*
 * Models one charge request for an operator and turns it into a USSD dial string through
 * buildUssdCode. The request is a direct charge, a Direct_Wonderful or Direct_Bill charge, or a
 * Charge_Card purchase. Every constructor except the JSON one fills the fields through initialize,
 * and the index-based constructors look up the value in per-operator tables. The JSON constructor
 * reads back what toJson writes and then normalises card ids for Direct_Wonderful orders. An
 * optional bank card number, checked by setBankCardId, becomes the last segment of the USSD
 * string.
 */
package ir.torverex.irancelli.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChargeOrder {

	private Operator2 operator;
	private ChargeType type;
	private String value;
	/**
	 * cardId holds a card index or count, and -1 means none. cardCount is -1 for direct charges.
	 */
	private int cardId, cardCount;
	private String phoneNumber;
	private String bankCardId;
	private Date date;

	/**
	 * Direct charge with its value given as a string. cardId and cardCount stay -1, and no bank
	 * card or date is set.
	 */
	public ChargeOrder(Operator2 operator, String phoneNumber, ChargeType type, String value) {
		initialize(operator, phoneNumber, null, null, type, value, -1, -1);
	}

	/**
	 * The long form names the whole service and the short form only the variant. Direct_Wonderful
	 * gets a different label for Rightel.
	 */
	public static String describeType(ChargeType type, boolean short_, Operator2 operator) {
		if (!short_) {
			switch (type) {
				case Direct_Normal:
					return "شارژ مستقیم";
				case Direct_Wonderful:
					//noinspection SpellCheckingInspection
					return operator == Operator2.Rightel ? "شارژ شورانگیز" : "شارژ شگفت انگیز";
				case Direct_Bill:
					return "پرداخت قبض دائمی";
				case Charge_Card:
					return "کارت شارژ";
			}
		} else {
			switch (type) {
				case Direct_Normal:
					return "عادی";
				case Direct_Wonderful:
					//noinspection SpellCheckingInspection
					return operator == Operator2.Rightel ? "شورانگیز" : "شگفت انگیز";
				case Direct_Bill:
					return "قبض دائمی";
				case Charge_Card:
					return "کارت شارژ";
			}
		}
		return "";
	}

	private void initialize(Operator2 operator, String phoneNumber, String bankCardId, Date date, ChargeType type, String value, int cardId, int cardCount) {
		this.operator = operator;
		this.type = type;
		this.phoneNumber = phoneNumber;
		this.value = value;
		this.cardId = cardId;
		this.date = date;
		this.cardCount = cardCount;
		this.bankCardId = bankCardId;
	}

	/**
	 * The date is written as epoch milliseconds and left out when null. In org.json, putting a
	 * null value drops the key, so a null phone number or bank card id is read back as null
	 * through optString.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Operator", operator);
		jsonObject.put("SharjType", type);
		jsonObject.put("PhoneNumber", phoneNumber);
		jsonObject.put("Value", value);
		jsonObject.put("SharjCardID", cardId);
		if (date != null)
			jsonObject.put("Date", date.getTime());
		jsonObject.put("CardCount", cardCount);
		jsonObject.put("BankCardID", bankCardId);
		return jsonObject;
	}

	/**
	 * Example: an Irancell Charge_Card order with cardId 3 and cardCount 2 gives "*2*1*3*2". An
	 * Irancell Direct_Wonderful order to phone P with cardId 5 gives "*1*P*2*5". A bank card
	 * number, if set, is appended after another star.
	 */
	public String buildUssdCode() {
		String ussdCode = "";
		if (type == ChargeType.Charge_Card) {
			ussdCode += "*2" + "*" + operatorCode(operator) + "*" + cardId + "*" + cardCount;
		} else {
			// HamrahAval direct orders of every type put cardId right after the phone number, with
			// no type segment.
			if (operator == Operator2.HamrahAval) {
				ussdCode += "*1" + "*" + phoneNumber + "*" + cardId;
			} else {
				ussdCode += "*1" + "*" + phoneNumber + "*" + typeCode(type) + "*";
				if (type == ChargeType.Direct_Wonderful) {
					ussdCode += cardId;
				} else {
					ussdCode += value;
				}
			}
		}
		if (bankCardId != null) {
			ussdCode += "*" + bankCardId;
		}
		return ussdCode;
	}

	/**
	 * Null clears the card. Any other value must be exactly 16 digits, so spaced or dashed numbers
	 * throw IllegalArgumentException.
	 */
	public void setBankCardId(String bankCardId) {
		if (bankCardId != null && !BankCard.isValidCardNumber(bankCardId))
			throw new IllegalArgumentException("Invalid credit card No as an input! it must be 16 digits without any other chars.");
		this.bankCardId = bankCardId;
	}

	/**
	 * The value comes from amountForIndex; for example, Rightel index 2 gives "50000". An index
	 * outside the table gives null.
	 */
	public ChargeOrder(Operator2 operator, String phoneNumber, int cardIndex, int cardCount) {
		initialize(operator, phoneNumber, null, null, ChargeType.Charge_Card, amountForIndex(operator, cardIndex), cardIndex, cardCount);
	}

	/**
	 * Irancell uses wonderfulAmount, so cardIndex is a card count there. If the operator and type
	 * match none of the three branches, initialize is never called and every field keeps its Java
	 * default of null or zero.
	 */
	public ChargeOrder(Operator2 operator, ChargeType type, String phoneNumber, int cardIndex) {
		if (operator == Operator2.HamrahAval && type == ChargeType.Direct_Normal) {
			initialize(Operator2.HamrahAval, phoneNumber, null, null, ChargeType.Direct_Normal, hamrahAmount(cardIndex), cardIndex, -1);
		} else if (operator == Operator2.Irancell && type == ChargeType.Direct_Wonderful) {
			initialize(Operator2.Irancell, phoneNumber, null, null, ChargeType.Direct_Wonderful, wonderfulAmount(cardIndex), cardIndex, -1);
		} else if (operator == Operator2.Rightel && type == ChargeType.Direct_Wonderful) {
			initialize(Operator2.Rightel, phoneNumber, null, null, ChargeType.Direct_Wonderful, rightelAmount(cardIndex), cardIndex, -1);
		}
	}

	public ChargeOrder(Operator2 operator, String phoneNumber, String bankCardId, Date date, ChargeType type, String value, int cardId, int cardCount) {
		initialize(operator, phoneNumber, bankCardId, date, type, value, cardId, cardCount);
	}

	/**
	 * A top-level JSON value that is not an object makes the cast throw ClassCastException.
	 */
	public ChargeOrder(String jsonStr) throws JSONException, ClassNotFoundException {
		this((JSONObject) new JSONTokener(jsonStr).nextValue());
	}

	/**
	 * If Operator, SharjType, Value, SharjCardID or CardCount is missing, a JSONException is
	 * thrown. Operator and type names must match enum constants, or valueOf throws.
	 */
	public ChargeOrder(JSONObject jsonObject) throws JSONException, ClassNotFoundException {
		this.operator = Operator2.valueOf(jsonObject.getString("Operator"));
		this.type = ChargeType.valueOf(jsonObject.getString("SharjType"));
		this.value = jsonObject.getString("Value");
		this.cardId = jsonObject.getInt("SharjCardID");
		this.cardCount = jsonObject.getInt("CardCount");
		this.phoneNumber = jsonObject.optString("PhoneNumber", null);
		this.bankCardId = jsonObject.optString("BankCardID", null);
		if (bankCardId != null)
			bankCardId = bankCardId.replace("-", "");
		this.date = null;
		// isNull is true for a missing key as well as for a JSON null, so an order saved without a
		// date reads back with a null date.
		if (!jsonObject.isNull("Date")) {
			date = new Date(jsonObject.getLong("Date"));
		}

		// Normalize the stored card id of wonderful charges
		if (operator == Operator2.Irancell && type == ChargeType.Direct_Wonderful) {
			// A missing count is taken from the value, so "50000" gives 5. A cardId of 3 or 4, or
			// of 5 with the value "200000", is reset to -1.
			if (cardId == -1) {
				cardId = irancellAmountToCount(value);
			} else if (cardId == 3 ||
					cardId == 4 ||
					(cardId == 5 && value.equals("200000"))) {
				cardId = -1;
			}
		} else if (operator == Operator2.Rightel && type == ChargeType.Direct_Wonderful && cardId == -1) {
			cardId = rightelAmountToIndex(value);
		}
	}

	/**
	 * Charge_Card has no case and falls back to "-10". buildUssdCode calls this only for direct
	 * types.
	 */
	public static String typeCode(ChargeType type) {
		switch (type) {
			case Direct_Normal:
				return "1";
			case Direct_Wonderful:
				return "2";
			case Direct_Bill:
				return "3";
		}
		return "-10";
	}

	/**
	 * HamrahAval and Irancell share a table for indexes 1 to 7, and Rightel has indexes 1 to 5.
	 * Any other index leaves the inner switch and gives null, while the per-operator tables below
	 * give an empty string.
	 */
	public static String amountForIndex(Operator2 operator, int cardIndex) {
		switch (operator) {
			case HamrahAval:
			case Irancell:
				switch (cardIndex) {
					case 1:
						return "10000";
					case 2:
						return "20000";
					case 3:
						return "50000";
					case 4:
						return "100000";
					case 5:
						return "200000";
					case 6:
						return "500000";
					case 7:
						return "1000000";
				}
				break;
			case Rightel:
				switch (cardIndex) {
					case 1:
						return "20000";
					case 2:
						return "50000";
					case 3:
						return "100000";
					case 4:
						return "200000";
					case 5:
						return "500000";
				}
				break;
		}
		return null;
	}

	/**
	 * Use {@link #irancellAmountToCount(String)} for converting rial values back to card counts
	 *
	 * @param cardCount count of cards: 1, 2, 5, 10 or 20
	 * @return the currency value in rial, or an empty string for other counts
	 */
	public static String wonderfulAmount(int cardCount) {
		return cardCount == 1 ? "10000" :
				cardCount == 2 ? "20000" :
						cardCount == 5 ? "50000" :
								cardCount == 10 ? "100000" :
										cardCount == 20 ? "200000" : "";
	}

	/**
	 * Use {@link #rightelAmountToIndex(String)} for converting rial values back to indexes
	 *
	 * @param index index of cards from 1 to 6
	 * @return the currency value in rial, or an empty string for other indexes
	 */
	public static String rightelAmount(int index) {
		switch (index) {
			case 1:
				return "20000";
			case 2:
				return "50000";
			case 3:
				return "100000";
			case 4:
				return "200000";
			case 5:
				return "500000";
			case 6:
				return "1000000";
		}
		return "";
	}

	/**
	 * Use {@link #hamrahAmountToIndex(String)} to get index from amounts
	 *
	 * @param index index of card from 1 to 5
	 * @return the currency value in rial, or an empty string for other indexes
	 */
	public static String hamrahAmount(int index) {
		switch (index) {
			case 1:
				return "50000";
			case 2:
				return "100000";
			case 3:
				return "200000";
			case 4:
				return "500000";
			case 5:
				return "1000000";
		}
		return "";
	}

	/**
	 * Converts string values to integers
	 *
	 * @param amount string value in rial
	 * @return in range of 1 to 5, 1 for unknown amounts
	 */
	public static int hamrahAmountToIndex(String amount) {
		// "50000" has no case of its own, so it returns 1 through the default, the same as unknown
		// amounts.
		switch (amount) {
			case "100000":
				return 2;
			case "200000":
				return 3;
			case "500000":
				return 4;
			case "1000000":
				return 5;
			default:
				return 1;
		}
	}

	/**
	 * Converts string values to integers
	 *
	 * @param amount amount string value of 10000, 20000, 50000, 100000, or 200000
	 * @return 1, 2, 5, 10 or 20, or -1 for unknown amounts
	 */
	public static int irancellAmountToCount(String amount) {
		switch (amount) {
			case "10000":
				return 1;
			case "20000":
				return 2;
			case "50000":
				return 5;
			case "100000":
				return 10;
			case "200000":
				return 20;
			default:
				return -1;
		}
	}

	public static int rightelAmountToIndex(String amount) {
		switch (amount) {
			case "20000":
				return 1;
			case "50000":
				return 2;
			case "100000":
				return 3;
			case "200000":
				return 4;
			case "500000":
				return 5;
			case "1000000":
				return 6;
			default:
				return -1;
		}
	}

	public static String operatorName(Operator2 operator) {
		switch (operator) {
			case Irancell:
				return "ایرانسل";
			case HamrahAval:
				return "همراه اول";
			case Rightel:
				return "رایتل";
		}
		return "";
	}

	public static String operatorCode(Operator2 operator) {
		switch(operator){
			case Irancell:
				return "1";
			case HamrahAval:
				return "2";
			case Rightel:
				return "3";
		}
		return "-10";
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public ChargeOrder clone() {
		return new ChargeOrder(operator, phoneNumber, bankCardId, date, type, value, cardId, cardCount);
	}

	public String getBankCardId() {
		return bankCardId;
	}

	public int getCardCount() {
		return cardCount;
	}

	public int getCardId() {
		return cardId;
	}

	public ChargeType getType() {
		return type;
	}

	public String getTitle(boolean short_) {
		return describeType(type, short_, operator);
	}

	public Date getDate() {
		return date;
	}

	public Operator2 getOperator() {
		return operator;
	}

	public String getOperatorName() {
		return operatorName(this.operator);
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getValue() {
		return value;
	}

	public enum ChargeType {
		Direct_Normal, Direct_Wonderful, Direct_Bill, Charge_Card
	}
}
