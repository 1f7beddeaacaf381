/*
 * Takes a utility bill's bill id and payment id, which can be typed, scanned from a 26-character
 * barcode or parsed from copied SMS text, together with a phone number, and opens
 * BillDetailsActivity once they pass validation. onCreateView wires the four buttons and builds
 * the PhoneNoInputController and ActivityResultHandler that onPause, onResume and onActivityResult
 * rely on. Confirmation checks presence and length, then mod-11 check digits on both ids and on
 * their concatenation, then the phone number, and then whether the pair was already recorded as
 * paid. Barcode results return through onActivityResult with request code 40 and are split into
 * the two id fields.
 */
package ir.torverex.irancelli.fragments2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.BarcodeScannerActivity;
import ir.torverex.irancelli.activities.BillDetailsActivity;
import ir.torverex.irancelli.activities.HelpActivity;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.DialogLauncher;
import ir.torverex.irancelli.core.PhoneNoInputController;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.ui.UiUtils;

public class ServiceBillFragment extends Fragment {

    /**
     * The hosting activity, cast in onCreateView and used for permissions, dialogs, clipboard
     * access and help.
     */
    private TimedCallbackActivity host;

    private EditText billIdEdit, payIdEdit;
    private ScrollView rootScroll;

    private ActivityResultHandler resultRouter;
    private PhoneNoInputController paymentHelper;

    private static boolean validateIds(String billId, String payId) {
        /* both ids need at least six digits once leading zeros are dropped; the bill id, the pay id
         * and their concatenation are each verified against their check digits */

        billId = billId.replaceFirst("^0+(?!$)", "");

        payId = payId.replaceFirst("^0+(?!$)", "");

        // The six-digit minimum is checked again after stripping, so 000012345 passes the raw
        // length check in onConfirmClick but fails here.
        if (payId.length() < 6 || billId.length() < 6)
            return false;
        String totalId = billId.concat(payId);

        try {
            // The bill id's last digit checks the digits before it; the pay id's second-to-last
            // digit checks the digits before it; the last digit of the combined string checks all
            // the earlier digits of both ids.
            return verifyCheckDigit(1, billId)
                    && verifyCheckDigit(2, payId)
                    && verifyCheckDigit(1, totalId);
        } catch (Exception x) {
            // A non-digit check position throws inside verifyCheckDigit and ends up here as a
            // logged failure.
            Logger.logException("ServiceBillFragment", x);
            return false;
        }
    }

    private static boolean verifyCheckDigit(int lastIndex, String id) {
        // lastIndex counts from the right: 1 selects the final character and 2 selects the one
        // before it; the substring to its left is the checked part.
        int checkDigit = Character.getNumericValue(id.charAt(id.length() - lastIndex));

        // getNumericValue returns a negative value for characters that have no numeric value,
        // which is turned into an exception here.
        if (checkDigit < 0) {
            throw new IndexOutOfBoundsException("Entered bill or pay id of the bill " +
                    "'" + id + "' is invalid. It Should not be less than 6 digit chars.");
        }
        return checkDigit == computeCheckDigit(id.substring(0, id.length() - lastIndex));
    }

    // mod-11 check digit, weights 2..7 repeating from the rightmost digit
    private static int computeCheckDigit(String id) {
        int result = 0, multiplier = 2;

        for (int i = id.length() - 1; i >= 0; i--) {
            // After weight 7 the weight wraps to 2, so the seventh digit from the right gets
            // weight 2 again.
            if (multiplier == 8)
                multiplier = 2;
            result += (Character.getNumericValue(id.charAt(i)) * multiplier);
            multiplier++;
        }
        result %= 11;
        if (result == 0 || result == 1)
            return 0;
        return 11 - result;
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        // All bill payments share one fixed preference key, unlike the per-operator keys of the
        // charge form.
        paymentHelper.saveState("PhonePerf", editor);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        try {
            // The restore is done as Irancell, and failures are only logged.
            paymentHelper.restoreState("PhonePerf", preferences, Operator2.Irancell);
        } catch (Exception xx) {
            Logger.logException("ServiceBillFragment", xx);
        }
    }

    public void onReadSmsClick(View view) {
        // Moving focus to the root layout takes it away from the id fields before the dialog
        // opens.
        rootScroll.findViewById(R.id.linear_root_layout).requestFocus();
        // The dialog callback is readBillSms, which pulls the SMS text from the clipboard.
        DialogLauncher.showMessageChargeDialog(host, this::startActivityForResult, resultRouter,
                SimpleFormTheme.Orange, this::readBillSms);
    }

    public void onBarcodeClick(View view) {
        rootScroll.findViewById(R.id.linear_root_layout).requestFocus();
        // The scanner starts only after camera permission is granted, and it is limited to codes
        // exactly 26 characters long.
        host.createPermissionRequest(Manifest.permission.CAMERA, R.color.Dark, (activity, granted) -> {
            if (granted) {
                Intent p = new Intent(host, BarcodeScannerActivity.class);
                p.putExtra("Barcode_Min_Length", 26);
                p.putExtra("Barcode_Max_Length", 26);
                startActivityForResult(p, 40);
            }
        });
    }



