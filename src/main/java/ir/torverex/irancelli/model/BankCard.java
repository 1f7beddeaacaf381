/*
 * Holds a labelled 16-digit bank card number, converts it to and from JSON under the keys "Label"
 * and "No", and offers static helpers that validate and space-group card numbers. Equality and
 * hash code depend on the number only, so changing the label never affects them.
 */
package ir.torverex.irancelli.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCard {

	private String label;
	private final String number;

	public BankCard(JSONObject jsonObject) throws JSONException {
		label = jsonObject.getString("Label");
		number = jsonObject.getString("No");
	}

	/**
	 * Only checks that each fifth position, starting at index 4, is a space, not that the others
	 * are digits: "1234 5678" passes, "12345678" fails, and an empty string passes.
	 */
	public static boolean isSpacedFormat(String string) {
		boolean good = true;
		for (int i = 4; i < string.length(); i += 5) {
			if (string.charAt(i) != ' ') {
				good = false;
				break;
			}
		}
		return good;
	}

	/**
	 * Removes spaces and then puts one before every fourth character, so "1234567890123456"
	 * becomes "1234 5678 9012 3456", which is 19 characters, the builder's capacity.
	 */
	public static String formatWithSpaces(String str) {
		str = str.replace(" ", "");
		StringBuilder string = new StringBuilder(19);
		for (int i = 0; i < str.length(); i++) {
			if (i > 0 && i % 4 == 0)
				string.append(" ");
			string.append(str.charAt(i));
		}
		return string.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return (this == obj) ||
				(obj instanceof BankCard && number.equals(((BankCard) obj).number));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Label", label);
		jsonObject.put("No", number);
		return jsonObject;
	}

	public BankCard(String cardLabel, String cardNumber) {
		if (!isValidCardNumber(cardNumber) ||
				cardLabel == null ||
				cardLabel.isEmpty())
			throw new IllegalArgumentException("cardNumber or cardLabel are null or have invalid content");

		this.label = cardLabel;
		this.number = cardNumber;
	}

	public static boolean isValidCardNumber(String cardNumber) {
		return (!(cardNumber.isEmpty())) &&
				cardNumber.matches("^\\d{16}$");
	}

	public String getLabel() {
		return label;
	}

	public String getNumber() {
		return number;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public int hashCode() {
		return number.hashCode();
	}
}
