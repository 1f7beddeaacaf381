/*
 * Holds the data for one plan. Every field is set once in a constructor and read through a getter.
 * The nested ChargeOption pairs an option name with a Provider typed on TimedCallbackActivity.
 */
package ir.torverex.irancelli.model;

import android.view.Gravity;

import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.interfaces.Provider;

import java.util.ArrayList;

/**
 * One operator service shown to the user: its title, description, options and row style.
 */
public class ChargePlan {

	private final String name;
	private final Analytics.Event category;
	private final String description;
	private final String title;
	private final ArrayList<ChargeOption> options;
	private final boolean featured;
	private final int backgroundRes;
	/**
	 * A Gravity constant; the shorter constructor uses Gravity.CENTER.
	 */
	private final int textGravity;
	private final boolean enabled;

	/**
	 * The options list is kept as passed, not copied, so later changes to it show in the plan. It
	 * may be null, as the shorter constructor passes, so callers of getOptions must handle null.
	 */
	public ChargePlan(String name, Analytics.Event category, String description, String title, ArrayList<ChargeOption> options, boolean featured, boolean enabled, int backgroundRes, int textGravity) {
		this.name = name;
		this.category = category;
		this.description = description;
		this.title = title;
		this.options = options;
		this.featured = featured;
		this.backgroundRes = backgroundRes;
		this.textGravity = textGravity;
		this.enabled = enabled;
	}

	public ChargePlan(String name, Analytics.Event category, String title, boolean featured, boolean enabled, int backgroundRes) {
		// Here the description is empty, options are null and the text is centred.
		this(name, category, "", title, null, featured, enabled, backgroundRes, Gravity.CENTER);
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<ChargeOption> getOptions() {
		return options;
	}

	public Analytics.Event getCategory() {
		return category;
	}

	public int getBackgroundRes() {
		return backgroundRes;
	}

	public String getName() {
		return name;
	}

	public int getTextGravity() {
		return textGravity;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isFeatured() {
		return featured;
	}

	/**
	 * One selectable entry of a plan: a name plus a provider, both stored unchanged and returned
	 * by the getters.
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
