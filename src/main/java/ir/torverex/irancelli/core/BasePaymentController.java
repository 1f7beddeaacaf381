/*
 * Drives the bank-card section of a payment form: it finds its views under a root layout, detects
 * the bank from the first six digits as the user types, and shows a saved card's label once all 16
 * digits are present. Numbers reach the field by typing, from a saved-card list dialog, from an
 * editor dialog, from the launching intent or from activity preferences, and a number is pushed to
 * a subject whenever it differs from the last one pushed. Callers construct it, then call
 * bindListeners and registerResultHandlers so dialog results with codes 64793 and 64792 come back
 * here; restoreSavedCard and saveCardState read and write the remembered number and checkbox
 * state.
 */
package ir.torverex.irancelli.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.CreditCardEditorDialog;
import ir.torverex.irancelli.activities.dialogs.CreditCardListDialog;
import ir.torverex.irancelli.charges.BankRegistry;
import ir.torverex.irancelli.charges.CardRepository;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.model.BankCard;
import ir.torverex.irancelli.model.BankInfo;
import ir.torverex.irancelli.ui.UiUtils;

public class BasePaymentController {
    // Input & UI
    private final EditText cardNumberInput;
    private final TextView bankNameView;
    private final ImageView bankIcon;
    private final AppCompatCheckBox saveCardCheckBox;
    private final RelativeLayout saveCardLayout;
    private final ImageButton listButton;
    private final TextView sectionHeader;
    protected final ConstraintLayout cardSection;
    // Other
    protected final Button submitButton;
    protected final TextInputEditText secondPassInput;
    protected final TextInputLayout secondPassLayout;
    protected final TimedCallbackActivity activity;
    protected final ActivityLauncher launcher;
    /**
     * A PublishSubject, so subscribers only receive numbers emitted after they subscribe; it is
     * fed only through rememberCardNumber.
     */
    private final Subject<String> numberStore;
    // Behavior
    private String lastCardNumber = "";
    /**
     * Region text of the bank last detected from the prefix, put back into the name view whenever
     * a saved card's label should no longer show.
     */
    private String bankName;
    /**
     * Six-digit prefix last looked up, or the sentinel "UNS" while six digits aren't present;
     * comparing against it keeps the registry lookup and icon update from repeating on every
     * keystroke.
     */
    private String bankCode = "UNS";
    /**
     * Cleared only while setCardNumber runs, so numbers set by code don't make the text watcher
     * open the editor dialog.
     */
    private boolean autoOpenEditor = true;

    /**
     * Throws NullPointerException when root is null. In single-pass mode the second-password views
     * are hidden and both secondPass fields stay null, so subclasses must check them before use;
     * the chosen submit button starts hidden in both modes.
     */
    public BasePaymentController(ViewGroup root,
                                 TimedCallbackActivity activity,
                                 ActivityLauncher launcher,
                                 boolean saveCardVisible,
                                 boolean showSectionHeader) {
        if (root == null) {
            throw new NullPointerException("root layout should not be null");
        }
        cardSection     = root.findViewById(R.id.card_number_section_layout);
        sectionHeader   = root.findViewById(R.id.credit_card_section_header);
        cardNumberInput = root.findViewById(R.id.card_number);
        saveCardCheckBox= root.findViewById(R.id.save_card_number_chk);
        saveCardLayout  = root.findViewById(R.id.save_card_number_chk_layout);
        bankIcon        = root.findViewById(R.id.banking_icon_imgV);
        bankNameView    = root.findViewById(R.id.banking_card_name_txtV);
        listButton      = root.findViewById(R.id.credit_card_list_btn);
        if (App.isSinglePassMode()){
            submitButton = root.findViewById(R.id.puya_btn);
            root.findViewById(R.id.puya2_btn).setVisibility(View.GONE);
            root.findViewById(R.id.second_pass_txtlay).setVisibility(View.GONE);
            // Copies the section's current constraints, changes only the remaining button's
            // connection, and writes them back.
            ConstraintSet set = new ConstraintSet();
            set.clone(cardSection);
            set.connect(R.id.puya_btn, 4, 0, 4, 8);
            set.applyTo(cardSection);
            secondPassLayout = null;
            secondPassInput  = null;
        } else {
            submitButton = root.findViewById(R.id.puya2_btn);
            root.findViewById(R.id.puya_btn).setVisibility(View.GONE);
            secondPassInput = root.findViewById(R.id.second_pass_txte);
            secondPassLayout = root.findViewById(R.id.second_pass_txtlay);
            secondPassLayout.setVisibility(View.GONE);
        }
        submitButton.setVisibility(View.GONE);
        this.activity = activity;
        this.launcher = launcher;
        if (!saveCardVisible){
            saveCardLayout.setVisibility(View.GONE);
        }
        if (!showSectionHeader) {
            sectionHeader.setVisibility(View.GONE);
        }
        numberStore = PublishSubject.create();
    }

