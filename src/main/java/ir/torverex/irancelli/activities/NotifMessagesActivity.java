/*
 * Screen listing the notification messages held by NotificationStore at the time it is created.
 * onCreate copies the messages into an array for MessageAdapter, which fills recycled card views
 * with the title, the body, an optional date and, for types other than MSG, an action button. The
 * empty-list text stays visible only when there are no messages. Action clicks open a Bazaar link
 * or a web page and log the message sequence when that succeeds.
 */
package ir.torverex.irancelli.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.charges.NotificationStore;
import ir.torverex.irancelli.config.AppConfig;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.TimedCallbackActivity;
import ir.torverex.irancelli.model.entity.NotifMessage;
import ir.torverex.irancelli.ui.UiUtils;

public class NotifMessagesActivity extends TimedCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_messages);

        TextView emptyText = findViewById(R.id.empty_list_txtv);
        // The same list is read again below; the empty text is hidden whenever it holds at least
        // one message.
        if (NotificationStore.getMessages().size() != 0) {
            emptyText.setVisibility(View.GONE);
        }

        RecyclerView msgListRView = findViewById(R.id.msg_list);
        msgListRView.setLayoutManager(new LinearLayoutManager(this));
        msgListRView.setHasFixedSize(false);
        // toArray copies the messages, so messages stored later appear only when the screen is
        // created again.
        msgListRView.setAdapter(new MessageAdapter(NotificationStore.getMessages().toArray(new NotifMessage[0]), this));
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        private final NotifMessage[] messages;
        private final Context context;

        public MessageAdapter(NotifMessage[] o, Context context) {
            messages = o;
            this.context = context;
        }

        /**
         * Only BAZAR_URL and AD_URL messages act. A click is logged only when opening succeeds.
         * Otherwise a toast is shown.
         */
        private void onActionClick(NotifMessage m, View v) {
            if (m.getType() == NotifMessage.MessageType.BAZAR_URL) {
                // openInBazaar and openWebPage report whether the URI could be opened; on failure
                // the toast names the likely cause.
                boolean success = AppConfig.getInstance().openInBazaar(m.getUri());

                if (success) {
                    final Analytics.Params eventParams = new Analytics.Params()
                            .putLong(Analytics.EventParam.MsgList_Seq, m.getSeq());
                    Analytics.logEventWithParams(Analytics.Event.MsgList_ActionBtn_Click, eventParams);
                } else {
                    UiUtils.showToast(context, "برنامه قادر به باز کردن برنامه 'بازار' نمی باشد.آیا برنامه نصب شده است؟");
                }
            } else if (m.getType() == NotifMessage.MessageType.AD_URL) {
                boolean success = AppUtil.openWebPage(context, m.getUri());

                if (success) {
                    final Analytics.Params eventParams = new Analytics.Params()
                            .putLong(Analytics.EventParam.MsgList_Seq, m.getSeq());
                    Analytics.logEventWithParams(Analytics.Event.MsgList_ActionBtn_Click, eventParams);
                } else {
                    UiUtils.showToast(context, "هیچ مرورگر اینترنتی پیدا نشد. لطفا یک مرورگر اینترنتی نصب نمایید.");
                }
            }
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            // Holders are recycled, so both branches set the button's enabled state and
            // visibility, and the date view's visibility, on every bind; otherwise a row would
            // keep the state of the message shown in it before.
            final NotifMessage message = messages[position];
            holder.titleText.setText(message.getTitle());
            holder.bodyText.setText(message.getBody());

            if (message.getType() == NotifMessage.MessageType.MSG) {
                holder.actionButton.setEnabled(false);
                holder.actionButton.setVisibility(View.GONE);
            } else {
                holder.actionButton.setText(message.getActionBtnCaption());
                holder.actionButton.setEnabled(true);
                holder.actionButton.setVisibility(View.VISIBLE);
                // The lambda captures this row's message, so a reused holder gets a fresh listener
                // on each bind.
                holder.actionButton.setOnClickListener(v -> onActionClick(message, v));
            }

            if (message.getDate() == null)
                holder.dateText.setVisibility(View.GONE);
            else {
                holder.dateText.setText(message.getDate());
                holder.dateText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView adds the item view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item_notif_msg, parent, false);
            return new MessageViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return messages.length;
        }

    }

    /**
     * Looks up the card's four views once per inflated item, so binding needs no findViewById
     * calls.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, bodyText, dateText;
        Button actionButton;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_txtv);
            bodyText = itemView.findViewById(R.id.body_txtv);
            dateText = itemView.findViewById(R.id.date_txtv);
            actionButton = itemView.findViewById(R.id.action_btn);
        }
    }
}
