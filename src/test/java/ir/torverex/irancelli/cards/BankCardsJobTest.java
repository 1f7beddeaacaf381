/*
 * Robolectric tests of the bank-card features: adding, editing and deleting cards in
 * CreditCardManagerActivity through CreditCardEditorDialog and SimpleDialog, limits and duplicate
 * checks, and picking a saved card in a payment form through CreditCardListDialog. CardRepository
 * keeps the cards in a static field named "cards"; clearing it before each test empties the cache,
 * and clearing it mid-test forces a read back from storage. Robolectric does not hand a finished
 * activity's result to its caller, so each test captures the started intent or request code and
 * passes the dialog's result back itself. Rows are compared as "bank|number|title" strings after
 * forcing the list to lay out.
 */
package ir.torverex.irancelli.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.CreditCardManagerActivity;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.activities.NewChargeActivity;
import ir.torverex.irancelli.activities.dialogs.CreditCardEditorDialog;
import ir.torverex.irancelli.activities.dialogs.CreditCardListDialog;
import ir.torverex.irancelli.charges.CardRepository;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.model.BankCard;
import ir.torverex.irancelli.model.Operator2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bank-card jobs, driven through the drawer, the manager, its dialogs and a payment form. */
@RunWith(RobolectricTestRunner.class)
public class BankCardsJobTest {
    /**
     * The editor shows this number's bank as "بانک ملی".
     */
    private static final String MELLI = "6037991123456789";
    /**
     * The editor shows this number's bank as "بانک ملت".
     */
    private static final String MELLAT = "6104331234567890";

    @Before
    public void emptyStore() {
        Statics.clear(CardRepository.class, "cards");
    }

    private static CreditCardManagerActivity openManager() {
        return startManager().get();
    }

    private static ActivityController<CreditCardManagerActivity> startManager() {
        MainActivity main = AppDriver.launchQuietly();
        main.onClick_bankingCardManagement(null);   // the drawer item "مدیریت کارت‌های بانکی"
        // Lets work posted by the click run before the started intent is read.
        AppDriver.idle(1);
        return AppDriver.start(CreditCardManagerActivity.class, AppDriver.nextStarted(main, CreditCardManagerActivity.class));
    }

    /** Fills the editor the manager started and taps its button; returns the editor. */
    private static CreditCardEditorDialog fillEditor(Activity manager, String number, String title) {
        // Consumes the editor's intent from the manager's queue, so callers that need it must peek
        // first.
        CreditCardEditorDialog editor = AppDriver.open(CreditCardEditorDialog.class,
                AppDriver.nextStarted(manager, CreditCardEditorDialog.class));
        EditText no = editor.findViewById(R.id.banking_card_no_txte);
        EditText label = editor.findViewById(R.id.banking_card_title_txte);
        no.setText(number);
        label.setText(title);
        editor.findViewById(R.id.add_btn).performClick();
        // Runs the click's posted work before the caller checks whether the editor finished.
        AppDriver.idle(1);
        return editor;
    }

