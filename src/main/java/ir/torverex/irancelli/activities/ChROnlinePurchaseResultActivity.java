/*
 * Shows the result of an online purchase or bill payment when the app is opened through a callback
 * URI. onCreate picks a PurchaseType by matching the URI host, then takes the "data" query
 * parameter, URL-decodes and Base64-decodes it, and parses it as JSON. A "Success" status fills
 * the shared product fields and then hands off to one show*Result method per type; each of these
 * saves a ChargeOrder to history and logs analytics, except the internet pack one, which only logs
 * analytics. Any other status hides the product rows and shows the error message. selectedOperator
 * is set only by the charge-card path and is later read by the apply-pin button.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.viewbinding.ChROnlinePurchaseResultBinding;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.EasyCharge;
import ir.torverex.irancelli.core.PaymentController;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.charges.ChargeRepository;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Calendar;

public class ChROnlinePurchaseResultActivity extends TimedCallbackActivity {
    /**
     * Set only in showChargeCardResult; onClick_ApplyPinBtn reads it, so it stays null for other
     * purchase types.
     */
    private Operator2 selectedOperator;
    private ChROnlinePurchaseResultBinding binding;


    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ChROnlinePurchaseResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Hidden up front so the pin buttons appear only when showChargeCardResult turns them back
        // on.
        binding.buttonsLayout.setVisibility(View.GONE);
        binding.productNameTxtv.setText("");

        if (getIntent() == null) {
            finish();
            return;
        }

        String data = getIntent().getData().getQueryParameter("data");

        // The purchase type is picked by the host of the callback URI
        String host = getIntent().getData().getHost();
        // Exact host match against each constant in declaration order; the first match decides the
        // title and which show*Result branch runs.
        PurchaseType purchaseType = Arrays.stream(PurchaseType.values())
                .filter(e -> matchesHost(host, e)).findFirst().get();

        binding.titleTxtv.setText(purchaseType.getTitle());

        // Any failure from here on, such as bad Base64, invalid JSON or a missing required field
        // (Jackson's get returns null, so asText throws), is caught below, logged, and closes the
        // screen.
        try {
            String decoded = URLDecoder.decode(data, "UTF-8");

            String result = new String(Base64.decode(decoded, Base64.DEFAULT));
            ObjectNode json = (ObjectNode) App.getObjectMapper().readTree(result);

            Log.d("ChROnlinePurchaseResAct", "Online purchase result received.");

            // Case-sensitive comparison; a missing "status" field throws and reaches the outer
            // catch.
            if (json.get("status").asText().equals("Success")) {
                Analytics.logEvent(Analytics.Event.Pay_Online_StepTwo_Success);
                binding.statusSubtitleTxtv.setText("خرید موفق");
                binding.paymentResTxtv.setText("موفق");
                binding.paymentResTxtv.setTextColor(getResources().getColor(R.color.Green));

                // The raw price string is shown with thousands separators and passed on unchanged
                // to the internet-pack branch; the bill, card and direct-charge branches read it
                // again and append a zero.
                String price = json.get("products").get("price").asText();
                binding.productNameTxtv.setText(json.get("products").get("name").asText());
                binding.refidTxtv.setText(json.get("refId").asText());
                binding.productPriceTxtv.setText(NumberFormatter.formatWithCommas(price) + " تومان");

                switch (purchaseType) {
                    case InternetPack:
                        showInternetPackResult(json, price);
                        break;
                    case DirectCharge:
                        showDirectChargeResult(json);
                        break;
                    case ChargeCard:
                        showChargeCardResult(json);
                        break;
                    case Bill:
                        showBillResult(json);
                        break;
                }

            } else {
                // On failure only the status, the reference row (relabelled below) and the hint
                // stay visible.
                binding.productDetailsLblTxtv.setVisibility(View.GONE);
                binding.productDetailsTxtv.setVisibility(View.GONE);
                binding.productNameTxtv.setVisibility(View.GONE);
                binding.productNameLblTxtv.setVisibility(View.GONE);
                binding.productPriceTxtv.setVisibility(View.GONE);
                binding.productPriceLblTxtv.setVisibility(View.GONE);

                // The reference-id row is reused to show the server's error description instead of
                // a reference id.
                binding.refidLblTxtv.setText("توضیح:");
                binding.statusSubtitleTxtv.setText(purchaseType == PurchaseType.Bill ? "پرداخت ناموفق" : "خرید ناموفق");
                binding.paymentResTxtv.setText("ناموفق");
                binding.paymentResTxtv.setTextColor(getResources().getColor(R.color.Red));

                try {
                    String errorMessage = json.get("errorMessage").asText();
                    binding.refidTxtv.setText(errorMessage);
                    // The logged description is capped at 99 characters; a 150-character message
                    // is logged as its first 99, while the full text is still displayed.
                    Analytics.logEventWithParams(Analytics.Event.Pay_Online_StepTwo_Failure,
                            new Analytics.Params().putString(Analytics.EventParam.Err_Desc, errorMessage.substring(0, Math.min(errorMessage.length(), 99))));
                } catch (Exception e) {
                    // Reached when "errorMessage" is absent, because get returns null and asText
                    // then throws.
                    binding.refidTxtv.setText("خطای ناشناخته");
                    Logger.logError("ChROnlinePurchaseResAct", e, "Couldn't get the error message from the result node of the online purchase. the 'errorMessage' field doesn't exist.");
                }

                if (purchaseType == PurchaseType.Bill) {
                    binding.hintTxtv.setText("در صورت تمایل لطفا مجددا عملیات پرداخت را از صفحه قبل تکرار نمایید. در صورتی که پولی از حساب شما کسر شده باشد و پرداخت قبض برای شما انجام نشده باشد پول شما نهایتا تا ۲۴ ساعت آینده به حساب شما برگشت داده میشود.");

                } else {
                    binding.hintTxtv.setText("در صورت تمایل لطفا مجددا عملیات خرید را از صفحه قبل تکرار نمایید. در صورتی که پولی از حساب شما کسر شده باشد و شارژ/بسته مورد نظر برای شما ارسال نشده باشد پول شما نهایتا تا ۲۴ ساعت آینده به حساب شما برگشت داده میشود.");
                }
            }
        } catch (Exception e) {
            Logger.logError("ChROnlinePurchaseResAct", e, "Couldn't show the ChROnlinePurchaseResult activity because of an error.");
            finish();
        }
    }

    /**
     * True when the product type string ends with the plan id, so the plan id is matched as a
     * suffix.
     */
    private static Boolean matchesChargeType(String type, EasyCharge.OperatorPlan key1) {
        return type.endsWith(key1.getId());
    }

    @SuppressLint("SetTextI18n")
    private void showBillResult(ObjectNode json) {
        // Overrides the purchase subtitle set in onCreate with the payment wording used for bills.
        binding.statusSubtitleTxtv.setText("پرداخت موفق");
        String billId = json.get("products").get("details").get("billId").asText();
        String paymentId = json.get("products").get("details").get("paymentId").asText();
        // A trailing zero is appended to the price before storing it, e.g. "5000" is saved as
        // "50000"; the displayed price keeps the original digits.
        String price = json.get("products").get("price").asText() + "0";

        binding.productDetailsLblTxtv.setText("شناسه قبض:");
        binding.productNameLblTxtv.setText("نوع قبض:");
        binding.productDetailsTxtv.setText(billId);
        binding.hintTxtv.setText("لطفا کد پیگیری را یادداشت نمایید. دقت نمایید که مبلغ مستقیم به حساب اداره مربوطه واریز میشود و ایرانسلی مسئولیتی از این باب ندارد. معمولا یک الی چند روز طول میکشد تا واریزی شما توسط اداره مربوطه ثبت و منظور شود.");

        // The bill and payment ids are packed into one string after the "#*2 " prefix and recorded
        // under the Irancell operator as a normal direct charge.
        ChargeOrder order = new ChargeOrder(Operator2.Irancell, "#*2 " + billId + " " + paymentId,
                json.get("refId").asText(), Calendar.getInstance().getTime(), ChargeOrder.ChargeType.Direct_Normal, price, -1, -1);
        ChargeRepository.addToHistory(this, order);

        // Records this bill/payment id pair as paid in app settings after the history entry is
        // written.
        AppSettings.markPaidBill(billId, paymentId);
        Analytics.logEvent(Analytics.Event.Bill_Successful_Online_Pay);
    }

    private void showChargeCardResult(ObjectNode json) {
        binding.productDetailsLblTxtv.setText("کد شارژ:");
        // Only the first element of the details array is read, so only one pin is shown per
        // purchase.
        binding.productDetailsTxtv.setText(json.get("products").get("details").get(0).get("pin").asText());
        binding.productDetailsTxtv.setTypeface(binding.productDetailsTxtv.getTypeface(), Typeface.BOLD);
        binding.hintTxtv.setText("برای اعمال کد شارژ خریداری شده برای خودتان، میتوانید یکی از کلید های از زیر را بفشارید یا بعدا از سرویس 'پین شارژ' که در منو اصلی است استفاده کنید.");
        binding.buttonsLayout.setVisibility(View.VISIBLE);

        String type = json.get("products").get("type").asText();
        // Defaults to Irancell; a type containing "MCI" is checked before "RTL", so a type
        // containing both maps to HamrahAval.
        selectedOperator = Operator2.Irancell;
        if (type.contains("MCI")) selectedOperator = Operator2.HamrahAval;
        else if (type.contains("RTL")) selectedOperator = Operator2.Rightel;

        // Saves the pin itself in the field where the other branches put the reference id, with
        // the same zero-appended price as the other branches.
        ChargeOrder order = new ChargeOrder(selectedOperator, null, json.get("products").get("details").get(0).get("pin").asText(),
                Calendar.getInstance().getTime(), ChargeOrder.ChargeType.Charge_Card, json.get("products").get("price").asText() + "0", -1, 1);
        ChargeRepository.addToHistory(this, order);
        Analytics.logCharge(order, PaymentController.GatewayType.ONLINE);
    }

    /**
     * Unlike the other branches, a failure to resolve the plan only logs; the mobile number stays
     * shown but no history entry or charge analytics are written.
     */
    private void showDirectChargeResult(ObjectNode json) {
        String cellphone = json.get("products").get("details").get("cellphone").asText();
        binding.productDetailsLblTxtv.setText("شماره موبایل:");
        binding.productDetailsTxtv.setText(cellphone);
        binding.hintTxtv.setVisibility(View.GONE);

        try {
            String type = json.get("products").get("type").asText();
            // Takes the first OperatorPlan in enum order whose id is a suffix of the type; if none
            // matches, get throws NoSuchElementException, which the catch below handles.
            EasyCharge.OperatorPlan chargeType = Arrays.stream(EasyCharge.OperatorPlan.values())
                    .filter(e -> matchesChargeType(type, e)).findFirst().get();

            String price = json.get("products").get("price").asText() + "0";
            ChargeOrder order = new ChargeOrder(chargeType.getOperator(), cellphone, json.get("refId").asText(),
                    Calendar.getInstance().getTime(), chargeType.getKind(), price, -1, -1);

            ChargeRepository.addToHistory(this, order);
            Analytics.logCharge(order, PaymentController.GatewayType.ONLINE);
        } catch (Exception e) {
            Logger.logError("ChROnlinePurchaseResAct", e, "Couldn't get the charge type from the result node of the online purchase. 'type' field of result json doesn't exist or have invalid value.");
        }
    }

    /**
     * Receives the price without the extra zero and writes no history entry; it only shows the
     * number and the hint and logs the success event.
     */
    private void showInternetPackResult(ObjectNode json, String price) {
        String cellphone = json.get("products").get("details").get("cellphone").asText();
        binding.productDetailsLblTxtv.setText("شماره موبایل:");
        binding.productDetailsTxtv.setText(cellphone);
        binding.hintTxtv.setText("برای استفاده از این بسته، اينترنت دستگاه را يک بار خاموش و مجددا روشن کنيد.");

        try {
            // A non-numeric price only skips the analytics event; the result screen is unaffected.
            double priceNum = Double.parseDouble(price);
            Analytics.logEventWithParams(Analytics.Event.InternetP_Online_StepTwo_Success,
                    new Analytics.Params().putDouble(Analytics.EventParam.Value, priceNum)
                        .putDouble(Analytics.EventParam.InternetP_Buy_Price, priceNum));
        } catch (Exception e) {
            Logger.logException("ChROnlinePurchaseResAct", e);
        }
    }


    /**
     * Passes the operator name and the pin currently shown in the details field to
     * PinChargeActivity; if selectedOperator is null, name() throws and the error is only logged.
     */
    public void onClick_ApplyPinBtn(View view) {
        try {
            Intent intent = new Intent(this, PinChargeActivity.class);
            intent.putExtra("OPERATOR_KEY", selectedOperator.name());
            intent.putExtra("PIN_CODE_KEY", binding.productDetailsTxtv.getText().toString());
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError("ChROnlinePurchaseResAct", e, "Couldn't start the PinChargeActivity to apply the charge pin.");
        }
    }

    /**
     * Copies whatever the details field shows, which on the charge-card screen is the purchased
     * pin.
     */
    public void onClick_CopyPinBtn(View view) {
        AppUtil.copyToClipboard(this, binding.productDetailsTxtv.getText().toString());
        Toast.makeText(this, "کد شارژ کپی شد.", Toast.LENGTH_SHORT).show();
    }


    /**
     * Each constant pairs the callback URI host that selects it with the title shown at the top of
     * the screen.
     */
    enum PurchaseType {
        InternetPack("chr-internet.charge-app.example", "خرید بسته اینترنت"),
        DirectCharge("chr-direct.charge-app.example", "خرید شارژ"),
        ChargeCard("chr-cc.charge-app.example", "خرید کارت شارژ"),
        Bill("chr-bill.charge-app.example", "پرداخت قبض");

        private String host;
        private String title;

        PurchaseType(String host, String title) {
            this.host = host;
            this.title = title;
        }

        public String getHost() {
            return host;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Uses equals, so the host must match exactly, including case.
     */
    private static Boolean matchesHost(String host, PurchaseType e) {
        return e.getHost().equals(host);
    }
}
