/*
 * Builds the USSD code for a charge, bill or package purchase and dials it through the activity.
 * The fields come either from a ChargeOrder or from explicit bill fields. charge and
 * chargeWithDefaultSuffix both enter confirmAndCharge, which builds the code with the Pot prefix
 * and an optional suffix. It then goes through the VoLTE check and reaches dispatch. dispatch
 * either registers a result handler and dials with callbacks, or dials the code with no result
 * tracking. buildUssdCode can overwrite accountNumber and secondaryCode, so later calls see the
 * replaced values.
 */
package ir.torverex.irancelli.core;

import ir.torverex.irancelli.activities.dialogs.VoLTESDialog;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.interfaces.Callback;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.Operator2;

public class UssdCharge {
    private final ChargeType chargeType;
    private final String pin;
    private String billId;
    private String secondaryCode;
    private UssdProductId productId;
    private String phoneNumber;
    private String accountNumber;
    private ChargeOrder request;

    /**
     * A Charge_Card order becomes CardCharge, and every other order type becomes DirectCharge. The
     * order's value, passed through AppUtil.divideByTen, goes into phoneNumber, and the order's
     * phone number goes into accountNumber.
     */
    public UssdCharge(ChargeOrder request) {
        this.chargeType = request.getType() == ChargeOrder.ChargeType.Charge_Card ? ChargeType.CardCharge : ChargeType.DirectCharge;
        productId = getProductId(request);
        phoneNumber = AppUtil.divideByTen(request.getValue());
        accountNumber = request.getPhoneNumber();
        pin = request.getBankCardId();
        this.request = request;
    }

    /**
     * For normal or card orders, Irancell maps to Irancell, HamrahAval to HamrahAval, and any
     * other operator to Rightel. For Wonderful orders, non-Irancell operators map to
     * RightelWonderful. Any other order type throws, so the constructor fails.
     */
    private static UssdProductId getProductId(ChargeOrder request) {
        switch (request.getType()) {
            case Direct_Normal:
            case Charge_Card:
                if (request.getOperator() == Operator2.Irancell)
                    return UssdProductId.Irancell;
                return request.getOperator() == Operator2.HamrahAval ? UssdProductId.HamrahAval : UssdProductId.Rightel;
            case Direct_Wonderful:
                if (request.getOperator() == Operator2.Irancell) return UssdProductId.IrancellWonderful;
                else return UssdProductId.RightelWonderful;
            default:
                throw new RuntimeException("Invalid Charge Type");
        }
    }

    /**
     * This constructor leaves productId, phoneNumber, accountNumber and request null. It suits
     * PayingBill and InternetPack, which build their code only from billId, secondaryCode and the
     * pin.
     */
    public UssdCharge(ChargeType chargeType, String billId, String secondaryCode, String pin) {
        this.chargeType = chargeType;
        this.billId = billId;
        this.secondaryCode = secondaryCode;
        this.pin = pin;
    }

    /**
     * The forced flag wins and appends "*1". Otherwise an explicit name is appended after "*", and
     * with neither the code is sent unchanged.
     */
    private void confirmAndCharge(TimedCallbackActivity activity, ActivityLauncher launcher, ActivityResultHandler resultHandler, SimpleFormTheme theme, Integer subsId, boolean explicitForceNormalConfirmation, String explicitSubsName) {
        String chargeRequestUssdCode = buildUssdCode(UssdDialCode.Pot);
        String ussdCode;
        if (explicitForceNormalConfirmation) {
            ussdCode = chargeRequestUssdCode + "*1";
        } else if (explicitSubsName != null) {
            ussdCode = chargeRequestUssdCode + "*" + explicitSubsName;
        } else ussdCode = chargeRequestUssdCode;
        runOrShowVoLTEDialog(activity, launcher, resultHandler, theme, () -> dispatch(explicitForceNormalConfirmation, activity, launcher, resultHandler, ussdCode, theme, subsId, explicitSubsName));
    }

    /**
     * Pads on the left with zeros, for example "5" with width 6 gives "000005". A string already
     * at or over the width is returned unchanged, so the result can be longer than the width.
     */
    private String padLeft(String str, int totalCharCount) {
        if (str.length() < totalCharCount) {
            return String.format("%1$" + totalCharCount + "s", str).replace(' ', '0');
        }
        return str;
    }

    public void charge(TimedCallbackActivity activity, ActivityLauncher launcher, ActivityResultHandler resultHandler, SimpleFormTheme theme, Integer subsId, String explicitSubsName) {
        confirmAndCharge(activity, launcher, resultHandler, theme, subsId, false, explicitSubsName);
    }

    public void chargeWithDefaultSuffix(TimedCallbackActivity activity, ActivityLauncher launcher, ActivityResultHandler resultHandler, SimpleFormTheme theme, Integer subsId) {
        confirmAndCharge(activity, launcher, resultHandler, theme, subsId, true, null);
    }

    private void dispatch(boolean explicitForceNormalConfirmation, TimedCallbackActivity activity, ActivityLauncher launcher, ActivityResultHandler resultHandler, String ussdCode, SimpleFormTheme theme, Integer subsId, String explicitSubsName) {
        // Direct and card charges that are not forced go through sendRequest with a copy of the
        // order. Forced codes and the other types are dialed directly, with no result dialog.
        if (!explicitForceNormalConfirmation && (chargeType == ChargeType.DirectCharge || chargeType == ChargeType.CardCharge)) {
            sendRequest(activity, launcher, resultHandler, ussdCode, theme, subsId, request.clone(), explicitSubsName != null);
        } else {
            activity.sendUssdWithId(ussdCode, subsId);
        }
    }

