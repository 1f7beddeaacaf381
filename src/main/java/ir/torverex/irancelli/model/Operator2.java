/*
 * Lists three operators. Each carries a Persian display name, a form theme, a drawable resource, a
 * SimOperators constant and an inclusive amount range, which isValidAmount checks.
 */
package ir.torverex.irancelli.model;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.config.SimOperators;

public enum Operator2 {
	Irancell ("ایرانسل",
			SimpleFormTheme.Irancell,
			R.drawable.gradient_item_background_irancell,
			SimOperators.Operator.IRANCELL, 10000, 1000000),
	HamrahAval ("همراه اول",
			SimpleFormTheme.HamrahAval,
			R.drawable.gradient_item_background_hamrah_aval,
			SimOperators.Operator.HAMRAHAVAL, 50000, 1000000),
	Rightel ("رایتل",
			SimpleFormTheme.Rightel,
			R.drawable.gradient_item_background_rightel,
			SimOperators.Operator.RIGHTEL, 10000, 500000);

	private final String displayName;
	private final SimpleFormTheme operatorId;
	private final SimOperators.Operator logo;
	private final int iconRes;
	private final int minValue;
	private final int maxValue;

	/**
	 * Arguments arrive in the order the constants use: the drawable is third and is stored in
	 * iconRes, and the SimOperators constant is fourth and is stored in logo.
	 */
	Operator2(String displayName, SimpleFormTheme operatorId, int iconRes, SimOperators.Operator logo, int minValue, int maxValue) {
		this.displayName = displayName;
		this.operatorId = operatorId;
		this.iconRes = iconRes;
		this.logo = logo;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public String getDisplayName() {
		return displayName;
	}

	public SimpleFormTheme getOperatorId() {
		return operatorId;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public SimOperators.Operator getLogo() {
		return logo;
	}

	/**
	 * Both bounds are inclusive: for HamrahAval, 50000 and 1000000 pass, while 10000 fails.
	 */
	public boolean isValidAmount(int amount) {
		return amount >= minValue && amount <= maxValue;
	}
}
