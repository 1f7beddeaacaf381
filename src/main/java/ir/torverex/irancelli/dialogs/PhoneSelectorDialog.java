// Dialog that lets the user pick one of a contact's several phone numbers.
package ir.torverex.irancelli.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ir.torverex.irancelli.core.SimpleFormTheme;

public class PhoneSelectorDialog extends DialogFragment {

    /** Receives the number the user picked. */
    public interface PhoneNoView {
        void setPhoneNumber(String phoneNo);
    }

    private PhoneNoView phoneNoView;

    /**
     * The numbers, the contact's name and the theme go into the arguments; the view is held only
     * by this instance, so a dialog recreated by the system picks without passing the number on.
     */
    public static PhoneSelectorDialog newInstance(String[] phoneNumbers, String contactName,
                                                  PhoneNoView phoneNoView, SimpleFormTheme theme) {
        PhoneSelectorDialog dialog = new PhoneSelectorDialog();
        Bundle args = new Bundle();
        args.putStringArray("phoneNumbers", phoneNumbers);
        args.putString("contactName", contactName);
        // The theme is stored by name, and onStart reads it back with valueOf.
        args.putString("theme", theme.name());
        dialog.setArguments(args);
        dialog.phoneNoView = phoneNoView;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when there are no arguments, so the dialog must be made with
        // newInstance.
        final String[] phoneNumbers = requireArguments().getStringArray("phoneNumbers");
        return new AlertDialog.Builder(requireActivity())
                .setTitle(requireArguments().getString("contactName"))
                .setItems(phoneNumbers, (dialogInterface, which) -> onPhoneSelected(phoneNumbers[which]))
                .setNegativeButton("انصراف", null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once the dialog is shown.
        SimpleFormTheme theme = SimpleFormTheme.valueOf(requireArguments().getString("theme"));
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getAccentColor());
    }

    private void onPhoneSelected(String phoneNo) {
        if (phoneNoView != null)
            phoneNoView.setPhoneNumber(phoneNo);
    }
}