    /** Hands the finished dialog's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity dialog, Intent started) {
        // The result is only read from a dialog that has finished.
        assertTrue(dialog.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        AppDriver.idle(1);
    }

    /** Text of every shown row as "bank|number|title". */
    private static List<String> rows(RecyclerView list) {
        // Measuring and laying out with exact sizes makes the RecyclerView create its row views;
        // 4000 pixels is tall enough for the rows these tests list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.bank_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.banking_card_no)).getText().toString().replace(" ", "") + "|"
                    + ((TextView) row.findViewById(R.id.banking_card_title)).getText());
        }
        return rows;
    }

    private static View row(RecyclerView list, String number) {
        // Called only for its layout side effect, so the rows exist before the search.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.banking_card_no)).getText().toString().replace(" ", "").equals(number))
                return row;
        }
        // Fails the test when no shown row has that number.
        throw new AssertionError("no row for " + number);
    }

    @Test
    public void userAddsTwoCardsEditsOneDeletesOneAndTheyOutliveARestart() {
        ActivityController<CreditCardManagerActivity> controller = startManager();
        CreditCardManagerActivity manager = controller.get();
        RecyclerView list = manager.findViewById(R.id.banking_cards_list);
        assertTrue(rows(list).isEmpty());

        manager.findViewById(R.id.add_banking_card_fab).performClick();
        // Peeked, not consumed, so the same intent can be passed to receiveResult after fillEditor
        // consumes it.
        Intent started = shadowOf(manager).peekNextStartedActivity();
        CreditCardEditorDialog editor = fillEditor(manager, MELLI, "حقوق");
        assertEquals("بانک ملی", bankShown(editor));
        returnResult(manager, editor, started);

        manager.findViewById(R.id.add_banking_card_fab).performClick();
        started = shadowOf(manager).peekNextStartedActivity();
        editor = fillEditor(manager, MELLAT, "پس انداز");
        assertEquals("بانک ملت", bankShown(editor));
        returnResult(manager, editor, started);
        // Cards are listed in the order they were added.
        assertEquals(List.of("بانک ملی|" + MELLI + "|حقوق", "بانک ملت|" + MELLAT + "|پس انداز"), rows(list));

        // edit: the editor opens with the card, a new title is saved
        row(list, MELLAT).findViewById(R.id.edit_btn).performClick();
        started = shadowOf(manager).peekNextStartedActivity();
        // opType 1 marks the editor as editing an existing card.
        assertEquals(1, started.getIntExtra("opType", -1));
        editor = AppDriver.open(CreditCardEditorDialog.class, AppDriver.nextStarted(manager, CreditCardEditorDialog.class));
        assertEquals(MELLAT, ((EditText) editor.findViewById(R.id.banking_card_no_txte)).getText().toString().replace(" ", ""));
        ((EditText) editor.findViewById(R.id.banking_card_title_txte)).setText("خرید");
        editor.findViewById(R.id.add_btn).performClick();
        returnResult(manager, editor, started);
        assertEquals(List.of("بانک ملی|" + MELLI + "|حقوق", "بانک ملت|" + MELLAT + "|خرید"), rows(list));

        // delete: confirmed in the simple dialog with its left button, after the screen behind it
        // was turned and built again
        row(list, MELLI).findViewById(R.id.delete_btn).performClick();
        // Read before the intent is consumed, because the recreated manager needs the request
        // code.
        int request = shadowOf(manager).peekNextStartedActivityForResult().requestCode;
        started = AppDriver.nextStarted(manager, SimpleDialog.class);
        SimpleDialog confirm = AppDriver.open(SimpleDialog.class, started);
        manager = controller.recreate().get();
        // The list is looked up again, since the old one belongs to the destroyed instance.
        list = manager.findViewById(R.id.banking_cards_list);
        confirm.findViewById(R.id.left_btn).performClick();
        assertTrue(confirm.isFinishing());
        // The confirm dialog outlived the rotation, and its result goes to the new manager
        // instance.
        shadowOf(manager).callOnActivityResult(request, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        AppDriver.idle(1);
        assertEquals(List.of("بانک ملت|" + MELLAT + "|خرید"), rows(list));

        // the app starts again: the cards are read back from its file
        Statics.clear(CardRepository.class, "cards");
        assertEquals(List.of("بانک ملت|" + MELLAT + "|خرید"),
                rows(openManager().findViewById(R.id.banking_cards_list)));
    }

    @Test
    public void aCardPastTheLimitOrAlreadySavedIsRefused() {
        CardRepository.addCard(RuntimeEnvironment.getApplication(), new BankCard("حقوق", MELLI));
        CreditCardManagerActivity manager = openManager();

        manager.findViewById(R.id.add_banking_card_fab).performClick();
        CreditCardEditorDialog editor = fillEditor(manager, MELLI, "دوباره");
        // A duplicate keeps the editor open and leaves the store unchanged.
        assertFalse(editor.isFinishing());
        assertTrue(says(editor, "این کارت قبلا ذخیره شده است."));
        assertEquals(1, CardRepository.getCardList().size());

        // a cancelled delete keeps the card
        row(manager.findViewById(R.id.banking_cards_list), MELLI).findViewById(R.id.delete_btn).performClick();
        Intent started = AppDriver.nextStarted(manager, SimpleDialog.class);
        SimpleDialog confirm = AppDriver.open(SimpleDialog.class, started);
        // The right button declines, so the card stays after the result is delivered.
        confirm.findViewById(R.id.right_btn).performClick();
        returnResult(manager, confirm, started);
        assertTrue(CardRepository.hasCard(MELLI));

        // Adds 14 more cards, 15 in all, each number padded to 16 digits, e.g. 6219860000000001.
        for (int i = 1; i < 15; i++)
            CardRepository.addCard(manager, new BankCard("کارت " + i, String.format("6219860000%06d", i)));
        manager.findViewById(R.id.add_banking_card_fab).performClick();
        assertTrue(says(manager, "شما مجاز به اضافه کردن کارت بانکی بیشتر نیستید."));
        // At the limit, the add button shows a message instead of opening the editor.
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    @Test
    public void aPaymentFormPicksASavedCard() {
        CardRepository.addCard(RuntimeEnvironment.getApplication(), new BankCard("حقوق", MELLI));
        CardRepository.addCard(RuntimeEnvironment.getApplication(), new BankCard("پس انداز", MELLAT));
        MainActivity main = AppDriver.launchQuietly();
        // the charge form as ScreenLauncher starts it for Irancell
        NewChargeActivity form = AppDriver.open(NewChargeActivity.class,
                new Intent(main, NewChargeActivity.class).putExtra("Operator", Operator2.Irancell.name()));
        while (shadowOf(form).getNextStartedActivity() != null) ;

        // The loop above emptied whatever the form started on opening, so the next started
        // activity is the picker.
        form.findViewById(R.id.credit_card_list_btn).performClick();
        Intent started = AppDriver.nextStarted(form, CreditCardListDialog.class);
        CreditCardListDialog picker = AppDriver.open(CreditCardListDialog.class, started);
        RecyclerView list = picker.findViewById(R.id.banking_cards_list_RV);
        assertEquals(List.of("بانک ملی|" + MELLI + "|حقوق", "بانک ملت|" + MELLAT + "|پس انداز"), rows(list));
        // Clicking a whole row picks that card.
        row(list, MELLAT).performClick();
        returnResult(form, picker, started);

        // The picked card's number and title are copied into the form.
        assertEquals(MELLAT, ((TextView) form.findViewById(R.id.card_number)).getText().toString().replace(" ", ""));
        assertEquals("پس انداز", ((TextView) form.findViewById(R.id.banking_card_name_txtV)).getText().toString());
    }

    private static String bankShown(CreditCardEditorDialog editor) {
        return ((TextView) editor.findViewById(R.id.bank_name_txtv)).getText().toString();
    }

    private static boolean says(Activity screen, String message) {
        return AppDriver.shows(screen, message);
    }

    @Test
    public void theEditorRecognisesTheBankWhileTypingAndRefusesBadInput() {
        CreditCardManagerActivity manager = openManager();
        manager.findViewById(R.id.add_banking_card_fab).performClick();
        CreditCardEditorDialog editor = AppDriver.open(CreditCardEditorDialog.class,
                AppDriver.nextStarted(manager, CreditCardEditorDialog.class));
        EditText no = editor.findViewById(R.id.banking_card_no_txte);
        EditText label = editor.findViewById(R.id.banking_card_title_txte);
        // Typed one digit at a time, as a keyboard would send them, so the formatting and bank
        // lookup run on each change.
        for (char digit : "6037991".toCharArray())
            no.getText().append(digit);
        // A space is inserted after the fourth digit: seven digits show as "6037 991".
        assertEquals("6037 991", no.getText().toString());
        assertEquals("بانک ملی", bankShown(editor));
        // Removing "991" leaves "6037 ", too short for a bank, and the bank label falls back to a
        // single space.
        no.getText().delete(5, 8);
        assertEquals(" ", bankShown(editor));
        no.setText("1111222233334444");
        // A full number with an unrecognised prefix shows the unknown-bank text.
        assertEquals("بانک نامعلوم", bankShown(editor));

        // Fifteen digits are refused by the 16-digit rule.
        no.setText("111122223333444");
        label.setText("حقوق");
        editor.findViewById(R.id.add_btn).performClick();
        assertTrue(says(editor, "شماره کارت باید ۱۶ رقمی باشد."));
        no.setText("1111222233334444");
        // A title made of spaces counts as missing.
        label.setText("  ");
        editor.findViewById(R.id.add_btn).performClick();
        assertTrue(says(editor, "لطفا نام کارت را وارد نمایید."));
        assertFalse(editor.isFinishing());
        // Neither refused attempt saved anything.
        assertTrue(CardRepository.getCardList().isEmpty());

        // typing the sixteenth digit moves on to the title
        no.setText("");
        for (char digit : MELLAT.toCharArray())
            no.getText().append(digit);
        // Entering the sixteenth digit moves focus to the title field.
        assertTrue(label.isFocused());
    }

    @Test
    public void editingANumberRefusesAnotherSavedCardAndReplacesTheOldOne() {
        CardRepository.addCard(RuntimeEnvironment.getApplication(), new BankCard("حقوق", MELLI));
        CardRepository.addCard(RuntimeEnvironment.getApplication(), new BankCard("پس انداز", MELLAT));
        CreditCardManagerActivity manager = openManager();
        RecyclerView list = manager.findViewById(R.id.banking_cards_list);

        row(list, MELLI).findViewById(R.id.edit_btn).performClick();
        Intent started = shadowOf(manager).peekNextStartedActivity();
        // The edited card's new number matches the other saved card, so it is refused as a
        // duplicate.
        CreditCardEditorDialog editor = fillEditor(manager, MELLAT, "حقوق");
        assertFalse(editor.isFinishing());
        assertTrue(says(editor, "این کارت قبلا ذخیره شده است."));

        ((EditText) editor.findViewById(R.id.banking_card_no_txte)).setText("5022291234567890");
        assertEquals("بانک پاسارگاد", bankShown(editor));
        editor.findViewById(R.id.add_btn).performClick();
        returnResult(manager, editor, started);
        // The edited card now carries the new number with its old title and is listed after the
        // other card, not in its old place.
        assertEquals(List.of("بانک ملت|" + MELLAT + "|پس انداز", "بانک پاسارگاد|5022291234567890|حقوق"), rows(list));
    }

    @Test
    public void thePickerShowsItsEmptyTextAndListsCardsAddedInTheManager() {
        ActivityController<CreditCardListDialog> controller = Robolectric.buildActivity(CreditCardListDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), CreditCardListDialog.class)).setup();
        CreditCardListDialog picker = controller.get();
        // With no cards saved, the empty text is shown and the list is hidden.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_banking_card_list_txt_view).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.banking_cards_list_RV).getVisibility());

        picker.findViewById(R.id.go_to_card_management_btn).performClick();
        AppDriver.nextStarted(picker, CreditCardManagerActivity.class);
        // The picker goes to the background while the manager is open; the card is added during
        // that time.
        controller.pause().stop();
        CardRepository.addCard(picker, new BankCard("حقوق", MELLI));
        // Returning to the foreground makes the picker reload, so the new card appears with no
        // other action.
        controller.restart().start().resume();
        AppDriver.idle(1);
        assertEquals(View.GONE, picker.findViewById(R.id.empty_banking_card_list_txt_view).getVisibility());
        assertEquals(List.of("بانک ملی|" + MELLI + "|حقوق"), rows(picker.findViewById(R.id.banking_cards_list_RV)));
    }
}
