/*
 * Shows a three-step guide whose buttons send USSD codes, open an SMS draft, or start the charge
 * flow, all through the hosting TimedCallbackActivity. onCreateView inflates the layout, and it
 * stops early with a toast if no activity is attached. Otherwise it gives the three step view
 * groups to the stepper and binds five buttons to static handlers. Each handler uses only the
 * activity captured at view creation and, except onRemainingClick, logs an analytics event.
 */
package ir.torverex.irancelli.fragments2;

import android.content.Intent;
import android.net.Uri;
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

public class PishvazMusicFragment extends Fragment {

	/**
	 * Each fragment instance has its own stepper, filled in onCreateView only when an activity is
	 * attached.
	 */
	private final UiUtils.StepLayoutManager stepper = new UiUtils.StepLayoutManager();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_pishvaz_music, container, false);
		// A host that is not a TimedCallbackActivity fails this cast with ClassCastException.
		TimedCallbackActivity a = (TimedCallbackActivity) getActivity();
		// When detached, the toast uses the application context and the view comes back with no
		// listeners.
		if (a == null) {
			UiUtils.showToast(App.getContext(), "\u062e\u0637\u0627\u06cc\u06cc \u0627\u062a\u0641\u0627\u0642 \u0627\u0641\u062a\u0627\u062f. \u0644\u0637\u0641\u0627 \u0635\u0641\u062d\u0647 \u0631\u0627 \u0628\u0628\u0646\u062f\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0628\u0627\u0632 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
			Logger.logInfo("PishvazMusicServiceFrag", "getActivity() of the fragment returned null.");
			return view;
		}

		// The three holders are given in step order, each with its title, body and image view.
		stepper.setGroups(Arrays.asList(
				new StepViewHolder<>(view.findViewById(R.id.step1_title), view.findViewById(R.id.step1_body), view.findViewById(R.id.step1_img)),
				new StepViewHolder<>(view.findViewById(R.id.step2_title), view.findViewById(R.id.step2_body), view.findViewById(R.id.step2_img)),
				new StepViewHolder<>(view.findViewById(R.id.step3_title), view.findViewById(R.id.step3_body), view.findViewById(R.id.step3_img))
		));

		// The change and activation buttons both lead to the same code; see onChangeClick.
		view.findViewById(R.id.change).setOnClickListener(v -> onChangeClick(a, v));
		view.findViewById(R.id.s2_activation).setOnClickListener(v -> onEnableClick(a, v));
		view.findViewById(R.id.s2_de_activation).setOnClickListener(v -> onDisableClick(a, v));
		view.findViewById(R.id.s1_mande).setOnClickListener(v -> onRemainingClick(a, v));
		view.findViewById(R.id.s1_kharid).setOnClickListener(v -> onIncreaseCreditClick(a, v));
		return view;
	}

	private static void onChangeClick(TimedCallbackActivity a, View v) {
		// onEnableClick sends this same code, so the two differ only in the logged event.
		a.sendUssdWithId("*777", R.color.Dark);
		Analytics.logEvent(Analytics.Event.Pishvaz_Music_Change);
	}
	private static void onEnableClick(TimedCallbackActivity a, View v) {
		a.sendUssdWithId("*777", R.color.Dark);
		Analytics.logEvent(Analytics.Event.Pishvaz_Music_Enable);
	}
	private static void onDisableClick(TimedCallbackActivity a, View v) {
		// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to that number with the
		// body filled in; the user still has to send it. If no app handles the intent,
		// startActivity throws ActivityNotFoundException.
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:7575"));
		smsIntent.putExtra("sms_body","ENS");
		a.startActivity(smsIntent);
		Analytics.logEvent(Analytics.Event.Pishvaz_Music_Disable);
	}
	/**
	 * This handler logs no analytics event.
	 */
	private static void onRemainingClick(TimedCallbackActivity a, View v) {
		a.sendUssdWithId("*555*1*2", R.color.Dark);
	}
	private static void onIncreaseCreditClick(TimedCallbackActivity a, View v) {
		// The activity's result handler and its launch methods go to ScreenLauncher, so any result
		// returns through that activity.
		ScreenLauncher.startNewChargeFlow(a, a.getResultHandler(), a::startActivity, a::startActivityForResult, Operator2.Irancell);
		Analytics.logEvent(Analytics.Event.Pishvaz_Music_IncrCredit);
	}

}
