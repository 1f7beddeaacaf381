/*
 * Resolves a numeric service id to a CompanyService record from a fixed table of six entries,
 * returning a placeholder when the id is not listed. The private constructor is reached only
 * through the lazily created getInstance. It builds the table and indexes it by service number
 * once, and getUtility only reads that index.
 */
package ir.torverex.irancelli.charges;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.model.CompanyService;

import java.util.HashMap;

public class UtilityRegistry {

    private final CompanyService[] utilities;

    private final HashMap<Integer, CompanyService> utilitiesById;

    private static UtilityRegistry instance;

    private final CompanyService unknownUtility;

    public static UtilityRegistry getInstance() {

        if (instance == null) {
            instance = new UtilityRegistry();
        }

        return instance;
    }

    private UtilityRegistry() {

        // The placeholder uses service number 1, the same as the first table entry, but it is
        // never put in the index. Callers that must tell a miss from id 1 have to compare the
        // object itself, not its number.
        unknownUtility = new CompanyService(1, R.drawable.bank_logo_unknown, "نامشخص");

        utilities = new CompanyService[] {
                new CompanyService(1, R.drawable.logo_abfa, "شرکت آب و فاضلاب"),
                new CompanyService(2, R.drawable.logo_tavanir, "شرکت توانیر"),
                new CompanyService(3, R.drawable.logo_gas, "شرکت ملی گاز" ),
                new CompanyService(4, R.drawable.logo_mokhaberat_30dp, "شرکت مخابرات"),
                new CompanyService(5, R.drawable.logo_mokhaberat_30dp, "شرکت ارتباطات سیار"),
                new CompanyService(6, R.drawable.ic_home_256px, "عوارض شهرداری")
        };

        // Keyed by getServiceNo() through autoboxing, so a repeated number would make the later
        // entry replace the earlier one.
        utilitiesById = new HashMap<>(utilities.length);

        for (CompanyService utility : utilities) {
            utilitiesById.put(utility.getServiceNo(), utility);
        }
    }

    /**
     * Any id outside 1 to 6, for example 0 or 7, yields the shared unknownUtility instead of null.
     */
    public CompanyService getUtility(int utilityId) {
        CompanyService operator = utilitiesById.get(utilityId);
        return operator == null ? unknownUtility : operator;
    }
}
