/*
 * Shows the saved bank cards from CardRepository in a RecyclerView. A floating button adds a card,
 * and each row has buttons to delete or edit that card. Each action opens a separate activity for
 * a result, using its own request code. onActivityResult then removes the card on a confirmed
 * delete and reloads the adapter from the repository. The card waiting for delete confirmation is
 * held in pendingDeleteCard, and its number is saved in the instance bundle so a recreated
 * activity can still finish the delete.
 */
package ir.torverex.irancelli.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.dialogs.CreditCardEditorDialog;
import ir.torverex.irancelli.charges.BankRegistry;
import ir.torverex.irancelli.charges.CardRepository;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.model.BankCard;
import ir.torverex.irancelli.model.BankInfo;

import java.util.ArrayList;

public class CreditCardManagerActivity extends TimedCallbackActivity {
	/**
	 * Set by showDeleteDialog just before the confirmation opens and read when it returns OK;
	 * after recreation it is looked up again by the saved card number.
	 */
	BankCard pendingDeleteCard;
	BankCard pendingEditCard;
	RecyclerView cardsRecycler;
	FloatingActionButton addCardFab;
	/**
	 * These request codes tell onActivityResult which launched activity returned, so the three
	 * values must stay distinct.
	 */
	protected final int requestDelete = 1000;
	protected final int requestEdit = 1001;
	private final int requestAdd = 1002;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK changes anything, so a cancelled dialog or editor leaves the repository
		// and list as they are; the add and edit branches only re-read whatever CardRepository now
		// holds.
		if (requestCode == requestDelete) {
			if (resultCode == RESULT_OK) {
				// Removal has to happen before reloadCards, so that the list fetched there no
				// longer contains the card.
				CardRepository.removeCard(this, pendingDeleteCard);
				((CardAdapter) cardsRecycler.getAdapter()).reloadCards();
			}
		} else if (requestCode == requestAdd) {
			// card added; refresh so the new card appears
			if (resultCode == RESULT_OK) {
				((CardAdapter) cardsRecycler.getAdapter()).reloadCards();
			}
		} else if (requestCode == requestEdit) {
			if (resultCode == RESULT_OK) {
				((CardAdapter) cardsRecycler.getAdapter()).reloadCards();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_manager);
		cardsRecycler = findViewById(R.id.banking_cards_list);
		addCardFab = findViewById(R.id.add_banking_card_fab);
		// Initial list only; the adapter swaps in a new list from CardRepository on every reload.
		ArrayList<BankCard> cards = CardRepository.getCardList();
		// The bundle stores only the card number, so the BankCard object is fetched again from the
		// repository by that number.
		if (savedInstanceState != null) {
			pendingDeleteCard = CardRepository.getCard(savedInstanceState.getString("pendingDeleteCardNo"));
		}
		cardsRecycler.setLayoutManager(new LinearLayoutManager(this));
		cardsRecycler.setHasFixedSize(true);
		cardsRecycler.setAdapter(new CardAdapter(cards));
		// Adds extra space beneath the last card only.
		cardsRecycler.addItemDecoration(new BottomMarginDecoration(this));

		addCardFab.setOnClickListener(this::onAddCardClicked);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a card awaiting delete confirmation is saved; nothing is saved when no delete is
		// pending.
		if (pendingDeleteCard != null) {
			outState.putString("pendingDeleteCardNo", pendingDeleteCard.getNumber());
		}
	}

	private void onAddCardClicked(View view) {
		// When the repository reports it is full, the editor is not opened and a long Snackbar is
		// shown over the parent layout instead.
		if (!CardRepository.isFull()) {
			Intent addCardIntent = new Intent(this, CreditCardEditorDialog.class);
			// opType 0 opens the editor with no card data; showEditDialog passes 1 together with
			// the card's number and label.
			addCardIntent.putExtra("opType", 0);
			startActivityForResult(addCardIntent, requestAdd);
		} else {
			View activityParent = findViewById(R.id.bank_cards_parent_layout);
			Snackbar.make(activityParent, "شما مجاز به اضافه کردن کارت بانکی بیشتر نیستید.", Snackbar.LENGTH_LONG).show();
		}
	}


	/**
	 * Caches the view lookups for one card row so binding does not search the layout each time.
	 */
	private class CardViewHolder extends RecyclerView.ViewHolder {

		ImageView bankIcon;
		TextView cardNumberTxt;
		TextView cardTitleTxt;
		TextView bankNameTxt;
		CardView cardLayout;
		ConstraintLayout consLayout;
		Button deleteBtn;
		Button editBtn;

