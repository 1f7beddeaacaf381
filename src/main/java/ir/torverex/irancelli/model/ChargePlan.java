package ir.torverex.irancelli.model;

import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.interfaces.Provider;

import java.util.ArrayList;

/**
 * One charge offering shown to the user, with optional sub-options and an amount range.
 */
public class ChargePlan {

	private final String title;
	private final Analytics.Event category;
	private final String subtitle;
	private final String code;
	private final ArrayList<ChargeOption> options;
	private final boolean featured;
	private final int minAmount;
	private final int maxAmount;
	private final boolean enabled;

	public ChargePlan(String title, Analytics.Event category, String subtitle, String code, ArrayList<ChargeOption> options, boolean featured, boolean enabled, int minAmount, int maxAmount) {
		this.title = title;
		this.category = category;
		this.subtitle = subtitle;
		this.code = code;
		this.options = options;
		this.featured = featured;
		this.minAmount = minAmount;
		this.maxAmount = maxAmount;
		this.enabled = enabled;
	}

	public ChargePlan(String title, Analytics.Event category, String subtitle, boolean featured, boolean enabled, int minAmount) {
		// Here the code is empty, options are null and maxAmount is fixed at 17; note that
		// subtitle goes into the subtitle slot, not the code slot.
		this(title, category, "", subtitle, null, featured, enabled, minAmount, 17);
	}

	public String getSubtitle() {
		return subtitle;
	}

	public ArrayList<ChargeOption> getOptions() {
		// May be null for plans made with the short constructor; the list is shared, not copied.
		return options;
	}

	public Analytics.Event getCategory() {
		return category;
	}

	public int getMinAmount() {
		return minAmount;
	}

	public String getTitle() {
		return title;
	}

	public int getMaxAmount() {
		return maxAmount;
	}

	public String getCode() {
		return code;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isFeatured() {
		return featured;
	}

	/**
	 * A named choice inside a plan; product supplies the activity that handles it.
	 */
	public static class ChargeOption {
		private final String name;
		private final Provider<TimedCallbackActivity> product;

		public ChargeOption(String name, Provider<TimedCallbackActivity> product) {
			this.name = name;
			this.product = product;
		}

		public Provider<TimedCallbackActivity> getProduct() {
			return product;
		}

		public String getName() {
			return name;
		}
	}
}
