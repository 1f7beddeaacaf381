/*
 * Contract for charge-form fragments: a check of the entered form, and the conversion of that form
 * into a ChargeOrder.
 */
package ir.torverex.irancelli.fragments2;

import androidx.fragment.app.Fragment;

import ir.torverex.irancelli.model.ChargeOrder;

public abstract class BaseChargeFragment extends Fragment {

    public abstract boolean validateInput();

    public abstract ChargeOrder buildRequest();
}
