/*
 * Shows a three-step guide whose buttons send USSD codes through the hosting
 * TimedCallbackActivity, log analytics events, or start the charge flow. onCreateView inflates the
 * layout, checks that a host activity exists, hands the three step view groups to the stepper, and
 * then binds six buttons to static handlers. Each handler gets the activity captured when the view
 * was created. The handlers share no fields, so their behaviour depends only on that activity.
 */
package ir.torverex.irancelli.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.ScreenLauncher;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.widget.StepViewHolder;

import java.util.Arrays;

public class BoomPacksFragment extends Fragment {

	/**
	 * Each fragment instance gets its own stepper; its groups are set only in onCreateView, after
	 * the host check passes.
	 */
	private final UiUtils.StepLayoutManager stepper = new UiUtils.StepLayoutManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_encourage_boom_packs, container, false);
		// The cast requires the host to be a TimedCallbackActivity; any other host throws
		// ClassCastException here, before the null check runs.
		TimedCallbackActivity a = (TimedCallbackActivity) getActivity();
		// getActivity() is null when the fragment is not attached. The toast then uses the
		// application context, and the bare view is returned with no step groups or listeners, so
		// its buttons do nothing.
		if (a == null) {
			UiUtils.showToast(App.getContext(), "\u062e\u0637\u0627\u06cc\u06cc \u0627\u062a\u0641\u0627\u0642 \u0627\u0641\u062a\u0627\u062f. \u0644\u0637\u0641\u0627 \u0635\u0641\u062d\u0647 \u0631\u0627 \u0628\u0628\u0646\u062f\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0628\u0627\u0632 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
			Logger.logInfo("BoomPacksFrag", "getActivity() of the fragment returned null.");
			return view;
		}

		// List order sets step order: each holder bundles one step's title, body and image views.
		stepper.setGroups(Arrays.asList(
				new StepViewHolder<>(view.findViewById(R.id.step1_title), view.findViewById(R.id.step1_body), view.findViewById(R.id.step1_img)),
				new StepViewHolder<>(view.findViewById(R.id.step2_title), view.findViewById(R.id.step2_body), view.findViewById(R.id.step2_img)),
				new StepViewHolder<>(view.findViewById(R.id.step3_title), view.findViewById(R.id.step3_body), view.findViewById(R.id.step3_img))
		));

		// Every lambda captures a from creation time instead of calling getActivity() again on
		// click.
		view.findViewById(R.id.s1_bom).setOnClickListener(v -> onSelectBoomClick(a, v));
		view.findViewById(R.id.s3_bom).setOnClickListener(v -> onBuyBoomClick(a, v));
		view.findViewById(R.id.s1_bom_p).setOnClickListener(v -> onSelectBoomPlusClick(a, v));
		view.findViewById(R.id.s3_bom_p).setOnClickListener(v -> onBuyBoomPlusClick(a, v));
		view.findViewById(R.id.s2_mande).setOnClickListener(v -> onRemainingClick(a, v));
		view.findViewById(R.id.s2_kharid).setOnClickListener(v -> onIncreaseCreditClick(a, v));
		return view;
	}

	private static void onSelectBoomClick(TimedCallbackActivity a, View v) {
		// Select and buy send the same code with the same colour resource; only the logged event
		// tells them apart.
		a.sendUssdWithId("*555*5*5*1", R.color.Dark);
		Analytics.logEvent(Analytics.Event.Encourage_Boom_SelectBoom);
	}
	private static void onBuyBoomClick(TimedCallbackActivity a, View v) {
		a.sendUssdWithId("*555*5*5*1", R.color.Dark);
		Analytics.logEvent(Analytics.Event.Encourage_Boom_BuyBoom);
	}
	private static void onSelectBoomPlusClick(TimedCallbackActivity a, View v) {
		a.sendUssdWithId("*555*5*5*2", R.color.Dark);
		Analytics.logEvent(Analytics.Event.Encourage_Boom_SelectBoomPlus);
	}
	private static void onBuyBoomPlusClick(TimedCallbackActivity a, View v) {
		a.sendUssdWithId("*555*5*5*2", R.color.Dark);
		Analytics.logEvent(Analytics.Event.Encourage_Boom_BuyBoomPlus);
	}
	/**
	 * Unlike the other handlers, this one logs no analytics event.
	 */
	private static void onRemainingClick(TimedCallbackActivity a, View v) {
		a.sendUssdWithId("*555*1*2", R.color.Dark);
	}
	private static void onIncreaseCreditClick(TimedCallbackActivity a, View v) {
		// The activity's result handler and its startActivity/startActivityForResult method
		// references let ScreenLauncher open screens on the activity's behalf, with
		// Operator2.Irancell passed as the operator.
		ScreenLauncher.startNewChargeFlow(a, a.getResultHandler(), a::startActivity, a::startActivityForResult, Operator2.Irancell);
		Analytics.logEvent(Analytics.Event.Encourage_Boom_IncrCredit);
	}

}
