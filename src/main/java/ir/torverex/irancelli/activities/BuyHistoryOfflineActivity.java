/*
 * Shows the saved purchase history held by ChargeRepository as a scrolling list, and lets the user
 * delete one entry or clear all of them. Each row is drawn either as a bill or as a charge,
 * depending on how its stored phone number is formatted. Deleting goes through a confirmation
 * dialog started for a result; onActivityResult then changes the history list, saves it and
 * redraws the list. The entry waiting for confirmation is kept in pendingItem, which is saved and
 * restored by its index so that it survives the activity being recreated.
 */
package ir.torverex.irancelli.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.NumberFormatter;
import ir.torverex.irancelli.charges.ChargeRepository;
import ir.torverex.irancelli.charges.UtilityRegistry;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.ui.UiUtils;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.model.ChargeOrder;
import ir.torverex.irancelli.model.CompanyService;

import java.util.List;

public class BuyHistoryOfflineActivity extends TimedCallbackActivity {

    RecyclerView historyList;
    ImageButton removeAllButton;

    /**
     * Set by confirmDeleteItem just before the delete dialog opens, and read when that dialog's
     * result comes back with request code 11.
     */
    private ChargeOrder pendingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_history_offline);

        historyList = findViewById(R.id.sharj_list);
        removeAllButton = findViewById(R.id.remove_all_btn);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // The row count can change, but the list view's own size does not depend on its contents.
        historyList.setHasFixedSize(true);

        // The adapter keeps the list it is given here, so later changes made through
        // ChargeRepository.getHistory() show up only if that call returns this same list.
        HistoryAdapter adapter = new HistoryAdapter(ChargeRepository.getHistory(), this);
        historyList.setAdapter(adapter);

        // The clear-all button is only enabled here, never disabled, so it stays in its layout
        // state while the history is empty.
        if (ChargeRepository.getHistory().size() > 0) removeAllButton.setEnabled(true);
        // An index of -1 means no entry was waiting for confirmation. This also skips a missing
        // key, because -1 is passed as the default.
        if (savedInstanceState != null && savedInstanceState.getInt("pendingItemIndex", -1) >= 0)
            pendingItem = ChargeRepository.getHistory().get(savedInstanceState.getInt("pendingItemIndex"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If pendingItem is no longer in the history, indexOf stores -1, and onCreate ignores that
        // value on restore.
        if (pendingItem != null)
            outState.putInt("pendingItemIndex", ChargeRepository.getHistory().indexOf(pendingItem));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 comes from showClearHistoryDialog. Nothing changes unless the dialog returns
        // RESULT_OK.
        if (requestCode == 10) {
            //Clear
            if (resultCode == RESULT_OK) {
                // Empties the in-memory list first and then the stored copy, so the redraw below
                // shows an empty list.
                ChargeRepository.getHistory().clear();
                ChargeRepository.clearHistory(this);

                historyList.getAdapter().notifyDataSetChanged();
                removeAllButton.setEnabled(false);
            }
        } else if (requestCode == 11) {
            //Delete item
            if (resultCode == RESULT_OK) {
                // Removes the entry picked in confirmDeleteItem. If pendingItem was never set or
                // restored, nothing is removed and only a redraw and save happen.
                ChargeRepository.getHistory().remove(pendingItem);

                historyList.getAdapter().notifyDataSetChanged();
                // Saves the whole list after the removal, so the stored history matches what is on
                // screen.
                ChargeRepository.saveHistory(ChargeRepository.getHistory(), this);

                if (ChargeRepository.getHistory().size() == 0) removeAllButton.setEnabled(false);
            }
        } else if (requestCode == 230 || requestCode == 240) {
            // Results for request codes 230 and 240 change no data here; they only redraw the
            // rows.
            historyList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Public, with a single View parameter, which is the signature Android needs for a handler
     * named in a layout's onClick attribute.
     */
    public void onCLick_removeAllBtn(View view) {
        showClearHistoryDialog();
    }

    /**
     * Opens the shared dialog screen with a title, body and two button captions. Its answer comes
     * back to onActivityResult under request code 10.
     */
    private void showClearHistoryDialog() {
        Intent intent = new Intent(this, SimpleDialog.class);
        intent.putExtra("TitleText", "حذف سابقه خرید");
        intent.putExtra("ircTheme", SimpleFormTheme.White.name());
        intent.putExtra("LeftBtnText", "بله");
        intent.putExtra("RightBtnText", "خیر");
        intent.putExtra("BodyText", "آیا از حذف تمام سابقه خرید خود مطمئن هستید؟");
        startActivityForResult(intent, 10);
    }

    /**
     * Binds each ChargeOrder to a recycled row. Views are reused, so every branch sets the
     * visibility and captions of each optional row; otherwise a row last used for a bill would
     * keep its bill labels.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private final List<ChargeOrder> items;
        private final Context context;

        public HistoryAdapter(List<ChargeOrder> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item_buy_history, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ChargeOrder item = items.get(position);
            // Bills are not a charge type. They are recognised only by this prefix on the stored
            // phone number. Charge cards bought online are stored without a phone number.
            boolean isBill = item.getPhoneNumber() != null && item.getPhoneNumber().startsWith("#*2");

            // In Android's DateFormat, "kk" is the hour from 1 to 24, so a purchase made at
            // midnight shows as 24.
            holder.itemBuyingDate.setText(DateFormat.format("dd/MM/yyyy - kk:mm", item.getDate()));
            holder.deleteButton.setOnClickListener(v -> confirmDeleteItem(item, v));

            if (isBill) {
                // Expects at least three space-separated parts: the prefix, the bill id and the
                // payment id. For "#*2 1234567890123 456", billId is "1234567890123" and paymentId
                // is "456".
                String[] billParts = item.getPhoneNumber().split(" ");
                String billId = billParts[1];
                String paymentId = billParts[2];
                // Takes the second-to-last digit of the bill id. In "1234567890123" that digit is
                // '2', so Character.getNumericValue gives operator index 2.
                int operatorIndex = Character.getNumericValue(billId.charAt(billId.length() - 2));
                CompanyService billOperator = UtilityRegistry.getInstance().getUtility(operatorIndex);

                holder.itemTitle.setText("قبض " + billOperator.getName());

                holder.phoneLabel.setText("شناسه قبض:");
                holder.itemPhone.setText(billId);

                holder.contactNameRow.setVisibility(View.VISIBLE);
                holder.contactNameLabel.setText("شناسه پرداخت:");
                holder.itemContactName.setText(paymentId);

                holder.itemAmount.setText(NumberFormatter.formatWithCommas(item.getValue()) + " ریال");
                holder.rootLayout.setBackgroundResource(R.drawable.gradient_item_background_bill);

                // Bills never show a pin or tracking code, so both that row and the copy button
                // are hidden.
                holder.pinCodeRow.setVisibility(View.GONE);
                holder.copyButton.setVisibility(View.GONE);

            } else {
                holder.itemTitle.setText(item.getTitle(false) + " " + item.getOperatorName());

                // Card purchases reuse the phone row to show how many cards were bought, and they
                // hide the contact row.
                if (item.getType() == ChargeOrder.ChargeType.Charge_Card) {
                    holder.phoneLabel.setText("تعداد:");
                    holder.itemPhone.setText(String.valueOf(item.getCardCount()));
                    holder.itemAmount.setText(NumberFormatter.formatWithCommas(item.getValue()) + " ریالی");
                    holder.contactNameRow.setVisibility(View.GONE);
                } else {
                    holder.contactNameRow.setVisibility(View.VISIBLE);
                    // Restores the captions read from the inflated layout, because a bill or card
                    // row may have overwritten them earlier.
                    holder.phoneLabel.setText(holder.phoneCaption);
                    holder.contactNameLabel.setText(holder.contactNameCaption);

                    // The stored value "1" stands for the user's own line: a placeholder replaces
                    // the number, and the row gets the same own-number caption.
                    if (item.getPhoneNumber().equals("1")) {
                        holder.itemPhone.setText("...");
                        holder.itemContactName.setText("شماره خودم");
                    } else if (AppSettings.isMainOperator(item.getPhoneNumber())) {
                        holder.itemPhone.setText(item.getPhoneNumber());
                        holder.itemContactName.setText("شماره خودم");
                    } else {
                        holder.itemPhone.setText(item.getPhoneNumber());
                        // The contact name is filled in by a callback. It shows the contact's
                        // name, a not-found caption, or a caption for when contacts access is
                        // denied.
                        AppUtil.requestContactsPermission(BuyHistoryOfflineActivity.this, item.getPhoneNumber(),
                                R.color.Dark, (isContact, contactName) -> {
                                    if (isContact) {
                                        if (contactName != null)
                                            holder.itemContactName.setText(contactName);
                                        else holder.itemContactName.setText("ناموجود");
                                    } else {
                                        holder.itemContactName.setText("عدم دسترسی به مخاطبین");
                                    }
                                });
                    }

                    holder.itemAmount.setText(NumberFormatter.formatWithCommas(item.getValue()) + " ریال");
                }

                // The listener is set for every non-bill row, but it only has an effect where the
                // copy button is made visible below.
                holder.copyButton.setOnClickListener(v -> copyPinCode(item, v));

                // A card with a stored code shows it as a copyable charge code. Other types with a
                // code show it as a tracking code without a copy button, and rows without a code
                // hide the whole row.
                if (item.getType() == ChargeOrder.ChargeType.Charge_Card && item.getBankCardId() != null) {
                    holder.pinCodeRow.setVisibility(View.VISIBLE);
                    holder.copyButton.setVisibility(View.VISIBLE);
                    holder.pinCodeLabel.setText("کد شارژ:");
                    holder.itemPinCode.setText(item.getBankCardId());
                } else if (item.getBankCardId() != null) {
                    holder.pinCodeRow.setVisibility(View.VISIBLE);
                    holder.pinCodeLabel.setText("کد پیگیری:");
                    holder.copyButton.setVisibility(View.GONE);
                    holder.itemPinCode.setText(item.getBankCardId());
                } else {
                    holder.pinCodeRow.setVisibility(View.GONE);
                    holder.copyButton.setVisibility(View.GONE);
                }

                // The background comes from the operator's icon resource, unlike bill rows, which
                // use a fixed gradient.
                holder.rootLayout.setBackgroundResource(item.getOperator().getIconRes());
            }
        }

        /**
         * Copies the same value that the pin code row displays, then shows a short toast.
         */
        private void copyPinCode(ChargeOrder item, View view) {
            AppUtil.copyToClipboard(BuyHistoryOfflineActivity.this, item.getBankCardId());
            UiUtils.showToastWithDuration(BuyHistoryOfflineActivity.this, "کپی شد", Toast.LENGTH_SHORT);
        }

        private void confirmDeleteItem(ChargeOrder item, View view) {
            Intent intent = new Intent(BuyHistoryOfflineActivity.this, SimpleDialog.class);
            intent.putExtra("TitleText", "حذف سابقه خرید");
            intent.putExtra("ircTheme", SimpleFormTheme.White.name());
            intent.putExtra("LeftBtnText", "بله");
            intent.putExtra("RightBtnText", "خیر");
            intent.putExtra("BodyText", "آیا از حذف این مورد مطمئن هستید؟");

            // Set before the dialog starts, so onActivityResult for code 11 knows which entry to
            // remove.
            pendingItem = item;
            startActivityForResult(intent, 11);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView itemTitle, phoneLabel, itemPhone, itemAmount, itemPinCode, itemBuyingDate, itemContactName, contactNameLabel, pinCodeLabel;
        Button copyButton, deleteButton;
        LinearLayout rootLayout, pinCodeRow, contactNameRow;
        /**
         * Default captions copied from the layout when the holder is created, so onBindViewHolder
         * can put them back on reused rows.
         */
        CharSequence phoneCaption, contactNameCaption;

        ItemViewHolder(View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemPhone = itemView.findViewById(R.id.item_phone);
            phoneLabel = itemView.findViewById(R.id.phone_label);
            itemAmount = itemView.findViewById(R.id.item_amount);
            itemPinCode = itemView.findViewById(R.id.item_pin_code);
            itemBuyingDate = itemView.findViewById(R.id.item_buying_date);
            itemContactName = itemView.findViewById(R.id.item_contact_name);
            contactNameLabel = itemView.findViewById(R.id.contact_name_lbl);
            copyButton = itemView.findViewById(R.id.copyto_clipboard_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            rootLayout = itemView.findViewById(R.id.sabeghe_kharid_root_linear_layout);
            pinCodeRow = itemView.findViewById(R.id.list_item_row_pin_code);
            contactNameRow = itemView.findViewById(R.id.list_item_row_contact_name_layout);
            pinCodeLabel = itemView.findViewById(R.id.pin_code_label);
            phoneCaption = phoneLabel.getText();
            contactNameCaption = contactNameLabel.getText();
        }
    }
}
