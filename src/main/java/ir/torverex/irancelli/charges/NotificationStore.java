/*
 * Keeps up to 20 push-notification messages in a set ordered by descending sequence number, loaded
 * lazily from NotifMessages.json. isValidIntent checks an incoming Intent's extras, and
 * parseIntent turns them into a NotifMessage. addMessage inserts it, shifting its sequence past
 * any collision, and saves the whole set. Every method works on the one shared static set.
 */
package ir.torverex.irancelli.charges;

import android.content.Context;
import android.content.Intent;

import ir.torverex.irancelli.App;
import com.google.gson.reflect.TypeToken;
import ir.torverex.irancelli.config.FileStore;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.model.entity.NotifMessage;
import ir.torverex.irancelli.model.entity.NotifMessage.MessageType;
import com.google.gson.JsonParseException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.TreeSet;

public class NotificationStore{
	/**
	 * The comparator looks only at seq, so two messages with equal seq count as the same element.
	 */
	private static TreeSet<NotifMessage> messages;

	public static boolean addMessage(Context context, NotifMessage message){
		if(message == null){
			return false;
		}
		TreeSet<NotifMessage> messages = getMessages();
		// In descending order pollLast drops the lowest sequence. For example, with seq 1 to 20
		// stored, adding seq 25 evicts seq 1. It runs before the add, so the set stays at 20.
		if(messages.size() >= 20){
			messages.pollLast();
		}
		// bump the sequence until it no longer collides with a stored message
		while(!messages.add(message)){
			// For example, with 5 and 6 stored, a new message with seq 5 becomes 6, then 7, and is
			// added as 7.
			message.setSeq(message.getSeq() + 1);
		}
		// A false return means the write failed, but the message stays in the in-memory set.
		return saveMessages(context);
	}

	public static NotifMessage addFromIntent(Context context, Intent intent){
		NotifMessage message = parseIntent(intent);
		// Returns null both for a null parse result and for a failed save, even though in the
		// second case the message is already in the set.
		if(!NotificationStore.addMessage(context, message)){
			message = null;
		}
		return message;
	}

	public static NotifMessage parseIntent(Intent intent){
		// Integer.valueOf throws on a missing or non-numeric FB_SEQ, so isValidIntent is expected
		// to pass first.
		final NotifMessage.Builder messageBuilder = new NotifMessage.Builder()
		  .setSeq(Integer.valueOf(intent.getStringExtra("FB_SEQ"))).setTitle(intent.getStringExtra
		  ("FB_TITLE")).setBody(buildBody(intent)).setDate(intent.getStringExtra("FB_DATE"));
		// Only when both FB_HAS_DATA and FB_ACTION_BTN_CAP are present is FB_TYPE read; otherwise
		// the message is plain MSG.
		if(!(intent.hasExtra("FB_HAS_DATA") && intent.hasExtra("FB_ACTION_BTN_CAP"))){
			messageBuilder.setType(NotifMessage.MessageType.MSG);
		}else{
			try{
				String typeName = intent.getStringExtra("FB_TYPE");
				// A missing type becomes "", so valueOf throws IllegalArgumentException and the
				// catch falls back to MSG.
				MessageType type = MessageType.valueOf(typeName == null ? "" : typeName);
				// URL types need FB_URI; without it they are downgraded to MSG.
				if((type == MessageType.AD_URL || type == MessageType.BAZAR_URL) && !intent
				  .hasExtra("FB_URI")){
					type = MessageType.MSG;
				}
				messageBuilder.setType(type);
				messageBuilder.setUri(intent.getStringExtra("FB_URI"));
				messageBuilder.setActionBtnCaption(intent.getStringExtra("FB_ACTION_BTN_CAP"));
			}catch(IllegalArgumentException e){
				messageBuilder.setType(NotifMessage.MessageType.MSG);
				Logger.logError("NotifMessageRepo", e,
				  "The Specified parameter 'FB_TYPE' in sent firebase notification data has " +
				  "invalid value.");
			}
		}
		return messageBuilder.build();
	}

	private static String buildBody(Intent intent){
		// FB_BODY1 must be non-null. Parts 2 to 10 are joined with spaces up to the first missing
		// one, and "#n" becomes a newline. For example, "Hi" and "there#nBye" give "Hi
		// there\nBye", and FB_BODY4 is ignored if FB_BODY3 is absent.
		StringBuilder bodyBuilder = new StringBuilder(intent.getStringExtra("FB_BODY1"));
		for(int i = 2; i <= 10; i++){
			String body = intent.getStringExtra("FB_BODY" + i);
			if(body == null){
				break;
			}
			bodyBuilder.append(" ").append(body);
		}
		return bodyBuilder.toString().replaceAll("#n", "\n");
	}

	public static TreeSet<NotifMessage> getMessages(){
		if(messages == null){
			messages = readMessages(App.getContext());
		}
		return messages;
	}

	public static boolean isValidIntent(Intent intent){
		// A valid Intent needs extras, a title, the first body part and an integer FB_SEQ. A bad
		// sequence is logged and yields false.
		if(intent.getExtras() != null && intent.getStringExtra("FB_TITLE") != null && intent
		  .getStringExtra("FB_BODY1") != null){
			try{
				Integer.parseInt(intent.getStringExtra("FB_SEQ"));
				return true;
			}catch(NumberFormatException e){
				Logger.logError("NotifMessageRepo", e,
				  "The Specified parameter 'FB_SEQ' in sent firebase notification data has " +
				  "invalid format.");
			}
		}
		return false;
	}

	private static TreeSet<NotifMessage> readMessages(Context context){
		TreeSet<NotifMessage> notifs = new TreeSet<>(NotificationStore::compareBySeqDesc);
		try{
			String json = FileStore.readFile(context, "NotifMessages.json");
			if(json != null){
				final ArrayList<NotifMessage> fileContent = App.getJsonConverter().fromJson(
				  json, new TypeToken<ArrayList<NotifMessage>>(){}.getType());
				// If the file holds duplicate sequences, addAll keeps only the first message for
				// each.
				notifs.addAll(fileContent);
			}
		}catch(FileNotFoundException ignored){
		}catch(JsonParseException e){
			Logger.logError("NotifMessageRepo",
			  e, "Can't parse all Notif Messages that was read from file" +
			     " because of JsonParseException.");
		}
		return notifs;
	}

	public static boolean saveMessages(Context context){
		// Serializes the whole cached set and loads it first if needed.
		return FileStore.writeFile(context, "NotifMessages.json", 0,
		  App.getJsonConverter().toJson(getMessages()));
	}

	private static int compareBySeqDesc(NotifMessage msg1, NotifMessage msg2){
		// Swapping the arguments puts higher sequences first. Integer.compare avoids the overflow
		// a subtraction could hit.
		return Integer.compare(msg2.getSeq(), msg1.getSeq());
	}
}
