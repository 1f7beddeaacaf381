/*
 * Builds a four-step guide screen for a message service whose buttons send USSD requests through
 * the TimedCallbackActivity host, open an SMS app with a prepared body, or start the charge flow.
 * onCreateView checks the host, registers the step view holders, stores the text field and wires
 * the buttons. The change button is the only action that reads user input, taking its text from
 * payamEdit. payamEdit must be set in onCreateView before that listener can fire.
 */
package ir.torverex.irancelli.fragments2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.ScreenLauncher;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.widget.StepViewHolder;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.model.Operator2;

import java.util.Arrays;

public class PishvazMsgFragment extends Fragment {
  private final UiUtils.StepLayoutManager steps = new UiUtils.StepLayoutManager();

  private static void openPreDefinedPacks(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*555*5*5*1", R.color.Dark);
    Analytics.logEvent(Analytics.Event.Pishvaz_Msg_PreDefinedPacks);
  }

  /**
   * This helper is an instance method because it reads payamEdit. If the trimmed text is empty, a
   * yellow warning is shown against root and nothing is sent. For input "  hello " the SMS body
   * becomes "#hello".
   */
  private void sendChangeMessage(
      View root, TimedCallbackActivity activity, View v) {
    final String text = this.payamEdit.getText().toString().trim();
    if (text.length() == 0) {
      UiUtils.showColoredMessage(root, "ابتدا متن مورد نظر خود را در کادر مشخص شده بنویسید.", SimpleFormTheme.Yellow);
      return;
    }

    // ACTION_SENDTO with an smsto: URI asks an SMS app to open a message to the fixed number, with
    // the body pre-filled through the sms_body extra. startActivity throws if no installed app
    // handles it.
    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:8585"));
    i.putExtra("sms_body", "#" + text);
    activity.startActivity(i);
    Analytics.logEvent(Analytics.Event.Pishvaz_Msg_Change);
  }

  /**
   * Same intent pattern as the change message, but with the fixed body L, while the enable helper
   * below uses 1; neither reads the text field.
   */
  private static void sendDisableMessage(TimedCallbackActivity activity, View v) {
    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:8585"));
    i.putExtra("sms_body", "L");
    activity.startActivity(i);
    Analytics.logEvent(Analytics.Event.Pishvaz_Msg_Disable);
  }

  private static void sendEnableMessage(TimedCallbackActivity activity, View v) {
    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:8585"));
    i.putExtra("sms_body", "1");
    activity.startActivity(i);
    Analytics.logEvent(Analytics.Event.Pishvaz_Msg_Enable);
  }

  /**
   * Only sends a USSD request and logs no event; it is wired to the s1_mande button.
   */
  private static void sendStopMessage(TimedCallbackActivity activity, View v) {
    activity.sendUssdWithId("*555*1*2", R.color.Dark);
  }

  /**
   * Starts the same charge flow, with the same callbacks and operator constant, as the
   * shared-packs screen, but logs this screen's own analytics event.
   */
  private static void increaseCreditMessage(TimedCallbackActivity activity, View v) {
    ScreenLauncher.startNewChargeFlow(
        activity,
        activity.getResultHandler(),
        activity::startActivity,
        activity::startActivityForResult,
        Operator2.Irancell);
    Analytics.logEvent(Analytics.Event.Pishvaz_Msg_IncrCredit);
  }

  /**
   * Assigned in onCreateView after the activity check, so it stays null when the host was missing;
   * in that case no listener is registered that could read it.
   */
  private EditText payamEdit;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.fragment_pishvaz_msg, parent, false);

    // getActivity returns null when the fragment is not attached, and the cast throws if the host
    // is any other activity type.
    TimedCallbackActivity activity = (TimedCallbackActivity) getActivity();
    // With no host, the user sees a toast built from the application context and the case is
    // logged. The bare layout is returned with no steps, text field or listeners set up.
    if (activity == null) {
      UiUtils.showToast(
          App.getContext(), "خطایی اتفاق افتاد. لطفا صفحه را ببندید و دوباره باز نمایید.");
      Logger.logInfo(
          "PishvazMsgServiceFrag", "getActivity() of the fragment returned null.");
      return root;
    }
    steps.setGroups(Arrays.asList(
        new StepViewHolder<>(root.findViewById(R.id.step1_title), root.findViewById(R.id.step1_body), root.findViewById(R.id.step1_img)),
        new StepViewHolder<>(root.findViewById(R.id.step2_title), root.findViewById(R.id.step2_body), root.findViewById(R.id.step2_img)),
        new StepViewHolder<>(root.findViewById(R.id.step3_title), root.findViewById(R.id.step3_body), root.findViewById(R.id.step3_img)),
        new StepViewHolder<>(root.findViewById(R.id.step4_title), root.findViewById(R.id.step4_body), root.findViewById(R.id.step4_img))
    ));

    // Must be assigned before the change listener below is registered, because sendChangeMessage
    // reads this field on every click.
    this.payamEdit = (EditText) root.findViewById(R.id.payam_pishvaz_edit_txt);

    root.findViewById(R.id.pre_defined_packs).setOnClickListener(
        (View v) -> openPreDefinedPacks(activity, v));
    // Passes root so the empty-text warning in sendChangeMessage is shown against this fragment's
    // layout.
    root.findViewById(R.id.change).setOnClickListener(
        (View v) -> sendChangeMessage(root, activity, v));

    root.findViewById(R.id.s2_de_activation).setOnClickListener(
        (View v) -> sendDisableMessage(activity, v));
    root.findViewById(R.id.s2_activation).setOnClickListener(
        (View v) -> sendEnableMessage(activity, v));

    root.findViewById(R.id.s1_mande).setOnClickListener(
        (View v) -> sendStopMessage(activity, v));
    root.findViewById(R.id.s1_kharid).setOnClickListener(
        (View v) -> increaseCreditMessage(activity, v));
    return root;
  }
}
