/*
 * Binds one phone-number input row inside a container view (text field, contact picker button,
 * operator logo, contact name label, own-number button and TD-LTE restore button) and keeps those
 * views in step with the typed number and the chosen operator. The constructor only looks the
 * views up and sets which buttons show; setupListeners must be called afterwards to apply
 * container visibility, click handlers and the text watcher that refreshes the logo and contact
 * name while typing. Picking a contact runs through the host's result dispatch: the handler from
 * buildPermissionRequest gets the picker result, asks for the contacts permission, then reads the
 * contact's numbers and either fills the field or opens a selector dialog that writes back through
 * setPhoneNumber. saveState and restoreState keep the raw text under a key the caller supplies.
 */
package ir.torverex.irancelli.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.activities.irancell_services.TdlteNoRecoveryActivity;
import ir.torverex.irancelli.config.ActivityResultHandler;
import ir.torverex.irancelli.config.AppUtil;
import ir.torverex.irancelli.config.Logger;
import ir.torverex.irancelli.config.SimOperators;
import ir.torverex.irancelli.dialogs.PhoneSelectorDialog;
import ir.torverex.irancelli.exceptions.PhoneNoException;
import ir.torverex.irancelli.interfaces.ActivityLauncher;
import ir.torverex.irancelli.model.Operator2;
import ir.torverex.irancelli.ui.UiUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Manages the UI that user input a phone number in forms
 */
public class PhoneNoInputController implements PhoneSelectorDialog.PhoneNoView {
    
    /**
     * Used both when launching the picker and when registering the result handler in
     * buildPermissionRequest; the two must match for the picked contact to come back here.
     */
    private static final int CHOOSE_CONTACT_REQ = 35287;
    
    private final TimedCallbackActivity host;
    private final ViewGroup container;
    private final ActivityLauncher intentStarter;
    
    private final boolean showOperatorInfo;
    private final boolean showContactName;
    private final ImageButton selectContactButton;
    private final EditText phoneEditText;
    private final ImageView operatorLogo;
    private final TextView contactNameText;
    private final ImageButton userPhoneNoButton;
    private final ImageButton tdlteRestoreButton;
    
    /**
     * Drawable shown in operatorLogo; starts as the no-SIM icon, and comparing against that icon
     * decides whether the logo gets the dark tint.
     */
    private int operatorIconRes;
    /**
     * Applied to the container only in setupListeners and setContainerVisibility, not in the
     * constructor.
     */
    private int visibility;
    /**
     * Must not be null, because updateButtonsVisibility calls equals on it.
     */
    private SimOperators.Operator operator;
    private SimpleFormTheme theme;
    
    
    /**
     * The container must hold all six view ids looked up below; any missing one fails when it is
     * first used.
     */
    public PhoneNoInputController(ViewGroup container, TimedCallbackActivity host,
                                  int containerVisibility, boolean showContactName, boolean showOperatorInfo,
                                  SimOperators.Operator operator, SimpleFormTheme theme,
                                  ActivityLauncher intentStarter) {
        this.host = host;
        this.container = container;
        visibility = containerVisibility;
        this.operator = operator;
        this.theme = theme;
        this.intentStarter = intentStarter;
        operatorIconRes = SimOperators.getNoSimIcon();
        this.showContactName = showContactName;
        this.showOperatorInfo = showOperatorInfo;
        
        selectContactButton = container.findViewById(R.id.select_contact);
        phoneEditText = container.findViewById(R.id.phone_etxt);
        operatorLogo = container.findViewById(R.id.operator_logo);
        contactNameText = container.findViewById(R.id.contact_name_txt);
        userPhoneNoButton = container.findViewById(R.id.user_phone_no_btn);
        tdlteRestoreButton = container.findViewById(R.id.tdlte_restore_no_btn);
    
        // Set the contact name textView to selected type, so it runs the marquee effect
        if (showContactName)
            contactNameText.setSelected(true);
        else // Hide the view completely if we don't want to show it
            contactNameText.setVisibility(View.GONE);
        
        // Runs last because it touches both buttons and the layout params of the text field found
        // above.
        updateButtonsVisibility();
    }
    
