/*
 * Builds a four-step guide screen whose buttons send USSD requests through the hosting
 * TimedCallbackActivity or start a charge flow, and several of them also log an analytics event.
 * onCreateView inflates the layout and checks for a host activity. It then registers one view
 * holder per step with the steps manager and wires each button to a static helper. Each click
 * lambda captures the activity seen at view creation. The helpers share no state, and the only
 * field is the step manager.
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
import ir.torverex.irancelli.widget.StepViewHolder;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.model.Operator2;

import java.util.Arrays;

public class EncourageSharedPacksFragment extends Fragment {
  /**
   * Filled in onCreateView only after the activity check passes, so it stays unset when the host
   * activity is missing.
   */
  private final UiUtils.StepLayoutManager steps = new UiUtils.StepLayoutManager();

  /**
   * Each helper takes the clicked view to fit the click-lambda shape but does not read it, and
   * every USSD call in this class passes R.color.Dark as its second argument.
   */
  private static void enableSharedCredit(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*400*3", R.color.Dark);
    Analytics.logEvent(Analytics.Event.Encourage_SharedCredit_EnableBtn);
  }

  private static void disableSharedCredit(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*400*1*5", R.color.Dark);
    Analytics.logEvent(Analytics.Event.Encourage_SharedCredit_DisableBtn);
  }

  private static void buyPack(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*400*1*1*2", R.color.Dark);
    Analytics.logEvent(Analytics.Event.Encourage_SharedCredit_BuyPack);
  }

  /**
   * Hands off to the shared charge flow with the activity's result handler and both of its start
   * methods as callbacks, so the flow can open screens with or without waiting for a result; the
   * event is logged after the launcher call returns.
   */
  private static void increaseCredit(TimedCallbackActivity activity, View v) {
    ScreenLauncher.startNewChargeFlow(
        activity,
        activity.getResultHandler(),
        activity::startActivity,
        activity::startActivityForResult,
        Operator2.Irancell);
    Analytics.logEvent(Analytics.Event.Encourage_SharedCredit_IncrCredit);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.fragment_encourage_shared_packs, parent, false);

    // getActivity returns null when the fragment is not attached, and the cast throws if the host
    // is any other activity type.
    TimedCallbackActivity activity = (TimedCallbackActivity) getActivity();
    // With no host, the user sees a toast built from the application context and the case is
    // logged. The bare inflated layout is returned with no steps set and no click listeners.
    if (activity == null) {
      UiUtils.showToast(
          App.getContext(), "خطایی اتفاق افتاد. لطفا صفحه را ببندید و دوباره باز نمایید.");
      Logger.logInfo(
          "SharedCallPacksFrag", "getActivity() of the fragment returned null.");
      return root;
    }
    // Four holders, one per step, each built from that step's title, body and image views in the
    // inflated layout.
    steps.setGroups(Arrays.asList(
        new StepViewHolder<>(root.findViewById(R.id.step1_title), root.findViewById(R.id.step1_body), root.findViewById(R.id.step1_img)),
        new StepViewHolder<>(root.findViewById(R.id.step2_title), root.findViewById(R.id.step2_body), root.findViewById(R.id.step2_img)),
        new StepViewHolder<>(root.findViewById(R.id.step3_title), root.findViewById(R.id.step3_body), root.findViewById(R.id.step3_img)),
        new StepViewHolder<>(root.findViewById(R.id.step4_title), root.findViewById(R.id.step4_body), root.findViewById(R.id.step4_img))
    ));

    // The s1 buttons turn shared credit on or off; like every listener below, the lambda forwards
    // the captured activity rather than looking it up again at click time.
    root.findViewById(R.id.s1_activation).setOnClickListener(v -> enableSharedCredit(activity, v));
    root.findViewById(R.id.s1_de_activation).setOnClickListener(v -> disableSharedCredit(activity, v));

    root.findViewById(R.id.s2_view).setOnClickListener(v -> viewShares(activity, v));
    root.findViewById(R.id.s2_add).setOnClickListener(v -> addShare(activity, v));
    root.findViewById(R.id.s2_hazf).setOnClickListener(v -> removeShare(activity, v));

    root.findViewById(R.id.s3_kharid).setOnClickListener(v -> buyPack(activity, v));
    root.findViewById(R.id.s3_mande).setOnClickListener(v -> showBalance(activity, v));
    root.findViewById(R.id.s3_afzayesh).setOnClickListener(v -> increaseCredit(activity, v));
    root.findViewById(R.id.s4_manage).setOnClickListener(v -> showQuota(activity, v));

    return root;
  }

  /**
   * viewShares, addShare, removeShare and showBalance send their USSD without logging an analytics
   * event, unlike the other helpers.
   */
  private static void viewShares(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*400*1*2*3", R.color.Dark);
  }

  private static void addShare(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*400*1*2*1", R.color.Dark);
  }

  private static void removeShare(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*400*1*2*2", R.color.Dark);
  }

  private static void showBalance(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*555*1*2", R.color.Dark);
  }

  private static void showQuota(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*400*1*3*2", R.color.Dark);
    Analytics.logEvent(Analytics.Event.Encourage_SharedCredit_QuotaBtn);
  }
}