		public CardViewHolder(View itemView) {
			super(itemView);
			bankIcon = itemView.findViewById(R.id.bank_icon);
			cardNumberTxt = itemView.findViewById(R.id.banking_card_no);
			cardTitleTxt = itemView.findViewById(R.id.banking_card_title);
			bankNameTxt = itemView.findViewById(R.id.bank_name);
			cardLayout = itemView.findViewById(R.id.main_layout);
			consLayout = itemView.findViewById(R.id.banking_card_cons_layout);
			deleteBtn = itemView.findViewById(R.id.delete_btn);
			editBtn = itemView.findViewById(R.id.edit_btn);
		}
	}

	/**
	 * Holds whatever list CardRepository.getCardList returns and replaces it wholesale on reload.
	 */
	private class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {
		private ArrayList<BankCard> cards;

		public CardAdapter(ArrayList<BankCard> cards) {
			this.cards = cards;
		}

		/**
		 * Only one delete can be pending: a second tap before the result comes back replaces
		 * pendingDeleteCard, and the confirmed result then removes that later card.
		 */
		private void showDeleteDialog(BankCard cardToDelete, View callerButton) {
			Intent dialogIntent = new Intent(CreditCardManagerActivity.this, SimpleDialog.class);
			dialogIntent.putExtra("TitleText", "حذف کارت بانکی");
			// The theme travels as the enum constant's name string.
			dialogIntent.putExtra("ircTheme", SimpleFormTheme.White.name());
			dialogIntent.putExtra("LeftBtnText", "بله");
			dialogIntent.putExtra("RightBtnText", "خیر");
			dialogIntent.putExtra("BodyText", "آیا از حذف این مورد مطمئن هستید؟");
			pendingDeleteCard = cardToDelete;
			startActivityForResult(dialogIntent, requestDelete);
		}

		private void showEditDialog(final BankCard card, View view) {
			Intent intent = new Intent(CreditCardManagerActivity.this, CreditCardEditorDialog.class);
			intent.putExtra("bankingCardNo", card.getNumber());
			intent.putExtra("bankingCardTitle", card.getLabel());
			intent.putExtra("opType", 1);
			pendingEditCard = card;
			startActivityForResult(intent, requestEdit);
		}

		@Override
		public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.card_view_item_credit_card_with_edit, parent, false);
			return new CardViewHolder(view);
		}

		/**
		 * Replaces the whole list and redraws every row, so there are no per-item change
		 * animations.
		 */
		public void reloadCards() {
			cards = CardRepository.getCardList();
			notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(CardViewHolder holder, int position) {
			// The number needs at least 16 characters or substring throws; for example
			// "1111222233334444" is shown as "1111  2222  3333  4444  ", with two spaces after
			// each group.
			BankCard card = cards.get(position);
			String bankingCardNo = card.getNumber();
			holder.cardTitleTxt.setText(card.getLabel());
			holder.cardNumberTxt.setText(String.format("%s  %s  %s  %s  ",
				bankingCardNo.substring(0, 4), bankingCardNo.substring(4, 8),
				bankingCardNo.substring(8, 12), bankingCardNo.substring(12, 16)));

			BankRegistry bankReg = BankRegistry.getInstance();
			// The bank is resolved from the card number; its region fills the name text, getTypeId
			// the icon resource, and getRank the row background resource.
			BankInfo bankInfo = bankReg.getBank(bankingCardNo);

			holder.bankNameTxt.setText(bankInfo.getRegion());
			holder.bankIcon.setImageResource(bankInfo.getTypeId());
			holder.consLayout.setBackgroundResource(bankInfo.getRank());

			// Listeners are set again on every bind, so a recycled row always acts on the card it
			// currently shows.
			holder.deleteBtn.setOnClickListener(view -> showDeleteDialog(card, view));
			holder.editBtn.setOnClickListener(view -> showEditDialog(card, view));
		}

		@Override
		public int getItemCount() {
			return cards.size();
		}
	}

	public class BottomMarginDecoration extends RecyclerView.ItemDecoration {
		private final int bottomMarginPx;

		private BottomMarginDecoration(Context context) {
			bottomMarginPx = context.getResources().getDimensionPixelSize(R.dimen.banking_card_bottom_margin);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Only the adapter's last position gets the bottom margin; with 3 cards, position 2
			// gets bottomMarginPx and positions 0 and 1 keep the offsets from super.
			if (parent.getChildAdapterPosition(view) == cardsRecycler.getAdapter().getItemCount() - 1) {
				outRect.set(0, 0, 0, bottomMarginPx);
			}
		}
	}
}