    /**
     * The result does not come back to this method; it reaches onPermissionResult through the
     * handler built with the same request code.
     */
    private void pickContact(View view) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        intentStarter.startForResult(i, CHOOSE_CONTACT_REQ);
    }
    
    /**
     * TD-LTE shows only the restore button; any other operator hides it and shows the own-number
     * button only when operator info is on and the operator is not MOKHABERAT, and even then only
     * if a stored number exists.
     */
    private void updateButtonsVisibility() {
        if (operator.equals(SimOperators.Operator.IRANCELLTDLTE)) {
            tdlteRestoreButton.setVisibility(View.VISIBLE);
            tdlteRestoreButton.setBackgroundResource(theme.getButtonDrawableRes());
            userPhoneNoButton.setVisibility(View.GONE);
        } else {
            tdlteRestoreButton.setVisibility(View.GONE);
            if (showOperatorInfo && operator != SimOperators.Operator.MOKHABERAT)
                showUserPhoneButton();
            else
                hideUserPhoneButton();
        }
    }
    
    /**
     * The chained assignment also stores the resolved icon in operatorIconRes; the no-SIM icon is
     * tinted dark as a placeholder while real logos are drawn untinted, and any exception is
     * logged so a bad entry cannot break typing.
     */
    private void updateOperatorIcon(String str) {
        try {
            int ir = operatorIconRes = SimOperators.getOperatorLogo(str);
            operatorLogo.setImageResource(ir);
            if (operatorIconRes == SimOperators.getNoSimIcon())
                operatorLogo.setColorFilter(host.getResources().getColor(R.color.Dark), PorterDuff.Mode.SRC_IN);
            else
                operatorLogo.setColorFilter(null);
        } catch (Exception x) {
            Logger.logError("PhoneNoInputCtrl", x, "Couldn't set the operator icon of the phone number input because of an err.");
        }
    }
    
    /**
     * The user's own main number gets a fixed label; any other number triggers a permission
     * request and name lookup that reports back to onContactNameResult later.
     */
    private void fetchContactName(String num) {
        if (AppSettings.isMainOperator(num)) {
            contactNameText.setText("شماره خودم");
            contactNameText.setTextColor(host.getResources().getColor(R.color.Dark));
        } else
            AppUtil.requestContactsPermission(host, num, R.color.Dark, this::onContactNameResult);
    }
    
    /**
     * IRANCELL, IRAN_MOBILE and IRAN_MOBILE_GENERAL all map to Irancell; every other operator
     * leaves op null, and that null is passed on to getUserPhoneNo as is.
     */
    private void showUserPhoneButton() {
        Operator2 op = null;
        switch (operator) {
            case HAMRAHAVAL:
                op = Operator2.HamrahAval;
                break;
            case IRANCELL:
                op = Operator2.Irancell;
                break;
            case IRAN_MOBILE:
                op = Operator2.Irancell;
                break;
            case IRAN_MOBILE_GENERAL:
                op = Operator2.Irancell;
                break;
            case RIGHTEL:
                op = Operator2.Rightel;
                break;
        }
        
        // Show the button of the operator's main phone number
        final String phoneNo = AppSettings.getUserPhoneNo(op);
        // With a stored number the button appears and the field's left margin widens to 38dp to
        // make room; hideUserPhoneButton sets it back to 8dp.
        if (phoneNo != null && !phoneNo.isEmpty()) {
            userPhoneNoButton.setVisibility(View.VISIBLE);
            // The lambda captures the number read now, so a later change to the stored number only
            // shows up after updateButtonsVisibility runs again, for example through setOperator.
            userPhoneNoButton.setOnClickListener(v -> onUserPhoneNoClicked(phoneNo, v));
            ((ViewGroup.MarginLayoutParams) phoneEditText.getLayoutParams()).leftMargin = UiUtils.dpToPx(host, 38);
        } else
            hideUserPhoneButton();
    }
    
    private void hideUserPhoneButton() {
        userPhoneNoButton.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) phoneEditText.getLayoutParams()).leftMargin = UiUtils.dpToPx(host, 8);
    }
    
    /**
     * Opens the recovery screen with startActivity, so nothing comes back to this controller.
     */
    private void openTdlteRestore(View view) {
        Intent i = new Intent(host, TdlteNoRecoveryActivity.class);
        host.startActivity(i);
    }
    
    /**
     * Runs after the contacts permission answer; the first query turns the picked URI into a
     * contact id and display name, and the second fetches every phone row of that contact id.
     */
    private void handleContactPicked(Intent i, Activity host, boolean granted) {
        if (granted) {
            try {
                if (i.getData() == null) throw new PhoneNoException("The user selected a phone number but the" +
                        " returned intent data is null!");
                
                Cursor cursor = host.getContentResolver().query(i.getData(), new String[]
                                {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME},
                        null, null, null);
                
                // An empty or null first cursor ends the method quietly, with no toast.
                if (cursor != null && cursor.moveToFirst()) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    cursor.close();
                    
                    Cursor phones = host.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    
                    if (phones == null) throw new PhoneNoException("The user selected a phone number but the" +
                            " query of its contact_id is null!");
                    
                    // Create list without duplicate
                    Set<String> phoneNumbers = new LinkedHashSet<>(Math.max(1, phones.getCount()));
                    
                    // Populate list
                    while (phones.moveToNext()) {
                        String phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (phoneNo != null)
                            phoneNumbers.add(SimOperators.digitsOnly(SimOperators.toLocalFormat(phoneNo))); // Reformat the number to our local, digits only format
                    }
                    
                    phones.close();
                    
                    // Throwing here leads to the catch below, so the user sees the error toast.
                    if (phoneNumbers.size() == 0) throw new PhoneNoException("Phone numbers list is empty!");
                    // A single number goes straight into the field, and the text watcher then
                    // refreshes the logo and contact name.
                    if (phoneNumbers.size() == 1) { // Has only one phone
                        String selectedPhoneNo = (String) phoneNumbers.toArray()[0];
                        phoneEditText.setText(selectedPhoneNo);
                    } else { // Has more than one phone
                        // Show a dialog for selecting the phone
                        PhoneSelectorDialog ps = PhoneSelectorDialog.newInstance(
                                phoneNumbers.toArray(new String[phoneNumbers.size()]), name,
                                this, theme);
                        
                        // Needs the host to be a FragmentActivity; any other host throws
                        // ClassCastException, which the catch below turns into a toast.
                        ps.show(((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager(), "phone_selector_dialog");
                    }
                }
            } catch (Exception x) {
                // Every failure above, from a null URI to a failed cast, ends here with a toast
                // and a log entry.
                UiUtils.showToast(host, "در بارگذاری شماره خطایی رخ داد.");
                Logger.logError("PhoneNoInputCtrl", x, "Can't process & show the contact selector activity result.");
            }
        } else {
            // A denied permission only shows a fixed label, and only when the contact name is
            // displayed at all.
            if (showContactName) {
                contactNameText.setText("مجوز داده نشد");
                contactNameText.setTextColor(this.host.getResources().getColor(R.color.Dark));
            }
        }
    }
    
    /**
     * Handler for CHOOSE_CONTACT_REQ; the permission request and contact reading go ahead only
     * when the second argument equals RESULT_OK, so a cancelled picker does nothing.
     */
    private void onPermissionResult(TimedCallbackActivity host, Integer req, Intent i) {
        if (req == Activity.RESULT_OK)
            host.createPermissionRequest(Manifest.permission.READ_CONTACTS, R.color.Dark,
                    (w, granted) -> handleContactPicked(i, w, granted));
    }
    
    /**
     * Colour marks the outcome: green for a found name, blue when access was granted but there is
     * no name, dark when access was denied; the null return fills the Void result type.
     */
    private Void onContactNameResult(Boolean granted, String contactName) {
        if (contactNameText == null) return null;
        if (granted) {
            if (contactName != null) {
                contactNameText.setText(contactName);
                contactNameText.setTextColor(host.getResources().getColor(R.color.Green));
            } else {
                contactNameText.setText("نام مخاطب موجود نیست");
                contactNameText.setTextColor(host.getResources().getColor(R.color.Blue));
            }
        } else {
            contactNameText.setText("عدم دسترسی به مخاطبین");
            contactNameText.setTextColor(host.getResources().getColor(R.color.Dark));
        }
        return null;
    }
    
    /**
     * Meant to be called once after construction; each call adds another TextWatcher and reapplies
     * the theme to the contact button.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setupListeners() {
        container.setVisibility(visibility);
        
        selectContactButton.setOnClickListener(this::pickContact);
        
        // Initialize theme specific properties
        selectContactButton.setBackgroundResource(theme.getButtonDrawableRes());
        selectContactButton.setColorFilter(theme.getAccentColor());
        
        tdlteRestoreButton.setOnClickListener(this::openTdlteRestore);
        
        ///////////////////////////////
        // Other EditText initializers
        ///////////////////////////////
        operatorLogo.setImageResource(operatorIconRes);
        // Starts tinted dark to match the no-SIM icon set just above.
        operatorLogo.setColorFilter(host.getResources().getColor(R.color.Dark), PorterDuff.Mode.SRC_IN);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The logo is refreshed only once there are at least 4 characters and the edit
                // starts at index 4 or lower; typing the 5th character (start 4) refreshes it,
                // typing the 11th (start 10) does not, and anything shorter resets to the tinted
                // no-SIM icon.
                if (s.length() >= 4) {
                    if (start <= 4)
                        updateOperatorIcon(s.toString());
                } else {
                    operatorIconRes = SimOperators.getNoSimIcon();
                    operatorLogo.setImageResource(operatorIconRes);
                    operatorLogo.setColorFilter(host.getResources().getColor(R.color.Dark), PorterDuff.Mode.SRC_IN);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (showContactName) {
                    // Below 11 characters the label is cleared; at 11 or more, every change
                    // triggers a name lookup.
                    if (s.toString().length() < 11)
                        contactNameText.setText("");
                    else
                        fetchContactName(s.toString());
                }
            }
        });
        // Tapping the name label moves focus to the input.
        contactNameText.setOnClickListener(this::focusPhoneInput);
    }
    
    /**
     * Saved text is restored only into an empty field, so text set earlier wins; the stored own
     * number is prefilled only when op is given, the normalized text is still empty and the key
     * was never saved, so a saved empty string blocks the prefill.
     */
    public void restoreState(String formKey, SharedPreferences sp, Operator2 op) {
        // Restore the saved phone number only if the input is still empty
        if (phoneEditText.getText().length() == 0) {
            String phone = sp.getString(formKey, "");
            phoneEditText.setText(phone);
            // Called directly because the watcher skips text shorter than 4 characters and may not
            // be attached yet.
            updateOperatorIcon(phone);
        }
        
        // Load the main phone number of the operator if the user has one for the first time
        if (op != null && getNormalizedPhoneNo().isEmpty() && !sp.contains(formKey)) {
            final String phoneNo = AppSettings.getUserPhoneNo(op);
            if (phoneNo != null && !phoneNo.isEmpty())
                setPhoneNo(phoneNo);
        }
    }
    
    /**
     * Re-evaluates which buttons show for the new operator and re-reads the stored own number.
     */
    public void setOperator(SimOperators.Operator operator) {
        this.operator = operator;
        updateButtonsVisibility();
    }
    
    /**
     * Also stores the value, so a later setupListeners applies the same state.
     */
    public void setContainerVisibility(int state) {
        this.visibility = state;
        container.setVisibility(state);
    }
    
    ///////////////////////////////
    // Theming
    ///////////////////////////////
    public void applyTheme(SimpleFormTheme theme) {
        // Stored so later calls to updateButtonsVisibility use this theme's button drawable for
        // the restore button.
        this.theme = theme;
        
        // Create a color state list of the local theme accentColor
        ColorStateList selectedColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{theme.getAccentColor()});
        
        // Recomputes the logo from the current normalized text.
        updateOperatorIcon(getNormalizedPhoneNo());
        selectContactButton.setBackground(theme.getButtonDrawable());
        selectContactButton.setImageTintList(selectedColor);
        selectContactButton.setColorFilter(theme.getAccentColor());
        
        // The own-number button gets the accent colour as colour filter, image tint and background
        // tint.
        ColorStateList cs = new ColorStateList(new int[][]{new int[]{}}, new int[]{theme.getAccentColor()});
        userPhoneNoButton.setColorFilter(theme.getAccentColor());
        userPhoneNoButton.setImageTintList(cs);
        userPhoneNoButton.setBackgroundTintList(cs);
    }
    
    private void onUserPhoneNoClicked(String phoneNo, View view) {
        phoneEditText.setText(phoneNo);
    }
    
    private String getPhoneText() {
        return phoneEditText.getText().toString();
    }
    
    private void focusPhoneInput(View view) {
        phoneEditText.requestFocus();
    }
    
    /**
     * Saves the raw text, not the normalized number; restoreState reads it back under the same
     * key.
     */
    public void saveState(String formKey, SharedPreferences.Editor e) {
        e.putString(formKey, phoneEditText.getText().toString());
    }
    
    /**
     * The caller must register this with its result handler before the contact button is used, or
     * the picked contact never reaches onPermissionResult.
     */
    public ActivityResultHandler.ResultRequest buildPermissionRequest() {
        return new ActivityResultHandler.ResultRequest(CHOOSE_CONTACT_REQ, this::onPermissionResult);
    }
    
    public void setPhoneNo(String phoneNo) {
        phoneEditText.setText(phoneNo);
    }
    
    public void setPhoneHint(String hint) {
        phoneEditText.setHint(hint);
    }
    
    
    ///////////////////////////////
    // PhoneSelectorDialog.PhoneNoView implementation
    ///////////////////////////////
    @Override
    public void setPhoneNumber(String phoneNo) {
        // Called by PhoneSelectorDialog once the user chooses one of several numbers.
        phoneEditText.setText(phoneNo);
    }
    
    
    /**
     * Validates the normalized number against the current operator; the result comes from
     * SimOperators.validateForOperator.
     */
    public String getFormattedPhoneNo() {
        return SimOperators.validateForOperator(getNormalizedPhoneNo(), operator);
    }
    
    /**
     * Local, digits-only form of the raw text; restoreState and applyTheme rely on this rather
     * than the raw text.
     */
    public String getNormalizedPhoneNo() {
        return SimOperators.digitsOnly(SimOperators.toLocalFormat(getPhoneText()));
    }


}
