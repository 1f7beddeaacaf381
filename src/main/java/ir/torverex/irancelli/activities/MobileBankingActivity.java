/*
 * Screen listing banks. A click on a bank's layout reads the view's tag as a Bank constant name,
 * sends that bank's code through the inherited sendUssd and logs the choice with the bank name.
 */
package ir.torverex.irancelli.activities;

import android.os.Bundle;
import android.view.View;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.TimedCallbackActivity;

public class MobileBankingActivity extends TimedCallbackActivity {

    public void onClick_BankLayout(View view) {
        // The tag must be a String equal to a constant name exactly, lower case included;
        // otherwise the cast or valueOf throws.
        final Bank bank = Bank.valueOf((String) view.getTag());
        sendUssd(bank.getCode());
        Analytics.logEventWithParams(Analytics.Event.Banking_Select,
                new Analytics.Params().putString(Analytics.EventParam.Banking_BankName, bank.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_banking);
    }

    private enum Bank {
        mellat("*712"),
        sepah("*765"),
        saderat("*719"),
        refah("*713"),
        pasargad("*720"),
        melli("*737*60"),
        tejarat("*788*88");

        private final String code;

        Bank(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

}
