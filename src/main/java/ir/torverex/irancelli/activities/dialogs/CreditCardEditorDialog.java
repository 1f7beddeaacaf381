/*
 * Adds or edits a saved bank card: opType 0 adds, and 1 edits the card passed in the intent. While
 * the number is typed, a text watcher looks up its first six digits in BankRegistry and shows that
 * bank's colour, icon and name. Fewer digits fall back to an unknown look. onAddClick checks for a
 * 16-digit number and a non-empty title, rejects duplicates through CardRepository, then saves the
 * card. It returns the cleaned number and title in the result intent. Cancel returns
 * RESULT_CANCELED with no data.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.charges.BankRegistry;
import ir.torverex.irancelli.charges.CardRepository;
import ir.torverex.irancelli.core.TextWatcherBase;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.BankCard;
import ir.torverex.irancelli.model.BankInfo;

public class CreditCardEditorDialog extends TimedCallbackActivity
{
    /**
     * Placed in currentBinPrefix when no six-digit prefix is known; it contains no digits, so it
     * never equals a real prefix.
     */
    private final String unknownPrefix = "UNS";
    private TextView dialogTitleView, bankNameView;
    private ImageView bankIconView;
    private ConstraintLayout cardLayout;
    private EditText cardNoInput, cardTitleInput;
    private Button addButton, cancelButton;
    /**
     * Remembers the prefix currently shown, so the registry is queried only when the first six
     * digits change.
     */
    private String currentBinPrefix;
    /**
     * 0 adds and 1 edits; it stays 0 when the intent has no extras.
     */
    private int opType;
    /**
     * Set only in edit mode; its number is the key given to editCard and lets an unchanged number
     * be saved again.
     */
    private BankCard originalCard;

    private void onAddClick(View v)
    {
        // Spaces are stripped from the number and line breaks from the trimmed title, so "6037
        // 9912 3456 7890" passes as 16 digits.
        String cardNo = cardNoInput.getText().toString().replace(" ", "");
        String cardTitle = cardTitleInput.getText().toString().trim().replace("\n", "");

        String errorStr = null;
        if (!cardNo.matches("^\\d{16}$"))
            errorStr = "شماره کارت باید ۱۶ رقمی باشد.";
        if (cardTitle.isEmpty())
            errorStr = errorStr != null ? errorStr + "\nنام کارت نباید خالی باشد." : "لطفا نام کارت را وارد نمایید.";
        if (errorStr != null)
        {
            Snackbar.make(cardLayout.getRootView(), errorStr, Snackbar.LENGTH_LONG).show();
            return;
        }
        BankCard card = new BankCard(cardTitle, cardNo);
        // In add mode any stored number is rejected; in edit mode only a changed number that
        // already exists, so keeping the same number is allowed.
        if ((opType == 0 && CardRepository.hasCard(card.getNumber()))
                || (opType == 1 && !originalCard.getNumber().equals(card.getNumber())
                && CardRepository.hasCard(card.getNumber())))
        {
            Snackbar.make(cardLayout, "این کارت قبلا ذخیره شده است.", Snackbar.LENGTH_LONG).show();
            return;
        }
        if (opType == 0)
            CardRepository.addCard(this, card);
        else
            CardRepository.editCard(this, originalCard.getNumber(), card);

        Intent data = new Intent();
        data.putExtra("bankingCardNo", cardNo);
        data.putExtra("bankingCardTitle", cardTitle);
        // Hides the keyboard before the activity finishes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onCancelClick(View v)
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Applies the card background, bank icon and bank name together, so all three always come from
     * the same source.
     */
    private void showBankBranding(int colorResId, int iconResId, String bankName)
    {
        cardLayout.setBackgroundResource(colorResId);
        bankIconView.setImageResource(iconResId);
        bankNameView.setText(bankName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_credit_card_editor);

        dialogTitleView = findViewById(R.id.title_txtv);
        cardLayout = findViewById(R.id.card_inner_cl);
        bankIconView = findViewById(R.id.bank_icon);
        bankNameView = findViewById(R.id.bank_name_txtv);
        cardNoInput = findViewById(R.id.banking_card_no_txte);
        cardTitleInput = findViewById(R.id.banking_card_title_txte);
        addButton = findViewById(R.id.add_btn);
        cancelButton = findViewById(R.id.cancel_btn);

        currentBinPrefix = unknownPrefix;
        cardNoInput.addTextChangedListener(new TextWatcherBase(cardNoInput)
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Seven characters usually cover six digits plus a grouping space; the prefix is
                // used only when at least six digits remain after spaces are removed.
                if (s.length() >= 7 && s.toString().replace(" ", "").length() >= 6)
                {
                    // Only edits starting within the first seven characters can change the prefix;
                    // later edits skip the lookup.
                    if (start < 7)
                    {
                        String newBinPrefix = s.toString().replace(" ", "").subSequence(0, 6).toString();
                        if (!currentBinPrefix.equals(newBinPrefix))
                        {
                            // The BankInfo values are passed as the colour, icon and name
                            // arguments.
                            BankInfo bankInfo = BankRegistry.getInstance().getBank(newBinPrefix);
                            currentBinPrefix = newBinPrefix;
                            showBankBranding(bankInfo.getRank(), bankInfo.getTypeId(), bankInfo.getRegion());
                        }
                    }
                    // Nineteen characters, for example 16 digits plus three spaces, means the last
                    // digit was typed at index 18, so focus moves to the title.
                    if (start == 18 && s.length() == 19)
                        cardTitleInput.requestFocus();
                }
                else if (!currentBinPrefix.equals(unknownPrefix))
                {
                    currentBinPrefix = unknownPrefix;
                    // A single space is used as the name to blank the bank label.
                    showBankBranding(R.color.WhiteRibbon, R.drawable.bank_logo_unknown, " ");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
        });

        Intent intent = getIntent();
        if (intent.getExtras() != null)
        {
            opType = intent.getIntExtra("opType", 0);
            if (opType == 0)
            {
                String cardNo = intent.getStringExtra("bankingCardNo");
                if (cardNo != null)
                    cardNoInput.setText(cardNo);
            }
            else if (opType == 1)
            {
                String cardNo = intent.getStringExtra("bankingCardNo");
                String cardTitle = intent.getStringExtra("bankingCardTitle");

                // Edit mode needs a valid number and a non-empty title; otherwise onCreate throws
                // NullPointerException and the activity fails to start.
                if (cardNo != null && cardTitle != null && !cardTitle.isEmpty() && BankCard.isValidCardNumber(cardNo))
                {
                    cardNoInput.setText(cardNo);
                    cardTitleInput.setText(cardTitle);
                    // The watcher already ran for the setText above; this sets the prefix straight
                    // from the stored number.
                    currentBinPrefix = cardNo.substring(0, 6);
                    addButton.setText("ویرایش");
                    dialogTitleView.setText("ویرایش کارت بانکی");
                    // Keeps the pre-edit card so onAddClick can compare numbers and pass the old
                    // number to editCard.
                    originalCard = new BankCard(cardTitle, cardNo);
                }
                else
                    throw new NullPointerException("هیچ شماره کارت یا عنوان کارتی برای ویرایش وجود ندارد");
            }
        }

        addButton.setOnClickListener(this::onAddClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        // An empty add form starts on the number field; a prefilled number or edit mode starts on
        // the title.
        if (opType == 0 && cardNoInput.getText().toString().isEmpty())
            cardNoInput.requestFocus();
        else
            cardTitleInput.requestFocus();

        // Asks for the keyboard to show as the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
