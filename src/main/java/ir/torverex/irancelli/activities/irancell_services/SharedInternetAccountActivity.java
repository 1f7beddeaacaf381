/*
 * Presents a four-step guide for a shared internet account. Each button either hands a fixed code
 * string to sendUssdWithId or, for the credit button, starts the charge flow for Irancell. The
 * step layout manager is created in the constructor, so it exists before onCreate gives it four
 * step groups, each made of a title, a body and an image from the layout. The enable, disable, buy
 * pack, manage and increase credit actions log their own Analytics events. The view, add, remove
 * and balance actions log nothing.
 */
package ir.torverex.irancelli.activities.irancell_services;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.ScreenLauncher;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.widget.StepViewHolder;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.model.Operator2;

import java.util.Arrays;

public class SharedInternetAccountActivity extends TimedCallbackActivity {
  /**
   * Final and built in the constructor, but it holds views only after setGroups runs in onCreate.
   */
  private final UiUtils.StepLayoutManager stepLayout;

  public SharedInternetAccountActivity() {
    stepLayout = new UiUtils.StepLayoutManager();
  }

  private void onEnableClick(View view) {
    sendUssdWithId("*400*3", R.color.Dark);
    Analytics.logEvent(Analytics.Event.SharedInternetAcc_EnableBtn);
  }

  private void onDisableClick(View view) {
    sendUssdWithId("*400*1*5", R.color.Dark);
    Analytics.logEvent(Analytics.Event.SharedInternetAcc_DisableBtn);
  }

  private void onBuyPackClick(View view) {
    sendUssdWithId("*400*1*1*1", R.color.Dark);
    Analytics.logEvent(Analytics.Event.SharedInternetAcc_BuyPack);
  }

  private void onManageClick(View view) {
    sendUssdWithId("*400*1*3*1", R.color.Dark);
    Analytics.logEvent(Analytics.Event.SharedInternetAcc_QuotaBtn);
  }

  private void onIncreaseCreditClick(View view) {
    // Starts the new charge flow through ScreenLauncher, passing resultHandler, both start methods
    // and the Irancell operator for the flow to use.
    ScreenLauncher.startNewChargeFlow(this, resultHandler,
      this::startActivity, this::startActivityForResult,
      Operator2.Irancell);
    Analytics.logEvent(Analytics.Event.SharedInternetAcc_IncrCredit);
  }

  /**
   * Building a list of generic StepViewHolder values through the varargs of Arrays.asList raises
   * an unchecked warning, which this annotation suppresses.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shared_internet_account);
    // Steps are given in order 1 to 4. Each holder groups the title, body and image that carry the
    // same step number.
    stepLayout.setGroups(Arrays.asList(
      new StepViewHolder<>(
        (TextView) findViewById(R.id.step1_title),
        (ViewGroup) findViewById(R.id.step1_body),
        (ImageView) findViewById(R.id.step1_img)
      ),
      new StepViewHolder<>(
        (TextView) findViewById(R.id.step2_title),
        (ViewGroup) findViewById(R.id.step2_body),
        (ImageView) findViewById(R.id.step2_img)
      ),
      new StepViewHolder<>(
        (TextView) findViewById(R.id.step3_title),
        (ViewGroup) findViewById(R.id.step3_body),
        (ImageView) findViewById(R.id.step3_img)
      ),
      new StepViewHolder<>(
        (TextView) findViewById(R.id.step4_title),
        (ViewGroup) findViewById(R.id.step4_body),
        (ImageView) findViewById(R.id.step4_img)
      )
    ));
    // Every button here is wired to a handler in this class. The s3 credit button is the only one
    // that opens another screen instead of sending a code string.
    findViewById(R.id.s1_activation).setOnClickListener(this::onEnableClick);
    findViewById(R.id.s1_de_activation).setOnClickListener(this::onDisableClick);
    findViewById(R.id.s2_view).setOnClickListener(this::onViewStepsClick);
    findViewById(R.id.s2_add).setOnClickListener(this::onAddClick);
    findViewById(R.id.s2_hazf).setOnClickListener(this::onRemoveClick);
    findViewById(R.id.s3_kharid).setOnClickListener(this::onBuyPackClick);
    findViewById(R.id.s3_mande).setOnClickListener(this::onBalanceClick);
    findViewById(R.id.s4_manage).setOnClickListener(this::onManageClick);
    findViewById(R.id.s3_afzayesh).setOnClickListener(this::onIncreaseCreditClick);
  }

  /**
   * This handler and the next three send fixed code strings without logging an Analytics event.
   */
  private void onViewStepsClick(View view) {
    sendUssdWithId("*400*1*2*3", R.color.Dark);
  }

  private void onAddClick(View view) {
    sendUssdWithId("*400*1*2*1", R.color.Dark);
  }

  private void onRemoveClick(View view) {
    sendUssdWithId("*400*1*2*2", R.color.Dark);
  }

  /**
   * Unlike the other buttons on this screen, which send "*400*" strings, the balance button sends
   * a "*555*" string.
   */
  private void onBalanceClick(View view) {
    sendUssdWithId("*555*1*2", R.color.Dark);
  }
}