    public void onConfirmClick(View view) {
        UiUtils.hideKeyboard(host, rootScroll);
        String billIdStr = billIdEdit.getText().toString().trim();
        String paymentIdStr = payIdEdit.getText().toString().trim();

        // Raw trimmed lengths are checked first so the user gets a specific message for a missing
        // or short field before the checksum test.
        if (billIdStr.isEmpty()) {
            UiUtils.showColoredMessage(rootScroll, "لطفا شناسه قبض را وارد نمایید.", SimpleFormTheme.Orange);
            return;
        }
        else if (billIdStr.length() < 6) {
            UiUtils.showColoredMessage(rootScroll, "'شناسه قبض' ناقص است. لطفا شناسه را کامل وارد نمایید.", SimpleFormTheme.Orange);
            return;
        }
        if (paymentIdStr.isEmpty()) {
            UiUtils.showColoredMessage(rootScroll, "لطفا شناسه پرداخت را وارد نمایید.", SimpleFormTheme.Orange);
            return;
        }
        else if (paymentIdStr.length() < 6) {
            UiUtils.showColoredMessage(rootScroll, "'شناسه پرداخت' ناقص است. لطفا شناسه را کامل وارد نمایید.", SimpleFormTheme.Orange);
            return;
        }
        if (!validateIds(billIdStr, paymentIdStr)) {
            UiUtils.showColoredMessage(rootScroll, "اطلاعات قبض نامعتبر است", SimpleFormTheme.Orange);
            return;
        }

        String error = paymentHelper.getFormattedPhoneNo();
        if (error != null) {
            UiUtils.showColoredMessage(rootScroll, error, SimpleFormTheme.Orange);
            return;
        }

        // A pair already recorded through AppSettings.hasPaidBill is rejected so the same bill is
        // not opened for payment again.
        if (AppSettings.hasPaidBill(billIdStr, paymentIdStr)) {
            UiUtils.showColoredMessage(rootScroll, "این قبض قبلا پرداخت شده است.",
                    SimpleFormTheme.Orange);
            return;
        }

        // The details screen receives both ids as typed, together with the normalized phone
        // number.
        Intent p = new Intent(getActivity(), BillDetailsActivity.class);
        p.putExtra("bill_id", billIdStr);
        p.putExtra("payment_id", paymentIdStr);
        p.putExtra("phone_no", paymentHelper.getNormalizedPhoneNo());
        startActivity(p);
    }

    public void fillIds(String billId, String payId) {
        billIdEdit.setText(billId);
        payIdEdit.setText(payId);
    }

    private void onHelpClick(View view) {
        HelpActivity.launch(host, this::startActivity, HelpActivity.Category.Billing);
    }

    private void readBillSms() {
        String clipboard = AppUtil.getClipboardText(host);
        processSmsText(clipboard);
    }

    private void processSmsText(String sms) {

        // Text that is null, blank or shorter than 20 characters is rejected before any pattern
        // matching.
        if (sms == null || sms.trim().isEmpty() || sms.length() < 20) {
            UiUtils.showColoredMessage(rootScroll, "محتوای کپی شده اشتباه است. لطفا پیامک قبض را کپی نمایید.", SimpleFormTheme.Orange);
            return;
        }

        //    ?:           => not capture and group this
        //    (?i)         => disable case sensitivity
        //    \D*?         => lazy capture all past non-digit characters
        //    \d           => a digit character

        String billId = NumberFormatter.firstMatch("(?i)(?:شناسه قبض|ش قبض|ش ق:|ش\\.ق|شناسه ق)\\D*?(\\d{6,13})", sms);
        // Each pattern accepts one of several label spellings, then skips the fewest non-digits
        // and captures a run of 6 to 13 digits.
        String payId = NumberFormatter.firstMatch("(?i)(?:شناسه پرداخت|ش پرداخت|ش پ:|ش\\.پ|شناسه پ)\\D*?(\\d{6,13})", sms);

        // Each field is set or cleared independently, so a partial match fills one id and empties
        // the other.
        if (billId != null)
            billIdEdit.setText(billId);
        else
            billIdEdit.setText("");

        if (payId != null)
            payIdEdit.setText(payId);
        else
            payIdEdit.setText("");

        // The warning appears only when neither id was found.
        if (payId == null && billId == null)
            UiUtils.showColoredMessage(rootScroll, "در محتوای کپی شده، شناسه ای یافت نشد. " +
                            "متن پیامک را مجددا کپی کرده و تلاش نمایید.",
                    SimpleFormTheme.Orange);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone controller's router sees every result first; then the barcode request is
        // handled here.
        resultRouter.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == 40) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("Barcode_Result");
                // The first 13 characters become the bill id, and the next 13, with leading zeros
                // stripped, become the pay id.
                fillIds(result.substring(0, 13), result.substring(13, 26).replaceFirst("^0+(?!$)", ""));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_khadamati, container, false);

        // The host must be a TimedCallbackActivity; the cast fails for any other activity.
        host = (TimedCallbackActivity) getActivity();
        billIdEdit = view.findViewById(R.id.bill_id_etxt);
        payIdEdit = view.findViewById(R.id.pay_id_etxt);
        rootScroll = view.findViewById(R.id.pardakht_ghabz_root_layout);

        view.findViewById(R.id.confirm_btn).setOnClickListener(this::onConfirmClick);
        view.findViewById(R.id.help_btn).setOnClickListener(this::onHelpClick);
        view.findViewById(R.id.barcode_scanner_btn).setOnClickListener(this::onBarcodeClick);
        view.findViewById(R.id.read_bill_sms_btn).setOnClickListener(this::onReadSmsClick);

        // Unlike the charge form, the controller here uses a general operator setting and the
        // orange theme.
        paymentHelper = new PhoneNoInputController(rootScroll, (TimedCallbackActivity) getActivity(), 0,
                true, true, SimOperators.Operator.IRAN_MOBILE_GENERAL, SimpleFormTheme.Orange, this::startActivityForResult);
        paymentHelper.setupListeners();

        resultRouter = new ActivityResultHandler(host).register(paymentHelper.buildPermissionRequest());

        return view;
    }
}