    /**
     * The list dialog returns its choice in the bankingCardNo extra; going through setCardNumber
     * keeps the editor from opening for a card that was just picked.
     */
    private void onCardListResult(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            setCardNumber(data.getStringExtra("bankingCardNo"));
            focusSection();
        }
    }

    private void showBank(int imgResId, String bankName) {
        bankIcon.setImageResource(imgResId);
        bankNameView.setText(bankName);
    }

    /**
     * Emits only on change: typing the same 16 digits twice, or reselecting the current card,
     * gives one emission, and since lastCardNumber starts empty an empty first number is never
     * emitted.
     */
    private void rememberCardNumber(String number) {
        if (!lastCardNumber.equals(number)) {
            numberStore.onNext(number);
            lastCardNumber = number;
        }
    }

    /**
     * Tapping the bank name, like the icon below, moves focus to the number field but keeps the
     * keyboard hidden.
     */
    private void onBankNameClick(View view) {
        cardNumberInput.requestFocus();
        UiUtils.hideKeyboard(activity, cardNumberInput);
    }

    private void onBankIconClick(View view) {
        cardNumberInput.requestFocus();
        UiUtils.hideKeyboard(activity, cardNumberInput);
    }

    /**
     * The field is rewritten only when the returned number differs from its current text, while
     * the title is shown either way; focus returns to the section whatever the result code.
     */
    private void onEditorResult(TimedCallbackActivity activity, Integer resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String number = data.getStringExtra("bankingCardNo");
            String title  = data.getStringExtra("bankingCardTitle");
            if (number != null && !number.equals(cardNumberInput.getText().toString())) {
                cardNumberInput.setText(number);
                rememberCardNumber(number);
            }
            bankNameView.setText(title);
        }
        focusSection();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindListeners() {
        saveCardLayout.setOnClickListener(this::onSaveCheckClick);
        // Bank detection runs here in onTextChanged; the base class then reformats the text with
        // spaces and detaches this same watcher during that rewrite, so detection runs once per
        // user edit.
        cardNumberInput.addTextChangedListener(new TextWatcherBase(cardNumberInput) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Below 7 characters six digits aren't certain: "1234 5" holds only 5 digits,
                // while "1234 56" holds the full prefix 123456; extra spaces can leave fewer too.
                if (s.length() < 7 || s.toString().replace(" ", "").length() < 6) {
                    if (!bankCode.equals("UNS")) {
                        bankCode = "UNS";
                        showBank(R.drawable.bank_logo_unknown, "");
                    }
                } else {
                    String cardNum = s.toString().replace(" ", "");
                    // Only edits within the first seven characters (six prefix digits plus one
                    // space in the spaced text) can change the prefix. Example: an edit at
                    // position 8 of "1234 5678" skips the lookup.
                    if (start < 7) {
                        String candidate = cardNum.subSequence(0, 6).toString();
                        if (!bankCode.equals(candidate)) {
                            // A new prefix, e.g. 123456 replacing UNS, triggers a single registry
                            // lookup; the icon and region come from the returned BankInfo.
                            BankInfo bank = BankRegistry.getInstance().getBank(candidate);
                            bankCode = candidate;
                            bankName = bank.getRegion();
                            showBank(bank.getTypeId(), bank.getRegion());
                        }
                    }
                    // A complete number shows the stored label if the card is saved; otherwise the
                    // bank region, and when the user typed it with saving checked and room left in
                    // the repository, the editor opens with request code 64793 to save it.
                    if (cardNum.length() == 16) {
                        if (CardRepository.hasCard(cardNum)) {
                            BankCard card = CardRepository.getCard(cardNum);
                            bankNameView.setText(card.getLabel());
                        } else {
                            bankNameView.setText(bankName);
                            if (autoOpenEditor && saveCardCheckBox.isChecked()
                                    && !CardRepository.isFull()) {
                                Intent intent = new Intent(activity, CreditCardEditorDialog.class);
                                intent.putExtra("opType", 0);
                                intent.putExtra("bankingCardNo", cardNum);
                                launcher.startForResult(intent, 64793);
                            }
                        }
                        // Saved and unsaved complete numbers alike go to subscribers, still
                        // subject to the change check.
                        rememberCardNumber(cardNum);
                    } else {
                        // While incomplete, put the bank region back in case a saved card's label
                        // was showing from an earlier 16-digit state.
                        if (!bankNameView.getText().toString().equals(bankName)) {
                            bankNameView.setText(bankName);
                        }
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        bankNameView.setOnClickListener(this::onBankNameClick);
        bankIcon.setOnClickListener(this::onBankIconClick);
        listButton.setOnClickListener(this::onCardListClick);
        // A launching intent with both number and title pre-fills the field; the title is set
        // after the text so it replaces what the watcher just wrote into the name view.
        if (activity.getIntent().getExtras() != null){
            String number = activity.getIntent().getStringExtra("bankingCardNo");
            String title  = activity.getIntent().getStringExtra("bankingCardTitle");
            if (number != null && title != null){
                cardNumberInput.setText(number);
                bankNameView.setText(title);
            }
        }
    }

    /**
     * The checkbox state defaults to checked; when checked, the stored number is restored, or the
     * first repository card when none was stored, through setCardNumber so the editor doesn't
     * open.
     */
    public void restoreSavedCard(){
        SharedPreferences p = activity.getPreferences(0);
        saveCardCheckBox.setChecked(p.getBoolean("SaveCardNum", true));
        if(saveCardCheckBox.isChecked()){
            if (p.contains("cardNumber"))
                setCardNumber(p.getString("cardNumber", ""));
            else if (CardRepository.getCards().size() > 0)
                setCardNumber(CardRepository.getCardList().get(0).getNumber());
        }
    }

    /**
     * Stores the number without spaces only while saving is checked and removes it otherwise, so a
     * later restore falls back to the repository; apply writes asynchronously.
     */
    public void saveCardState(){
        SharedPreferences.Editor ed = activity.getPreferences(0).edit();
        if (saveCardCheckBox.isChecked()) {
            ed.putString("cardNumber", cardNumberInput.getText().toString().replace(" ", ""));
        } else {
            ed.remove("cardNumber");
        }
        ed.putBoolean("SaveCardNum", saveCardCheckBox.isChecked());
        ed.apply();
    }

    /**
     * The watcher fires synchronously inside setText, so clearing the flag around that call
     * suppresses the editor; rememberCardNumber then also emits numbers shorter than 16 digits,
     * which typing alone never emits.
     */
    public void setCardNumber(String number) {
        autoOpenEditor = false;
        cardNumberInput.setText(number);
        rememberCardNumber(number);
        autoOpenEditor = true;
    }

    /**
     * Without this registration dialog results never reach the controller: 64793 matches the
     * editor launch and 64792 the card-list launch.
     */
    public void registerResultHandlers(ActivityResultHandler handler){
        handler.register(
                new ActivityResultHandler.ResultRequest(64793, this::onEditorResult),
                new ActivityResultHandler.ResultRequest(64792, this::onCardListResult));
    }

    /**
     * Unchecked boxes tint gray and checked ones use the accent colour; the list button's single
     * empty state entry matches every state, so it always takes the text colour.
     */
    @SuppressLint("RestrictedApi")
    public void applyTheme(SimpleFormTheme theme){
        ColorStateList checkBoxColors = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked,}, new int[]{android.R.attr.state_checked}},
                new int[]{Color.GRAY, theme.getAccentColor()});
        ColorStateList buttonColors = new ColorStateList(
                new int[][]{new int[0]}, new int[] {theme.getTextColor()});
        saveCardCheckBox.setSupportButtonTintList(checkBoxColors);
        listButton.setBackground(theme.getOvalButtonDrawable());
        listButton.setImageTintList(buttonColors);
        listButton.setColorFilter(theme.getTextColor());
    }

    /**
     * Validation ignores the spaces that the watcher's formatting inserts.
     */
    public boolean isCardNumberValid(){
        return BankCard.isValidCardNumber(cardNumberInput.getText().toString().replace(" ", ""));
    }

    /**
     * Tapping anywhere on the checkbox row flips the box.
     */
    private void onSaveCheckClick(View view) {
        saveCardCheckBox.toggle();
    }

    private void onCardListClick(View view){
        launcher.startForResult(new Intent(activity, CreditCardListDialog.class), 64792);
    }

    public void focusSection() {
        cardSection.requestFocus();
    }

    /**
     * Returns the text as displayed, spaces included; getCardNumberDigits gives the bare digits.
     */
    public String getCardNumber(){
        return cardNumberInput.getText().toString();
    }

    public String getCardNumberDigits(){
        return getCardNumber().replace(" ", "");
    }

    public Subject<String> getNumberStore() {
        return numberStore;
    }
}
