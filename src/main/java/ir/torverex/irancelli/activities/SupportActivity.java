/*
 * Shows a support screen where the user picks a problem type from a spinner and gets guidance text
 * and one button that either dials a support number or opens an email. The nested ProblemType enum
 * holds each option's label, title, body, button text and action. The activity builds the spinner
 * entries from those labels after a leading hint entry, so spinner position minus one is the enum
 * ordinal. Callers can preselect an option through launch, which passes the constant's name as an
 * intent extra that onCreate turns back into a spinner position. Phone actions go through the
 * host's permission request before dialing, and completed actions are logged to analytics.
 */
package ir.torverex.irancelli.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.functions.ActionHandler;
import ir.torverex.irancelli.interfaces.Provider;
import ir.torverex.irancelli.ui.HintSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends TimedCallbackActivity because the phone actions need its createPermissionRequest; every
 * ProblemType action receives this activity as its host.
 */
public class SupportActivity extends TimedCallbackActivity {
    /**
     * Key of the intent extra; its value is a ProblemType constant name, not an ordinal, so a
     * stored value still resolves if the constants are reordered.
     */
    public static String EXTRA_SUPPORT_OPTION = "SupportOption";

    /**
     * With a null type the extra is omitted and the spinner starts on the hint entry; otherwise
     * onCreate preselects the given type.
     */
    public static void launch(Context ctx, ProblemType select) {
        Intent intent = new Intent(ctx, SupportActivity.class);
        if (select != null) {
            intent.putExtra(EXTRA_SUPPORT_OPTION, select.name());
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        // The card holding title, body and button stays hidden until a real problem type is
        // chosen, since it has no content before then.
        final CardView cont = findViewById(R.id.container_cardv);
        TextView title = findViewById(R.id.title_txtv);
        TextView body = findViewById(R.id.body_txtv);
        Button action = findViewById(R.id.submit_btn);
        cont.setVisibility(View.GONE);

        Spinner types = findViewById(R.id.problem_type_spinner);
        // Capacity is the number of problem types plus one slot for the hint entry.
        List<String> selections = new ArrayList<>(ProblemType.values().length + 1);
        // The first entry is a hint, so problem types start at position 1
        selections.add("لطفا انتخاب نمایید...");
        selections.addAll(ProblemType.getLabels());
        types.setAdapter(new HintSpinnerAdapter(this, selections));
        types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The hint at position 0 is ignored, so choosing it again after a real type leaves
                // that type's content visible. Example: position 3 gives values()[2], which is
                // BillPayOnlineProblem.
                if (position > 0) {
                    ProblemType selected = ProblemType.values()[position - 1];
                    title.setText(selected.getTitle());
                    body.setText(selected.getBody());
                    action.setText(selected.getButtonText());
                    // setOnClickListener replaces the earlier listener, so the button always runs
                    // the action of the latest selection.
                    action.setOnClickListener(v -> onActionClick(selected, v));
                    cont.setVisibility(View.VISIBLE);
                }
            }

            // Runs the selected type's wrapped action with this activity as host; the wrapper
            // built in the enum constructor passes the constant itself on to its handler.
            private void onActionClick(ProblemType selected, View view) {
                selected.getAction().accept(SupportActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Example: launching with AppProblem stores "AppProblem"; valueOf gives ordinal 4, so
        // position 5 is selected and the listener above fills and shows the card. The extra must
        // name an existing constant, because valueOf throws IllegalArgumentException for any other
        // string.
        if (getIntent().hasExtra(EXTRA_SUPPORT_OPTION)) {
            int select = ProblemType.valueOf(getIntent().getStringExtra(EXTRA_SUPPORT_OPTION)).ordinal() + 1;
            types.setSelection(select);
        }
    }

    /**
     * Constructor arguments come in the order label (spinner text), title, button text, body,
     * handler; the third argument is the button text and the fourth the body, following the
     * constructor's parameters rather than the field declaration order.
     */
    public enum ProblemType {
        ChRGatewaysProblem("مشکل در پرداخت - درگاه آنلاین و آفلاین",
                "مشکل در درگاه آنلاین و آفلاین",
                "تماس با پشتیبانی",
                "در صورتی که هنگام پرداخت از طریق درگاه های \"آنلاین\" و \"آفلاین\" (نه \"آفلاین ۲\")" +
                        "مشکلی مشاهده کردید (مثلا پس از کسر پول از حساب شما شارژ یا بسته را دریافت نکردید)، با این پشتیبانی تماس بگیرید در غیر این صورت مشکل شما " +
                        "مربوط به این پشتیبانی نیست و باید از لیست بالا گزینه دیگری را انتخاب نمایید." +
                        "\n\n" +
                        "قبل از تماس، مطمئن شوید که شماره موبایل را هنگام خرید درست وارد کرده\u200cاید. اگر شماره را اشتباه وارد کرده باشید قابل برگشت نیست. " +
                        "اگر پول کسر شده باشد اما خرید محصول صورت نگرفته باشد، پول شما به صورت خودکار تا ساعات آینده به حساب شما برمی\u200cگردد." +
                        "\n\n" +
                        "اگر برای یک خط دائمی که بدهی دارد بسته خریده باشید، بسته اینترنت فعال نمیگردد. ابتدا بایستی بدهی خود را پرداخت نمایید سپس بسته بخرید." +
                        "\n\n" +
                        "تماس در روزهای شنبه تا چهارشنبه فقط از ساعت ۹ صبح الی ۵ بعد از ظهر" +
                        "",
                (host, problemType) -> callTelecomSupport(host, problemType)),
        /**
         * Same flow as the constant above but dials the number in callSupportLine.
         */
        SupportGatewayProblem("مشکل در پرداخت - درگاه آفلاین ۲",
                "مشکل در درگاه آفلاین ۲",
                "تماس با پشتیبانی",
                "در صورتی که هنگام پرداخت از طریق فقط درگاه \"آفلاین ۲\" مشکلی مشاهده کردید (مثلا پس از کسر پول از حساب شما شارژ یا بسته را دریافت نکردید)، با این پشتیبانی تماس بگیرید در غیر این صورت مشکل شما " +
                        "مربوط به این پشتیبانی نیست و باید از لیست بالا گزینه دیگری را انتخاب نمایید." +
                        "\n\n" +
                        "قبل از تماس، مطمئن شوید که شماره موبایل را هنگام خرید درست وارد کرده\u200cاید. اگر شماره را اشتباه وارد کرده باشید قابل برگشت نیست. " +
                        "اگر پول کسر شده باشد اما خرید محصول صورت نگرفته باشد، پول شما به صورت خودکار تا ساعات آینده به حساب شما برمی\u200cگردد." +
                        "\n\n" +
                        "اگر برای یک خط دائمی که بدهی دارد بسته خریده باشید، بسته اینترنت فعال نمیگردد. ابتدا بایستی بدهی خود را پرداخت نمایید سپس بسته بخرید." +
                        "\n\n" +
                        "تماس در ایام هفته فقط از ساعت ۷/۵ صبح الی ۱ بامداد و در تعطیلات از ساعت ۹/۵ صبح الی ۱ بامداد" +
                        "",
                (host, problemType) -> callSupportLine(host, problemType)),
        /**
         * Uses callBillPaySupport, which dials the same number as callTelecomSupport.
         */
        BillPayOnlineProblem("مشکل در پرداخت قبوض خدماتی",
                "پشتیبانی پرداخت قبض خدماتی",
                "تماس با پشتیبانی",
                "در صورتی که هنگام پرداخت مشکلی مشاهده کردید (مثلا پس از کسر پول از حساب قبض پرداخت نشد)، با این پشتیبانی تماس بگیرید در غیر این صورت مشکل شما " +
                        "مربوط به این پشتیبانی نیست و باید از لیست بالا گزینه دیگری را انتخاب نمایید." +
                        "\n\n" +
                        "اگر قبض آب، برق، گاز، تلفن یا عوارض شهرداری را پرداخت کرده اید توجه داشته باشید که پول شما بلافاصله به حساب اداره مقصد واریز می\u200cشود اما چند روز طول میکشد تا پرداخت شما توسط آن اداره ثبت و در حساب شما منظور شود." +
                        "\n\n" +
                        "توجه داشته باشید اگر پول کسر شده باشد اما پرداخت قبض صورت نگرفته باشد، پول شما به صورت خودکار تا ساعات آینده به حساب شما برمی\u200cگردد." +
                        "\n\n" +
                        "تماس در روزهای شنبه تا چهارشنبه فقط از ساعت ۹ صبح الی ۵ بعد از ظهر" +
                        "",
                (host, problemType) -> callBillPaySupport(host, problemType)),
        /**
         * Uses callShortCodeSupport, whose number has no country prefix.
         */
        IrancellServicesProblem("مشکل در سایر خدمات ایرانسل",
                "پشتیبانی خدمات ایرانسل",
                "تماس با پشتیبانی",
                "در صورتی که در استفاده از خدمات و سرویس های ایرانسل دچار اشکال شدید یا نیازمند به توضیحات بیشتر بودید، در این قسمت میتوانید با واحد امور مشتریان ایرانسل تماس بگیرید." +
                        "\n\n" +
                        "اگر مشکل یا سوال شما در رابطه با 'نحوه و چگونگی کار با برنامه' است یا در رابطه با 'سرویس های پرداخت و خرید'(نظیر خرید شارژ و اینترنت و قبض و خلافی) می\u200cباشد، مشکل شما مربوط به این پشتیبانی نیست و باید از لیست بالا گزینه دیگری را انتخاب نمایید.",
                (host, problemType) -> callShortCodeSupport(host, problemType)),
        /**
         * This and the next two constants send an email instead of calling; they differ only in
         * the subject passed to sendSupportEmail.
         */
        AppProblem("ایراد یا خطا در برنامه",
                "پشتیبانی برنامه",
                "ارسال ایمیل",
                "در صورتی که در برنامه هرگونه ایراد یا خطایی را مشاهده کردید یا حس کردید قسمتی از برنامه به درستی کار نمیکند یا کد های دستوری تغییر کرده\u200cاند، " +
                        "از طریق ایمیل به ما پیام بدهید و ایرادی که مشاهده کرده اید را به طور مفصل و دقیق توضیح دهید تا در بروزرسانی بعدی آن را رفع نماییم.",
                (host, problemType) -> emailAppIssue(host, problemType)),
        AppHelp("سوال در مورد نحوه کار\u200c با برنامه",
                "پشتیبانی برنامه",
                "ارسال ایمیل",
                "در صورتی وجود هرگونه ابهام یا سوال در مورد نحوه کار کردن با برنامه(نه در مورد سرویس های ایرانسل) به ما ایمیل بزنید و سوالتان را مطرح کنید تا در اولین فرصت پاسخ شما را بدهیم." +
                        "\n\n" +
                        "توجه نمایید قبل از ارسال پیام ابتدا به راهنمای برنامه(در مِنوی اصلی) رجوع کنید اگر جوابتان را نیافتید سپس اقدام کنید. به سوالات مبهم یا بی ربط به برنامه پاسخی داده نمی\u200cشود.",
                (host, problemType) -> emailAppHelp(host, problemType)),
        OffersAndCritics("پیشنهاد و انتقاد از برنامه",
                "پیشنهاد و انتقاد",
                "ارسال ایمیل",
                "اگر هرگونه پیشنهاد یا انتقادی برای بهبود برنامه دارید یا نیازمند امکانات و سرویس جدیدی هستید به ما ایمیل بزنید و آن را با ما در میان بگذارید. در آینده و در صورت امکان درخواست شما ترتیب اثر داده خواهد شد.",
                (host, problemType) -> emailSuggestions(host, problemType));

        /**
         * Fixed per constant; label fills the spinner, while title, body and buttonText fill the
         * card.
         */
        private final String label, title, body, buttonText;
        /**
         * Stored as a one-argument Provider so the activity only has to supply the host.
         */
        private final Provider<TimedCallbackActivity> action;

        /**
         * Binds the two-argument handler to this constant by wrapping it in a lambda that calls
         * invokeAction, so a handler always receives the constant it was declared on.
         */
        ProblemType(String label, String title, String actionTitle, String body, ActionHandler<TimedCallbackActivity, ProblemType> action) {
            this.label = label;
            this.title = title;
            this.body = body;
            this.buttonText = actionTitle;
            this.action = host -> invokeAction(action, host);
        }

        /**
         * Does nothing when the permission was denied. ACTION_CALL with a "tel:" URI dials
         * directly rather than opening a dialer, which is why CALL_PHONE is requested first;
         * analytics is logged only after the call intent has been started.
         */
        private static void placeCall(String number, ProblemType selected, Activity host, boolean allowed) {
            if (allowed) {
                host.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
                logSupportSelection(selected);
            }
        }

        /**
         * An instance method so that this is the constant owning the handler.
         */
        private void invokeAction(ActionHandler<TimedCallbackActivity, ProblemType> action, TimedCallbackActivity host) {
            action.invoke(host, this);
        }

        /**
         * The four call helpers differ only in the number; each defers dialing to
         * requestCallPermission.
         */
        private static void callTelecomSupport(TimedCallbackActivity host, ProblemType selected) {
            String phoneNumber = "+982188019574";
            requestCallPermission(host, phoneNumber, selected);
        }

        private static void callSupportLine(TimedCallbackActivity host, ProblemType selected) {
            String phoneNumber = "+982189710";
            requestCallPermission(host, phoneNumber, selected);
        }

        private static void callBillPaySupport(TimedCallbackActivity host, ProblemType selected) {
            String phoneNumber = "+982188019574";
            requestCallPermission(host, phoneNumber, selected);
        }

        private static void callShortCodeSupport(TimedCallbackActivity host, ProblemType selected) {
            String phoneNumber = "700";
            requestCallPermission(host, phoneNumber, selected);
        }

        /**
         * The three email helpers differ only in the subject; the recipient comes from the
         * app_email string resource.
         */
        private static void emailAppIssue(TimedCallbackActivity host, ProblemType selected) {
            sendSupportEmail(host, selected, "ایراد در برنامه ایرانسلی");
        }

        private static void emailAppHelp(TimedCallbackActivity host, ProblemType selected) {
            sendSupportEmail(host, selected, "نحوه کار با ایرانسلی");
        }

        private static void emailSuggestions(TimedCallbackActivity host, ProblemType selected) {
            sendSupportEmail(host, selected, "پیشنهاد و انتقاد");
        }



        public String getBody() {
            return body;
        }

        public Provider<TimedCallbackActivity> getAction() {
            return action;
        }

        /**
         * Records which option led to an action using the constant's name, so renaming a constant
         * changes the logged value.
         */
        private static void logSupportSelection(ProblemType selected) {
            Analytics.Params params = new Analytics.Params()
                    .putString(Analytics.EventParam.Support_Selection, selected.name());
            Analytics.logEventWithParams(Analytics.Event.Support_Select, params);
        }

        /**
         * Logs right after handing off to AppUtil.sendEmail, without knowing whether the user
         * actually sends the message.
         */
        private static void sendSupportEmail(Context ctx, ProblemType selected, String subject) {
            AppUtil.sendEmail(ctx, new String[] { ctx.getResources().getString(R.string.app_email) }, subject);
            logSupportSelection(selected);
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Keeps values() order, which onCreate relies on when turning spinner positions back into
         * constants; a new constant adds a spinner entry at the same relative position.
         */
        private static List<String> getLabels() {
            List<String> labels = new ArrayList<>(ProblemType.values().length);
            for (ProblemType type :
                    ProblemType.values()) {
                labels.add(type.label);
            }
            return labels;
        }

        // The call is placed only once the CALL_PHONE permission is granted
        private static void requestCallPermission(TimedCallbackActivity host, String number, ProblemType selected) {
            // The callback receives the activity to use and whether CALL_PHONE was granted;
            // placeCall checks that flag before dialing.
            host.createPermissionRequest(Manifest.permission.CALL_PHONE, R.color.Dark,
                    (activity, allowed) -> placeCall(number, selected, activity, allowed));
        }
    }
}
