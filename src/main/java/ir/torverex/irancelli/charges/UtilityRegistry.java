package ir.torverex.irancelli.charges;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.model.Operator;

import java.util.HashMap;

public class UtilityRegistry {

    private final Operator[] utilities;

    private final HashMap<Integer, Operator> utilitiesById;

    private static UtilityRegistry instance;

    private final Operator unknownUtility;

    public static UtilityRegistry getInstance() {

        if (instance == null) {
            instance = new UtilityRegistry();
        }

        return instance;
    }

    /**
     * Private, so getInstance() is the only way to obtain a registry. It is lazily created without
     * synchronization, so first use from two threads could build two instances.
     */
    private UtilityRegistry() {

        // The fallback reuses id 1, the same id as the water and sewage entry. Code that tells the
        // two apart by id alone will treat an unknown utility as that company.
        unknownUtility = new Operator(1, R.drawable.bank_logo_unknown, "نامشخص");

        utilities = new Operator[] {
                new Operator(1, R.drawable.logo_abfa, "شرکت آب و فاضلاب"),
                new Operator(2, R.drawable.logo_tavanir, "شرکت توانیر"),
                new Operator(3, R.drawable.logo_gas, "شرکت ملی گاز" ),
                new Operator(4, R.drawable.logo_mokhaberat_30dp, "شرکت مخابرات"),
                new Operator(5, R.drawable.logo_mokhaberat_30dp, "شرکت ارتباطات سیار"),
                new Operator(6, R.drawable.ic_home_256px, "عوارض شهرداری")
        };

        utilitiesById = new HashMap<>(utilities.length);

        for (Operator utility : utilities) {
            // Ids are keys, so a duplicate id in the array would silently replace the earlier
            // operator.
            utilitiesById.put(utility.getId(), utility);
        }
    }

    public Operator getUtility(int utilityId) {
        Operator operator = utilitiesById.get(utilityId);
        // Unknown ids return the shared fallback rather than null.
        return operator == null ? unknownUtility : operator;
    }
}
