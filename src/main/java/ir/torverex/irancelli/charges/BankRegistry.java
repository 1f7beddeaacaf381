/*
 * Maps a bank card number to a BankInfo record by looking up the card's first six characters in a
 * table of known prefixes. When no prefix matches, it falls back to a shared placeholder record.
 * The constructor builds the whole table once and indexes it by prefix, and getBank only reads
 * that index afterwards, so lookups never change state. getInstance hands out one lazily created
 * instance, but the public constructor also lets callers build separate registries.
 */
package ir.torverex.irancelli.charges;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.model.BankInfo;

import java.util.LinkedHashMap;

public class BankRegistry {

    /**
     * Source list of every known card prefix. One bank can appear several times, once for each
     * prefix it issues, with the same names and drawables repeated in each entry.
     */
    private final BankInfo[] banks;
    /**
     * Index built from banks and keyed by getPrefix(). A LinkedHashMap keeps the same order as the
     * array if the map is ever iterated.
     */
    private final LinkedHashMap<String, BankInfo> banksByPrefix;
    /**
     * Returned by getBank for any prefix that is not in the index, so valid input never yields
     * null. The same object is shared by every miss.
     */
    private final BankInfo unknownBank;

    /**
     * Holds the object created by getInstance and stays null until the first call.
     */
    private static BankRegistry instance;

    /**
     * Creates the registry on the first call and returns that same object on every later call.
     * Creating it constructs every BankInfo in the table, so the first call does all the work.
     */
    public static BankRegistry getInstance() {

        if (instance == null) {
            instance = new BankRegistry();
        }

        return instance;
    }

