/*
 * Builds a three-step guide screen whose buttons act through the host TimedCallbackActivity. Three
 * of the buttons send a USSD string with sendUssdWithId, and one opens the charge flow for
 * Operator2.Irancell through ScreenLauncher. Every handler except the balance one also logs its
 * own analytics event. The handlers are static and take the host as an argument, so the click
 * listeners use the activity found once in onCreateView instead of calling getActivity on each
 * click.
 */
package ir.torverex.irancelli.fragments2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class CallPacksFragment extends Fragment {

    /**
     * Holds the step groups, each made of a title, a body container and an image; it is filled
     * once in each onCreateView that finds an attached activity.
     */
    private final UiUtils.StepLayoutManager stepper = new UiUtils.StepLayoutManager();

    /**
     * Wired to the s1_call button; it sends the same USSD string as onCallBuyClick and differs
     * only in the analytics event it logs.
     */
    private static void onCallSelectClick(TimedCallbackActivity hostActivity, View view) {
        hostActivity.sendUssdWithId("*555*55", R.color.Dark);
        Analytics.logEvent(Analytics.Event.Encourage_CallPacks_Select);
    }

    private static void onCallBuyClick(TimedCallbackActivity hostActivity, View view) {
        hostActivity.sendUssdWithId("*555*55", R.color.Dark);
        Analytics.logEvent(Analytics.Event.Encourage_CallPacks_Buy);
    }

    private static void onIncrCreditClick(TimedCallbackActivity hostActivity, View view) {
        // Passes the host's own result handler and its startActivity and startActivityForResult as
        // method references, so any screen the charge flow opens is started from the host activity
        // and reports its result there.
        ScreenLauncher.startNewChargeFlow(hostActivity, hostActivity.getResultHandler(), hostActivity::startActivity, hostActivity::startActivityForResult, Operator2.Irancell);
        Analytics.logEvent(Analytics.Event.Encourage_CallPacks_IncrCredit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_encourage_call_packs, container, false);
        TimedCallbackActivity hostActivity = (TimedCallbackActivity) getActivity();

        // getActivity returns null when the fragment is not attached. The inflated layout is then
        // returned with no steps set and no listeners, so the buttons do nothing, and a toast asks
        // the user to close and reopen the screen.
        if (hostActivity == null) {
            UiUtils.showToast(App.getContext(), "خطایی اتفاق افتاد. لطفا صفحه را ببندید و دوباره باز نمایید.");
            Logger.logWarning("CallPacksFrag", "getActivity() of the fragment returned null.");
            return rootView;
        }

        stepper.setGroups(Arrays.asList(
                new StepViewHolder<>((TextView) rootView.findViewById(R.id.step1_title), (ViewGroup) rootView.findViewById(R.id.step1_body), (ImageView) rootView.findViewById(R.id.step1_img)),
                new StepViewHolder<>((TextView) rootView.findViewById(R.id.step2_title), (ViewGroup) rootView.findViewById(R.id.step2_body), (ImageView) rootView.findViewById(R.id.step2_img)),
                new StepViewHolder<>((TextView) rootView.findViewById(R.id.step3_title), (ViewGroup) rootView.findViewById(R.id.step3_body), (ImageView) rootView.findViewById(R.id.step3_img))
        ));

        // Each lambda captures the hostActivity that was checked for null above.
        rootView.findViewById(R.id.s1_call).setOnClickListener(v -> onCallSelectClick(hostActivity, v));
        rootView.findViewById(R.id.s3_call).setOnClickListener(v -> onCallBuyClick(hostActivity, v));
        rootView.findViewById(R.id.s2_mande).setOnClickListener(v -> onMandeClick(hostActivity, v));
        rootView.findViewById(R.id.s2_kharid).setOnClickListener(v -> onIncrCreditClick(hostActivity, v));

        return rootView;
    }

    /**
     * Sends a USSD string through the host like the other handlers, but logs no analytics event.
     */
    private static void onMandeClick(TimedCallbackActivity hostActivity, View view) {
        hostActivity.sendUssdWithId("*555*1*2", R.color.Dark);
    }
}
