/*
 * Static store of bank cards keyed by card number, loaded lazily from BCards.json the first time
 * getCards runs. All reads and changes share that one cached map, and each change that alters it
 * rewrites the whole file. The store holds at most 15 cards and needs each number to be unique.
 */
package ir.torverex.irancelli.charges;

import android.content.Context;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.config.FileStore;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.exception.CardLimitException;
import ir.torverex.irancelli.exception.DuplicateCardException;
import ir.torverex.irancelli.model.BankCard;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class CardRepository{
	/**
	 * Holds null until the first getCards call. Callers get this same instance, so they see each
	 * other's changes.
	 */
	private static LinkedHashMap<String, BankCard> cards;

	public static void addCard(Context context, BankCard card){
		// The limit is checked before uniqueness, so adding a duplicate to a full store throws
		// CardLimitException rather than DuplicateCardException.
		if(CardRepository.isFull()){
			throw new CardLimitException("Maximum stored banking cards number can't exceed 15");
		}
		LinkedHashMap<String, BankCard> cards = getCards();
		if(cards.containsKey(card.getNumber())){
			throw new DuplicateCardException(" banking card number '" + card.getNumber() +
			                                 "' already exists. it should be unique");
		}
		cards.put(card.getNumber(), card);
		saveCards(cards, context, "BCards.json");
	}
	
	public static void removeCard(Context context, BankCard card){
		LinkedHashMap<String, BankCard> cards = getCards();
		// The file is written only when an entry was actually removed; removing an unknown number
		// changes nothing.
		if(cards.remove(card.getNumber()) != null){
			saveCards(cards, context, "BCards.json");
		}
	}
	
	public static void editCard(
	  Context context, String oldCardNumber, BankCard card){
		LinkedHashMap<String, BankCard> cards = getCards();
		// The uniqueness check is skipped when the number is unchanged. For example, editing
		// "1111" into "2222" throws if "2222" is already stored, but editing "1111" into "1111"
		// passes.
		if(!oldCardNumber.equals(card.getNumber()) && cards.containsKey(card.getNumber())){
			throw new DuplicateCardException(" banking card number '" + card.getNumber() +
			                                 "' already exists. it should be unique");
		}
		BankCard formerCard = cards.get(oldCardNumber);
		if(formerCard == null){
			throw new NoSuchElementException(
			  "there is no banking card  with card number of '" + oldCardNumber + "' to be edited");
		}
		// A number change replaces the entry, which moves the card to the end of the insertion
		// order. A label-only change updates the stored instance in place. If neither differs,
		// nothing is saved.
		if(!formerCard.getNumber().equals(card.getNumber())){
			cards.remove(formerCard.getNumber());
			cards.put(card.getNumber(), card);
			saveCards(cards, context, "BCards.json");
		}else if(!formerCard.getLabel().equals(card.getLabel())){
			formerCard.setLabel(card.getLabel());
			saveCards(cards, context, "BCards.json");
		}
	}

	public static LinkedHashMap<String, BankCard> getCards(){
		if(cards == null){
			// Loading uses the application context, not the one a caller passes to the mutators.
			cards = readCards(App.getContext(), "BCards.json");
		}
		return cards;
	}

	private static LinkedHashMap<String, BankCard> readCards(Context context, String fileName){
		// A missing file yields an empty map. On a JSONException, the cards parsed before the bad
		// entry are still kept.
		LinkedHashMap<String, BankCard> cards = new LinkedHashMap<>(8);
		try{
			String json = FileStore.readFile(context, fileName);
			if(json != null){
				// The top-level JSON value must be an array of card objects.
				final JSONArray jsonArray = (JSONArray) new JSONTokener(json).nextValue();
				for(int i = 0; i < jsonArray.length(); i++){
					final BankCard card = new BankCard(jsonArray.getJSONObject(i));
					cards.put(card.getNumber(), card);
				}
			}
		}catch(FileNotFoundException ignored){
		}catch(JSONException e){
			Logger.logError("CreditCardRepo", e,
			  "Can't read all banking Cards from file " + fileName + " because of JSONException.");
		}
		return cards;
	}

	private static void saveCards(
	  LinkedHashMap<String, BankCard> cards, Context context, String fileName){
		final JSONArray jsonArray = new JSONArray();
		for(BankCard aCard: cards.values()){
			// A card whose toJson fails is logged and left out of the written array, while the
			// rest are still saved.
			try{
				jsonArray.put(aCard.toJson());
			}catch(Exception e){
				Logger.logError("CreditCardRepo", e,
				  "Couldn't convert to json & save one of banking cards.");
			}
		}
		FileStore.writeFile(context, fileName, 0, jsonArray.toString());
	}

	public static boolean hasCard(String cardNumber){
		return getCards().containsKey(cardNumber);
	}

	public static BankCard getCard(String creditCardNumber){
		return getCards().get(creditCardNumber);
	}

	public static ArrayList<BankCard> getCardList(){
		// Returns a copy, so callers can hold or change the list without touching the cached map.
		return new ArrayList<>(getCards().values());
	}
	
	public static boolean isFull(){
		return getCards().size() >= 15;
	}
}