    public BankRegistry() {

        // This record is kept out of the index. Its prefix is not a six-character string, so no
        // card lookup could match it; it is reached only through the fallback.
        unknownBank = new BankInfo("بانک نامعلوم",
                "Unknown",
                "unknown",
                R.drawable.bank_logo_unknown,
                R.drawable.gradient_gray_unknown);

        // Each entry gives a display name, a Latin name, the six-digit prefix, a logo drawable and
        // a card background gradient drawable. To add another prefix for an existing bank, add a
        // new entry that repeats that bank's other values.
        banks = new BankInfo[]{
                new BankInfo("بانک سامان", "Saman", "621986",
                        R.drawable.bank_logo_saman, R.drawable.gradient_blue_saman),
                new BankInfo("بانک اقتصاد نوین", "EghtesadeNovin", "627412",
                        R.drawable.bank_logo_eghtesade_novin, R.drawable.gradient_purpul_eghtesade_novin),
                new BankInfo("بانک ملت", "Mellat", "610433",
                        R.drawable.bank_logo_mellat, R.drawable.gradient_red_mellat),
                new BankInfo("بانک ملت", "Mellat", "991975",
                        R.drawable.bank_logo_mellat, R.drawable.gradient_red_mellat),
                new BankInfo("بانک کشاورزی", "Keshavarzi", "603770",
                        R.drawable.bank_logo_keshavarzi, R.drawable.gradient_green_keshavarzi),
                new BankInfo("بانک کشاورزی", "Keshavarzi", "639217",
                        R.drawable.bank_logo_keshavarzi, R.drawable.gradient_green_keshavarzi),
                new BankInfo("بانک سینا", "Sina", "639346",
                        R.drawable.bank_logo_sina, R.drawable.gradient_blue_sina),
                new BankInfo("بانک پارسیان", "Parsian", "622106",
                        R.drawable.bank_logo_parsian, R.drawable.gradient_red_parsian),
                new BankInfo("بانک پارسیان", "Parsian", "639194",
                        R.drawable.bank_logo_parsian, R.drawable.gradient_red_parsian),
                new BankInfo("بانک پارسیان", "Parsian", "627884",
                        R.drawable.bank_logo_parsian, R.drawable.gradient_red_parsian),
                new BankInfo("بانک توسعه صادرات", "ToseeSaderat", "627648",
                        R.drawable.bank_logo_tose_saderat, R.drawable.gradient_green_tose_saderat),
                new BankInfo("بانک توسعه صادرات", "ToseeSaderat", "207177",
                        R.drawable.bank_logo_tose_saderat, R.drawable.gradient_green_tose_saderat),
                new BankInfo("بانک صنعت و معدن", "SanatVaMadan", "627961",
                        R.drawable.bank_logo_sanaat_madan, R.drawable.gradient_blue_sanat_madan),
                new BankInfo("بانک پاسارگاد", "Pasargad", "502229",
                        R.drawable.bank_logo_pasargad, R.drawable.gradient_yellow_pasargad),
                new BankInfo("بانک پاسارگاد", "Pasargad", "639347",
                        R.drawable.bank_logo_pasargad, R.drawable.gradient_yellow_pasargad),
                new BankInfo("بانک ملی", "Melli", "603799",
                        R.drawable.bank_logo_melli, R.drawable.gradient_blue_melli),
                new BankInfo("بانک صادرات", "Saderat", "603769",
                        R.drawable.bank_logo_saderat, R.drawable.gradient_blue_saderat),
                new BankInfo("پست بانک", "PostBank", "627760",
                        R.drawable.bank_logo_postbank, R.drawable.gradient_green_post_bank),
                new BankInfo("بانک تجارت", "Tejarat", "627353",
                        R.drawable.bank_logo_tejarat, R.drawable.gradient_blue_tejarat),
                new BankInfo("بانک تجارت", "Tejarat", "585983",
                        R.drawable.bank_logo_tejarat, R.drawable.gradient_blue_tejarat),
                new BankInfo("بانک توسعه تعاون", "ToseeTaavon", "502908",
                        R.drawable.bank_logo_tosee_taavon, R.drawable.gradient_blue_tosee_taavon),
                new BankInfo("بانک انصار", "Ansar", "627381",
                        R.drawable.bank_logo_ansar, R.drawable.gradient_red_ansar),
                new BankInfo("بانک رفاه", "Refah", "589463",
                        R.drawable.bank_logo_refah, R.drawable.gradient_blue_refah),
                new BankInfo("بانک سپه", "Sepah", "589210",
                        R.drawable.bank_logo_sepah, R.drawable.gradient_yellow_sepah),
                new BankInfo("بانک سرمایه", "Sarmayeh", "639607",
                        R.drawable.bank_logo_sarmaye, R.drawable.gradient_blue_sarmaye),
                new BankInfo("بانک آینده", "Ayande", "636214",
                        R.drawable.bank_logo_ayande, R.drawable.gradient_brown_ayandeh),
                new BankInfo("بانک کار آفرین", "Karafarin", "627488",
                        R.drawable.bank_logo_karafarin, R.drawable.gradient_green_karafarin),
                new BankInfo("بانک کار آفرین", "Karafarin", "502910",
                        R.drawable.bank_logo_karafarin, R.drawable.gradient_green_karafarin),
                new BankInfo("بانک مسکن", "Maskan", "628023",
                        R.drawable.bank_logo_maskan, R.drawable.gradient_orange_maskan),
                new BankInfo("بانک مهر ایران", "Mehr", "606373",
                        R.drawable.bank_logo_mehre_iran, R.drawable.gradient_green_mehr_iran),
                new BankInfo("بانک دی", "Dey", "502938",
                        R.drawable.bank_logo_day, R.drawable.gradient_blue_dey),
                new BankInfo("بانک شهر", "Shahr", "504706",
                        R.drawable.bank_logo_shahr, R.drawable.gradient_red_shahr),
                new BankInfo("بانک شهر", "Shahr", "502806",
                        R.drawable.bank_logo_shahr, R.drawable.gradient_red_shahr),
                new BankInfo("موسسه اعتباری توسعه", "MoaseseyeTosee", "628157",
                        R.drawable.bank_logo_tosee, R.drawable.gradient_red_tosee),
                new BankInfo("بانک قوامین", "Ghavamin", "639599",
                        R.drawable.bank_logo_ghavamin, R.drawable.gradient_green_ghavamin),
                new BankInfo("بانک گردشگری", "Gardeshgari", "505416",
                        R.drawable.bank_logo_gardeshgari, R.drawable.gradient_red_gardeshgari),
                new BankInfo("بانک حکمت ایرانیان", "HekmatIranian", "636949",
                        R.drawable.bank_logo_hekmat_iranian, R.drawable.gradient_blue_hekmate_iranian),
                new BankInfo("بانک ایران زمین", "IranZamin", "505785",
                        R.drawable.bank_logo_iran_zamin, R.drawable.gradient_purpul_iran_zamin),
                new BankInfo("بانک رسالت", "Resalat", "504172",
                        R.drawable.bank_logo_resalat, R.drawable.gradient_blue_resalat),
                new BankInfo("بانک خاورمیانه", "Khavarmiane", "505809",
                        R.drawable.bank_logo_khavarmiane, R.drawable.gradient_orange_khavarmiane),
                new BankInfo("موسسه اعتباری کوثر", "Kosar", "505801",
                        R.drawable.bank_logo_kosar, R.drawable.gradient_pink_kosar),
                new BankInfo("موسسه اعتباری ملل", "Melal", "606256",
                        R.drawable.bank_logo_melal, R.drawable.gradient_blue_melal),
                new BankInfo("مهر اقتصاد", "MehrEghtesad", "639370",
                        R.drawable.bank_logo_mehr_eghtesad, R.drawable.gradient_green_mehr_ehtesad),
                new BankInfo("بانک مرکزی", "Markazi", "636795",
                        R.drawable.bank_logo_markazi, R.drawable.gradient_blue_markazi),
                new BankInfo("موسسه اعتباری نور", "noor", "507677",
                        R.drawable.bank_logo_noor, R.drawable.gradient_blue_noor)};

        // Sized to the number of entries so the map starts with room for the whole table.
        banksByPrefix = new LinkedHashMap<>(banks.length);

        for (BankInfo bankInfo : banks) {
            // A later entry with the same prefix would replace the earlier one here. Each prefix
            // must therefore appear at most once in the array for every entry to stay reachable.
            banksByPrefix.put(bankInfo.getPrefix(), bankInfo);
        }
    }

    /**
     * Identifies the bank from the card number's first six characters. The rest of the string is
     * ignored, and nothing checks that the characters are digits or that the number has a full
     * card length.
     */
    public BankInfo getBank(String bankCardNo) {

        // Rejects null and strings shorter than six characters before the substring call, which
        // would otherwise throw StringIndexOutOfBoundsException on short input.
        if (bankCardNo == null || bankCardNo.length() < 6) {
            throw new IllegalArgumentException("bank card no: " + bankCardNo + " should not be null and has at least 6 character");
        }

        // No spaces or separators are stripped first, so the number must begin with six plain
        // digits. For 6037991234567890 the prefix is 603799, which matches a table entry;
        // 6037-9912... gives 6037-9 and falls back to the unknown bank.
        String prefix = bankCardNo.substring(0, 6); // first 6 digit
        BankInfo bankInfo = banksByPrefix.get(prefix);
        // A miss, such as prefix 123456, returns the shared unknownBank instead of null.
        return bankInfo == null ? unknownBank : bankInfo;
    }
}
