/*
 * Builds a four-step guide screen for a service reached through the number 9595. Its buttons open
 * the device's SMS app addressed to 9595 with a prefilled body, send a USSD string through the
 * host activity, or open the charge flow for Operator2.Irancell. The change button takes the text
 * typed in businessCardEdit and refuses to continue while that text is empty. Listeners that need
 * the host use the activity checked once in onCreateView.
 */
package ir.torverex.irancelli.fragments2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class VisitCardFragment extends Fragment {

    /**
     * Assigned in onCreateView only after the null-activity check, and read on each change click.
     */
    private EditText businessCardEdit;
    private final UiUtils.StepLayoutManager stepper = new UiUtils.StepLayoutManager();

    private static void openPreDefinedPacks(TimedCallbackActivity hostActivity, View view) {
        hostActivity.sendUssdWithId("*9595", R.color.Dark);
        Analytics.logEvent(Analytics.Event.Pishvaz_Visit_PreDefinedPacks);
    }

    /**
     * rootView serves only as the anchor for the yellow message. The text is trimmed, so input of
     * only whitespace counts as empty; a typed " abc " is sent as the body "#abc".
     */
    private void onChangeClick(View rootView, View view) {
        String businessCardId = businessCardEdit.getText().toString().trim();
        if (businessCardId.length() == 0) {
            UiUtils.showColoredMessage(rootView, "ابتدا متن مورد نظر خود را در کادر مشخص شده بنویسید.", SimpleFormTheme.Yellow);
        } else {
            // ACTION_SENDTO with an smsto URI opens a messaging app with the recipient filled in
            // and sms_body as the draft text; nothing is sent from here.
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:9595"));
            sms.putExtra("sms_body", "#" + businessCardId);
            startActivity(sms);
            Analytics.logEvent(Analytics.Event.Pishvaz_Visit_Change);
        }
    }

    /**
     * Opens the same SMS draft to 9595, with the body "1".
     */
    private void onActivateClick(View v) {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:9595"));
        sms.putExtra("sms_body", "1");
        startActivity(sms);
        Analytics.logEvent(Analytics.Event.Pishvaz_Visit_EnableBtn);
    }

    /**
     * Works like activation, but the draft body is "L".
     */
    private void onDeactivateClick(View v) {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:9595"));
        sms.putExtra("sms_body", "L");
        startActivity(sms);
        Analytics.logEvent(Analytics.Event.Pishvaz_Visit_DisableBtn);
    }

    private static void onIncreaseCreditClick(TimedCallbackActivity hostActivity, View view) {
        // Hands the host's result handler and its start methods to the charge flow, so screens it
        // opens start from the host and report back to it.
        ScreenLauncher.startNewChargeFlow(hostActivity, hostActivity.getResultHandler(), hostActivity::startActivity, hostActivity::startActivityForResult, Operator2.Irancell);
        Analytics.logEvent(Analytics.Event.Pishvaz_Visit_IncrCredit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_visit_card, container, false);

        TimedCallbackActivity hostActivity = (TimedCallbackActivity) getActivity();
        // When the fragment is not attached, the layout is returned with no steps, no listeners
        // and no businessCardEdit, and a toast asks the user to close and reopen the screen.
        if (hostActivity == null) {
            UiUtils.showToast(App.getContext(), "خطایی اتفاق افتاد. لطفا صفحه را ببندید و دوباره باز نمایید.");
            Logger.logWarning("VisitCardServiceFrag", "getActivity() of the fragment returned null.");
            return rootView;
        }

        // Four step groups here, each built from the matching title, body and image IDs in the
        // layout.
        stepper.setGroups(Arrays.asList(
                new StepViewHolder<>((TextView) rootView.findViewById(R.id.step1_title), (ViewGroup) rootView.findViewById(R.id.step1_body), (ImageView) rootView.findViewById(R.id.step1_img)),
                new StepViewHolder<>((TextView) rootView.findViewById(R.id.step2_title), (ViewGroup) rootView.findViewById(R.id.step2_body), (ImageView) rootView.findViewById(R.id.step2_img)),
                new StepViewHolder<>((TextView) rootView.findViewById(R.id.step3_title), (ViewGroup) rootView.findViewById(R.id.step3_body), (ImageView) rootView.findViewById(R.id.step3_img)),
                new StepViewHolder<>((TextView) rootView.findViewById(R.id.step4_title), (ViewGroup) rootView.findViewById(R.id.step4_body), (ImageView) rootView.findViewById(R.id.step4_img))
        ));

        businessCardEdit = rootView.findViewById(R.id.business_card_edit_txt);
        rootView.findViewById(R.id.pre_defined_packs).setOnClickListener(v -> openPreDefinedPacks(hostActivity, v));
        rootView.findViewById(R.id.change).setOnClickListener(v -> onChangeClick(rootView, v));
        rootView.findViewById(R.id.s2_activation).setOnClickListener(this::onActivateClick);
        rootView.findViewById(R.id.s2_de_activation).setOnClickListener(this::onDeactivateClick);
        rootView.findViewById(R.id.s1_mande).setOnClickListener(v -> onBalanceClick(hostActivity, v));
        rootView.findViewById(R.id.s1_kharid).setOnClickListener(v -> onIncreaseCreditClick(hostActivity, v));

        return rootView;
    }

    /**
     * Like openPreDefinedPacks, it goes through sendUssdWithId, but it logs no analytics event.
     */
    private static void onBalanceClick(TimedCallbackActivity hostActivity, View view) {
        hostActivity.sendUssdWithId("*555*1*2", R.color.Dark);
    }

}
