/*
 * Shows the saved bank cards in a list and returns the card the user taps to the caller as its
 * activity result. The list is built in onCreate from CardRepository and reloaded from it in each
 * onResume, so cards added on the card manager screen appear when the user comes back. onResume
 * also swaps the list for an empty-state text when no card is stored. Each row splits the card
 * number into four groups and takes its name, icon and background from the BankInfo that
 * BankRegistry matches to that number.
 */
package ir.torverex.irancelli.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.CreditCardManagerActivity;
import ir.torverex.irancelli.charges.BankRegistry;
import ir.torverex.irancelli.charges.CardRepository;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.BankCard;
import ir.torverex.irancelli.model.BankInfo;

import java.util.ArrayList;

public class CreditCardListDialog extends TimedCallbackActivity {
    private RecyclerView cardList;
    private TextView emptyText;
    private ImageButton addCardButton;


    /**
     * Binds BankCard rows; refreshCards replaces the list reference rather than editing it, so
     * positions always index the latest list read from the repository.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {
        private ArrayList<BankCard> cards;

        CardAdapter(ArrayList<BankCard> cards) {
            this.cards = cards;
        }

        /**
         * Hands the chosen number back with RESULT_OK under the extra key bankingCardNo and closes
         * the dialog; the caller reads it from its activity result.
         */
        private void returnCardNumber(String cardNumber, View view) {
            Intent intent = new Intent();
            intent.putExtra("bankingCardNo", cardNumber);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onBindViewHolder(final CardViewHolder holder, int position) {
            final BankCard card = cards.get(position);
            final String cardNumber = card.getNumber();
            // The bank is looked up by card number, and its region, type id and rank become the
            // name text, icon resource and background resource below.
            final BankInfo bank = BankRegistry.getInstance().getBank(cardNumber);
            // Needs a number of at least 16 characters, or substring throws
            // StringIndexOutOfBoundsException; for example 1234567812345678 is shown as 1234  5678
            // 1234  5678, with two spaces between groups.
            holder.cardNumberText.setText(String.format("%s  %s  %s  %s",
                    cardNumber.substring(0, 4), cardNumber.substring(4, 8),
                    cardNumber.substring(8, 12), cardNumber.substring(12, 16)
            ));
            holder.cardTitleText.setText(card.getLabel());
            holder.bankName.setText(bank.getRegion());
            holder.bankIcon.setImageResource(bank.getTypeId());
            holder.cardLayout.setBackgroundResource(bank.getRank());
            // A tap anywhere on the card returns the unformatted number, not the spaced display
            // text.
            holder.mainLayout.setOnClickListener(view -> returnCardNumber(cardNumber, view));
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item_credit_card, parent, false);
            return new CardViewHolder(itemView);
        }

        /**
         * Re-reads the whole list from CardRepository and redraws every row.
         */
        void refreshCards() {
            cards = CardRepository.getCardList();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }
    }

    private class CardViewHolder extends RecyclerView.ViewHolder {
        private final CardView mainLayout;
        private final ConstraintLayout cardLayout;
        private final TextView bankName;
        private final TextView cardNumberText;
        private final TextView cardTitleText;
        private final ImageView bankIcon;

        CardViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.main_layout);
            cardLayout = view.findViewById(R.id.banking_card_cons_layout);
            bankName = view.findViewById(R.id.bank_name);
            cardNumberText = view.findViewById(R.id.banking_card_no);
            cardTitleText = view.findViewById(R.id.banking_card_title);
            bankIcon = view.findViewById(R.id.bank_icon);
        }
    }

    /**
     * Only opens the manager and awaits no result, because onResume reloads the list when this
     * dialog returns to the front.
     */
    private void onManageCardsClick(View view) {
        startActivity(new Intent(this, CreditCardManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_credit_card_list);
        emptyText = findViewById(R.id.empty_banking_card_list_txt_view);
        cardList = findViewById(R.id.banking_cards_list_RV);
        cardList.setLayoutManager(new LinearLayoutManager(this));
        cardList.setHasFixedSize(true);
        // The list read here is read again in onResume, which always follows onCreate.
        CardAdapter adapter = new CardAdapter(CardRepository.getCardList());
        cardList.setAdapter(adapter);
        addCardButton = findViewById(R.id.go_to_card_management_btn);
        addCardButton.setOnClickListener(this::onManageCardsClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CardAdapter) cardList.getAdapter()).refreshCards();
        // The count is checked after the refresh, so it reflects the current repository; exactly
        // one of the list and the empty text is visible.
        if (cardList.getAdapter().getItemCount() == 0) {
            cardList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            cardList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }
}