    private static void sendRequest(TimedCallbackActivity activity, ActivityLauncher launcher, ActivityResultHandler resultHandler, String ussdCode, SimpleFormTheme theme, Integer subsId, ChargeOrder request, boolean isSubsChargeCode) {
        // The handler is registered before dialing, so it is already in place when the result
        // comes back. isSubsChargeCode is true only when an explicit name was appended.
        ChargeResultHandler.registerResultHandler(resultHandler, launcher, request, true, ussdCode, subsId);
        activity.sendUssdCode(ussdCode, subsId, null, UssdCharge::onBuyingUssdCalled, result -> notifyChargeResult(activity, request, theme, ussdCode, isSubsChargeCode, launcher, result));
    }

    private static void onBuyingUssdCalled() {
        Analytics.logEvent(Analytics.Event.Sharj_BuyingUssdCalled);
    }

    private static void notifyChargeResult(TimedCallbackActivity activity, ChargeOrder request, SimpleFormTheme theme, String ussdCode, boolean isSubsChargeCode, ActivityLauncher launcher, Boolean result) {
        ChargeResultHandler.showChargeDialog(activity, request.getType(), true, theme, ussdCode, isSubsChargeCode, result, launcher);
    }

    private String buildUssdCode(UssdDialCode ussdDialCode) {
        // The code is the prefix, "129450", the one-digit type code, then the fields for that
        // type. Example: DirectCharge, Irancell, phoneNumber "5", account "01234567890" gives
        // *788*79*1294501 followed by 2000, 000005, 1234567890, thirteen zeros, "*1*" and the pin.
        String chargeRequestUssdCode = ussdDialCode.getPrefix() + "129450" + this.chargeType.getCode();
        switch (this.chargeType) {
            case DirectCharge:
                // An account of "1" becomes eleven zeros, so the trimmed field is ten zeros. The
                // field itself is overwritten.
                if (this.accountNumber.equals("1")) {
                    this.accountNumber = "00000000000";
                }
                chargeRequestUssdCode += productId.getId() + padLeft(this.phoneNumber, 6) + trimToTenDigits(this.accountNumber) + "0000000000000" + "*1" + "*" + this.pin;
                break;
            case CardCharge:
                // The ChargeOrder constructor only gives card orders Irancell, HamrahAval or
                // Rightel, so this check fails only for values set some other way.
                if (this.productId.equals(UssdProductId.IrancellWonderful) || this.productId.equals(UssdProductId.PayingIrancellBill) || this.productId.equals(UssdProductId.RightelWonderful)) {
                    throw new IllegalArgumentException("ussd service types CardCharge can not be used with UssdProductID.IrancellWonderful or UssdProductID.RightelWonderful or UssdProductID.PayingIrancellBill");
                }
                chargeRequestUssdCode += productId.getId() + padLeft(this.phoneNumber, 6) + trimToTenDigits(this.accountNumber) + "0000000000000" + "*1" + "*" + this.pin;
                break;
            case PayingBill:
                // The bill id and the secondary code are each padded to 13 characters, followed by
                // seven zeros.
                chargeRequestUssdCode += padLeft(this.billId, 13) + padLeft(this.secondaryCode, 13) + "0000000" + "*1" + "*" + this.pin;
                break;
            case InternetPack:
                // Like the account number above, "1" is replaced by eleven zeros, which trim to
                // ten.
                if (this.secondaryCode.equals("1")) this.secondaryCode = "00000000000";
                chargeRequestUssdCode += padLeft(this.billId, 4) + trimToTenDigits(this.secondaryCode) + "0000000000000000000" + "*1" + "*" + this.pin;
                break;
            default:
                // Every current ChargeType has a case, so this is reached only by a new constant
                // with no case, and it yields an empty code.
                chargeRequestUssdCode = "";
                break;
        }
        return chargeRequestUssdCode;
    }

    private String trimToTenDigits(String str) {
        // Drops the first character and keeps the next ten, so "01234567890" gives "1234567890". A
        // string shorter than 11 characters throws StringIndexOutOfBoundsException, and anything
        // after the eleventh character is dropped.
        return str.substring(1, 11);
    }

    public enum ChargeType {
        /**
         * The code comes right after "129450" and selects which field layout buildUssdCode
         * appends.
         */
        DirectCharge("1"), CardCharge("2"), PayingBill("3"), InternetPack("4");

        private final String code;

        ChargeType(String val) {
            this.code = val;
        }

        public String getCode() {
            return code;
        }
    }


    public enum UssdProductId {
        /**
         * Each four-digit id is placed right after the type code in direct and card charge
         * strings.
         */
        HamrahAval("1000"), Irancell("2000"), IrancellWonderful("2100"), PayingIrancellBill("2200"), Rightel("3000"), RightelWonderful("3100");
        private final String id;

        UssdProductId(String val) {
            this.id = val;
        }

        public String getId() {
            return id;
        }
    }

    public enum UssdDialCode {
        /**
         * confirmAndCharge always builds with the Pot prefix.
         */
        Up("*733*4*97*"), Pot("*788*79*");
        private final String prefix;

        UssdDialCode(String val) {
            this.prefix = val;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    private static void runOrShowVoLTEDialog(
            TimedCallbackActivity activity,
            ActivityLauncher launcher,
            ActivityResultHandler resultHandler,
            SimpleFormTheme theme,
            Callback onContinueAction
    ) {
        // The dialog is skipped, and the action runs at once, when the VoLTE setting is off or the
        // device is Xiaomi. Otherwise the dialog receives the action, and the charge goes ahead
        // only through the dialog.
        if (AppSettings.getVolteTurnedOff() || AppUtil.isXiaomi()) {
            onContinueAction.invoke();
        } else {
            VoLTESDialog.start(activity, launcher, theme, resultHandler, true, onContinueAction);
        }
    }

}
