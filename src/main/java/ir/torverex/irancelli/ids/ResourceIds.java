/*
 * Holds fixed tables of integer ids as public static int arrays. Some arrays are followed by int
 * constants, each naming one position in that array. A reader picks one id by pairing an array
 * with one of its position constants: STYLEABLE_020 with STYLEABLE_020_INDEX_3 gives 2130903127.
 * The only link between an array and its constants is position, so the order of entries in each
 * array is part of the contract. The arrays are built when the class is initialized. The position
 * constants are compile-time constants, which the Java compiler copies into every class that uses
 * them.
 */
package ir.torverex.irancelli.ids;

/**
 * Styleable attribute id sets, each followed by the indices of its entries.
 */
public final class ResourceIds {
    /**
     * Twenty-nine ids in ascending order, with no position constants after them, so callers must
     * count positions themselves: entry 0 is 2130903113 and entry 28 is 2130904191. The final
     * modifier fixes only the array reference, not its elements. A write to an element would
     * therefore be seen by every reader of this shared instance, so treat the contents as
     * read-only.
     */
    public static final int[] STYLEABLE_001 = {
            2130903113, 2130903120, 2130903121, 2130903331, 2130903332, 2130903333, 2130903334, 2130903335,
            2130903336, 2130903375, 2130903394, 2130903395, 2130903426, 2130903551, 2130903559, 2130903565,
            2130903566, 2130903570, 2130903589, 2130903611, 2130903736, 2130903865, 2130903913, 2130903920,
            2130903921, 2130904043, 2130904047, 2130904177, 2130904191
    };
    /**
     * A one-element array whose only valid position is 0. The id 16842931 also opens
     * STYLEABLE_043, STYLEABLE_068 and STYLEABLE_101, and in each of those it likewise sits at
     * position 0.
     */
    public static final int[] STYLEABLE_002 = {16842931};
    /**
     * The id 16843071 sits at position 0 here and in STYLEABLE_027, but at position 3 in
     * STYLEABLE_132. An id's position is therefore local to the array that holds it.
     */
    public static final int[] STYLEABLE_003 = {16843071};
    /**
     * An empty array: its length is 0, a loop over it runs zero times, and any element access
     * throws ArrayIndexOutOfBoundsException. STYLEABLE_014 has the same empty contents but is a
     * separate instance, so == between the two is false while Arrays.equals is true.
     */
    public static final int[] STYLEABLE_004 = {};
    /**
     * Five of these six ids also appear in STYLEABLE_001, at other positions. For example,
     * 2130903551 is entry 3 here but entry 13 there. A position taken from one array therefore
     * cannot be used to read another.
     */
    public static final int[] STYLEABLE_005 = {
            2130903113, 2130903120, 2130903265, 2130903551, 2130904047, 2130904191
    };
    public static final int[] STYLEABLE_006 = {2130903453, 2130903595};
    public static final int[] STYLEABLE_007 = {
            16842994, 2130903180, 2130903183, 2130903725, 2130903726, 2130903861, 2130903986, 2130903994
    };
    /**
     * Holds exactly the same six ids, in the same order, as STYLEABLE_123. Each initializer
     * creates its own array, so the two are equal by content but are not the same object.
     */
    public static final int[] STYLEABLE_008 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] STYLEABLE_009 = {16842960, 16843161};
    public static final int[] STYLEABLE_010 = {16843161, 16843849, 16843850, 16843851};
    /**
     * Nine ids, with no position constants declared for this array. Entry 3 (2130903426) is an id
     * shared with many other arrays in this class, including STYLEABLE_001, STYLEABLE_046 and
     * STYLEABLE_120.
     */
    public static final int[] STYLEABLE_011 = {
            16842964, 16843919, 16844096, 2130903426, 2130903454, 2130903714, 2130903715, 2130903716,
            2130904033
    };
    public static final int[] STYLEABLE_012 = {2130904024, 2130904025, 2130904029, 2130904030};
    /**
     * Three ids, each with a named position constant in the lines that follow.
     */
    public static final int[] STYLEABLE_013 = {2130903710, 2130903711, 2130903712};
    /**
     * Each STYLEABLE_013_INDEX_n equals n, so INDEX_2 selects 2130903712. These are static final
     * ints set from literals, so callers compile the numbers in directly. After changing a value
     * here, the classes that use it must be recompiled before they see the change.
     */
    public static final int STYLEABLE_013_INDEX_0 = 0;
    public static final int STYLEABLE_013_INDEX_1 = 1;
    public static final int STYLEABLE_013_INDEX_2 = 2;
    /**
     * The second empty array in the class. Code that reads it must check its length before
     * indexing, because even position 0 is out of range.
     */
    public static final int[] STYLEABLE_014 = {};
    public static final int[] STYLEABLE_015 = {16843033, 2130904013, 2130904174, 2130904175};
    public static final int[] STYLEABLE_016 = {16843074, 2130904170, 2130904171, 2130904172};
    public static final int[] STYLEABLE_017 = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    /**
     * Twenty-two ids with no position constants. The first id, 16842804, also opens STYLEABLE_017,
     * STYLEABLE_086 (not STYLEABLE_085), STYLEABLE_113, STYLEABLE_114, STYLEABLE_133 and
     * STYLEABLE_135.
     */
    public static final int[] STYLEABLE_018 = {
            16842804, 2130903107, 2130903108, 2130903109, 2130903110, 2130903111, 2130903407, 2130903408,
            2130903409, 2130903410, 2130903412, 2130903413, 2130903414, 2130903415, 2130903430, 2130903493,
            2130903529, 2130903538, 2130903639, 2130903718, 2130904089, 2130904144
    };
    /**
     * A long ascending table with no position constants. It runs from 16842839 at position 0 to
     * 2130904257 as its final entry. Inserting or removing any id shifts every later position, so
     * any literal index a caller uses to read it must be updated too.
     */
    public static final int[] STYLEABLE_019 = {
            16842839, 16842926, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052,
            2130903053, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903061,
            2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069,
            2130903070, 2130903071, 2130903072, 2130903073, 2130903074, 2130903075, 2130903076, 2130903077,
            2130903078, 2130903079, 2130903083, 2130903085, 2130903086, 2130903087, 2130903088, 2130903105,
            2130903153, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903185, 2130903186,
            2130903212, 2130903223, 2130903278, 2130903279, 2130903280, 2130903282, 2130903283, 2130903284,
            2130903285, 2130903304, 2130903306, 2130903317, 2130903346, 2130903391, 2130903392, 2130903393,
            2130903397, 2130903402, 2130903419, 2130903420, 2130903423, 2130903424, 2130903425, 2130903565,
            2130903583, 2130903721, 2130903722, 2130903723, 2130903724, 2130903727, 2130903728, 2130903729,
            2130903730, 2130903731, 2130903732, 2130903733, 2130903734, 2130903735, 2130903890, 2130903891,
            2130903892, 2130903912, 2130903914, 2130903928, 2130903930, 2130903931, 2130903932, 2130903958,
            2130903959, 2130903960, 2130903961, 2130904004, 2130904005, 2130904054, 2130904112, 2130904114,
            2130904115, 2130904116, 2130904118, 2130904119, 2130904120, 2130904121, 2130904132, 2130904133,
            2130904194, 2130904195, 2130904197, 2130904198, 2130904234, 2130904248, 2130904249, 2130904250,
            2130904251, 2130904252, 2130904253, 2130904254, 2130904255, 2130904256, 2130904257
    };
    /**
     * Twelve ids, each with a position constant below. 2130903114 is at 0 and 2130904233 is at 11.
     */
    public static final int[] STYLEABLE_020 = {
            2130903114, 2130903124, 2130903125, 2130903127, 2130903128, 2130903129, 2130903567, 2130903568,
            2130903793, 2130903871, 2130904232, 2130904233
    };
    /**
     * The twelve constants STYLEABLE_020_INDEX_0 through INDEX_11 cover every position in
     * STYLEABLE_020 in turn. For example, INDEX_7 selects 2130903568 and INDEX_8 selects
     * 2130903793. Adding an entry in the middle would require renumbering every constant after it.
     */
    public static final int STYLEABLE_020_INDEX_0 = 0;
    public static final int STYLEABLE_020_INDEX_1 = 1;
    public static final int STYLEABLE_020_INDEX_2 = 2;
    public static final int STYLEABLE_020_INDEX_3 = 3;
    public static final int STYLEABLE_020_INDEX_4 = 4;
    public static final int STYLEABLE_020_INDEX_5 = 5;
    public static final int STYLEABLE_020_INDEX_6 = 6;
    public static final int STYLEABLE_020_INDEX_7 = 7;
    public static final int STYLEABLE_020_INDEX_8 = 8;
    public static final int STYLEABLE_020_INDEX_9 = 9;
    public static final int STYLEABLE_020_INDEX_10 = 10;
    public static final int STYLEABLE_020_INDEX_11 = 11;
    /**
     * Nine ids. Position 0 holds 16843065 and positions 1 to 8 hold the higher ids.
     */
    public static final int[] STYLEABLE_021 = {
            16843065, 2130903556, 2130903590, 2130903805, 2130903979, 2130903981, 2130904206, 2130904209,
            2130904214
    };
    /**
     * The named positions for this array start at 1, so position 0 (16843065) has no constant
     * here. Positions 1 to 8 map directly: INDEX_1 selects 2130903556 and INDEX_8 selects
     * 2130904214.
     */
    public static final int STYLEABLE_021_INDEX_1 = 1;
    public static final int STYLEABLE_021_INDEX_2 = 2;
    public static final int STYLEABLE_021_INDEX_3 = 3;
    public static final int STYLEABLE_021_INDEX_4 = 4;
    public static final int STYLEABLE_021_INDEX_5 = 5;
    public static final int STYLEABLE_021_INDEX_6 = 6;
    public static final int STYLEABLE_021_INDEX_7 = 7;
    public static final int STYLEABLE_021_INDEX_8 = 8;
    /**
     * Seventeen ids with no position constants. Entries 3 through 9 form a consecutive run, from
     * 2130903472 to 2130903478.
     */
    public static final int[] STYLEABLE_022 = {
            2130903084, 2130903122, 2130903426, 2130903472, 2130903473, 2130903474, 2130903475, 2130903476,
            2130903477, 2130903478, 2130903560, 2130903801, 2130903864, 2130903883, 2130903885, 2130903886,
            2130903942
    };
    public static final int[] STYLEABLE_023 = {16843072, 2130903321, 2130903605};
    /**
     * Twenty-four ids, positions 0 to 23. The first three lie below 2130903122 and the rest run
     * upward to 2130903977.
     */
    public static final int[] STYLEABLE_024 = {
            16843039, 16843040, 16843840, 2130903122, 2130903136, 2130903137, 2130903138, 2130903139,
            2130903140, 2130903142, 2130903143, 2130903144, 2130903145, 2130903545, 2130903741, 2130903742,
            2130903743, 2130903883, 2130903885, 2130903886, 2130903889, 2130903965, 2130903973, 2130903977
    };
    /**
     * Named positions for STYLEABLE_024 run from 0 to 21 and then jump to 23. Within that span
     * each constant equals its position, so INDEX_14 selects 2130903741 and INDEX_17 selects
     * 2130903883.
     */
    public static final int STYLEABLE_024_INDEX_0 = 0;
    public static final int STYLEABLE_024_INDEX_1 = 1;
    public static final int STYLEABLE_024_INDEX_2 = 2;
    public static final int STYLEABLE_024_INDEX_3 = 3;
    public static final int STYLEABLE_024_INDEX_4 = 4;
    public static final int STYLEABLE_024_INDEX_5 = 5;
    public static final int STYLEABLE_024_INDEX_6 = 6;
    public static final int STYLEABLE_024_INDEX_7 = 7;
    public static final int STYLEABLE_024_INDEX_8 = 8;
    public static final int STYLEABLE_024_INDEX_9 = 9;
    public static final int STYLEABLE_024_INDEX_10 = 10;
    public static final int STYLEABLE_024_INDEX_11 = 11;
    public static final int STYLEABLE_024_INDEX_12 = 12;
    public static final int STYLEABLE_024_INDEX_13 = 13;
    public static final int STYLEABLE_024_INDEX_14 = 14;
    public static final int STYLEABLE_024_INDEX_15 = 15;
    public static final int STYLEABLE_024_INDEX_16 = 16;
    public static final int STYLEABLE_024_INDEX_17 = 17;
    public static final int STYLEABLE_024_INDEX_18 = 18;
    public static final int STYLEABLE_024_INDEX_19 = 19;
    public static final int STYLEABLE_024_INDEX_20 = 20;
    public static final int STYLEABLE_024_INDEX_21 = 21;
    /**
     * This constant names the last of the 24 entries, 2130903977. Position 22, which holds
     * 2130903973, has no constant, so code needing that entry would have to use the literal 22.
     */
    public static final int STYLEABLE_024_INDEX_23 = 23;
    public static final int[] STYLEABLE_025 = {2130903089};
    public static final int[] STYLEABLE_026 = {2130903927, 2130903976};
    /**
     * Thirteen ids, beginning with the same two low ids that form STYLEABLE_015 and
     * STYLEABLE_023's first entry, 16843071 and 16843072.
     */
    public static final int[] STYLEABLE_027 = {
            16843071, 16843072, 2130903189, 2130903190, 2130903191, 2130903193, 2130903194, 2130903195,
            2130903337, 2130903338, 2130903340, 2130903341, 2130903343
    };
    public static final int[] STYLEABLE_028 = {16843016, 2130903209, 2130903210, 2130903211};
    /**
     * Forty-two ids, positions 0 to 41. Seven ids below 2130903215 come first, followed by
     * ascending higher ids ending in 2130904149.
     */
    public static final int[] STYLEABLE_029 = {
            16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903215, 2130903216,
            2130903220, 2130903221, 2130903224, 2130903225, 2130903226, 2130903228, 2130903229, 2130903230,
            2130903231, 2130903232, 2130903233, 2130903234, 2130903239, 2130903240, 2130903241, 2130903243,
            2130903258, 2130903259, 2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903442,
            2130903557, 2130903571, 2130903575, 2130903944, 2130903965, 2130903973, 2130903983, 2130904134,
            2130904149
    };
    /**
     * The constants for STYLEABLE_029 cover positions 0 to 37 and then 39 to 41, each equal to its
     * position. For example, INDEX_7 selects 2130903215, INDEX_32 selects 2130903442 and INDEX_37
     * selects 2130903965.
     */
    public static final int STYLEABLE_029_INDEX_0 = 0;
    public static final int STYLEABLE_029_INDEX_1 = 1;
    public static final int STYLEABLE_029_INDEX_2 = 2;
    public static final int STYLEABLE_029_INDEX_3 = 3;
    public static final int STYLEABLE_029_INDEX_4 = 4;
    public static final int STYLEABLE_029_INDEX_5 = 5;
    public static final int STYLEABLE_029_INDEX_6 = 6;
    public static final int STYLEABLE_029_INDEX_7 = 7;
    public static final int STYLEABLE_029_INDEX_8 = 8;
    public static final int STYLEABLE_029_INDEX_9 = 9;
    public static final int STYLEABLE_029_INDEX_10 = 10;
    public static final int STYLEABLE_029_INDEX_11 = 11;
    public static final int STYLEABLE_029_INDEX_12 = 12;
    public static final int STYLEABLE_029_INDEX_13 = 13;
    public static final int STYLEABLE_029_INDEX_14 = 14;
    public static final int STYLEABLE_029_INDEX_15 = 15;
    public static final int STYLEABLE_029_INDEX_16 = 16;
    public static final int STYLEABLE_029_INDEX_17 = 17;
    public static final int STYLEABLE_029_INDEX_18 = 18;
    public static final int STYLEABLE_029_INDEX_19 = 19;
    public static final int STYLEABLE_029_INDEX_20 = 20;
    public static final int STYLEABLE_029_INDEX_21 = 21;
    public static final int STYLEABLE_029_INDEX_22 = 22;
    public static final int STYLEABLE_029_INDEX_23 = 23;
    public static final int STYLEABLE_029_INDEX_24 = 24;
    public static final int STYLEABLE_029_INDEX_25 = 25;
    public static final int STYLEABLE_029_INDEX_26 = 26;
    public static final int STYLEABLE_029_INDEX_27 = 27;
    public static final int STYLEABLE_029_INDEX_28 = 28;
    public static final int STYLEABLE_029_INDEX_29 = 29;
    public static final int STYLEABLE_029_INDEX_30 = 30;
    public static final int STYLEABLE_029_INDEX_31 = 31;
    public static final int STYLEABLE_029_INDEX_32 = 32;
    public static final int STYLEABLE_029_INDEX_33 = 33;
    public static final int STYLEABLE_029_INDEX_34 = 34;
    public static final int STYLEABLE_029_INDEX_35 = 35;
    public static final int STYLEABLE_029_INDEX_36 = 36;
    public static final int STYLEABLE_029_INDEX_37 = 37;
    /**
     * This constant follows INDEX_37 directly, so position 38, which holds 2130903973, has no
     * name. INDEX_39 selects 2130903983 and INDEX_41 selects the final entry, 2130904149.
     */
    public static final int STYLEABLE_029_INDEX_39 = 39;
    public static final int STYLEABLE_029_INDEX_40 = 40;
    public static final int STYLEABLE_029_INDEX_41 = 41;
    /**
     * Seven ids with a constant for every position. Ids 2130903962 and 2130903996 also appear in
     * STYLEABLE_075, at positions 2 and 3 there rather than 4 and 6.
     */
    public static final int[] STYLEABLE_030 = {
            2130903214, 2130903235, 2130903236, 2130903237, 2130903962, 2130903995, 2130903996
    };
    public static final int STYLEABLE_030_INDEX_0 = 0;
    public static final int STYLEABLE_030_INDEX_1 = 1;
    public static final int STYLEABLE_030_INDEX_2 = 2;
    public static final int STYLEABLE_030_INDEX_3 = 3;
    public static final int STYLEABLE_030_INDEX_4 = 4;
    public static final int STYLEABLE_030_INDEX_5 = 5;
    public static final int STYLEABLE_030_INDEX_6 = 6;
    /**
     * Each of the next three small arrays has a constant for every one of its positions, so any of
     * its entries can be read by name.
     */
    public static final int[] STYLEABLE_031 = {2130903591, 2130903593, 2130903594};
    public static final int STYLEABLE_031_INDEX_0 = 0;
    public static final int STYLEABLE_031_INDEX_1 = 1;
    public static final int STYLEABLE_031_INDEX_2 = 2;
    public static final int[] STYLEABLE_032 = {2130903254, 2130903257};
    public static final int STYLEABLE_032_INDEX_0 = 0;
    public static final int STYLEABLE_032_INDEX_1 = 1;
    public static final int[] STYLEABLE_033 = {2130903255, 2130903773, 2130903963};
    public static final int STYLEABLE_033_INDEX_0 = 0;
    public static final int STYLEABLE_033_INDEX_1 = 1;
    public static final int STYLEABLE_033_INDEX_2 = 2;
    /**
     * Twenty-four ids with no position constants. The id 2130904177 also appears in STYLEABLE_001,
     * at position 27 there.
     */
    public static final int[] STYLEABLE_034 = {
            2130903269, 2130903270, 2130903271, 2130903344, 2130903456, 2130903457, 2130903458, 2130903459,
            2130903460, 2130903461, 2130903462, 2130903463, 2130903471, 2130903540, 2130903796, 2130903952,
            2130903954, 2130904034, 2130904177, 2130904179, 2130904180, 2130904187, 2130904190, 2130904193
    };
    public static final int[] STYLEABLE_035 = {2130903648, 2130903649};
    public static final int[] STYLEABLE_036 = {16843173, 16843551, 16844359, 2130903090, 2130903633};
    public static final int[] STYLEABLE_037 = {16843015, 2130903177, 2130903187, 2130903188};
    /**
     * A long ascending table with no position constants. It shares a long run of ids starting at
     * 2130903650 with STYLEABLE_039, STYLEABLE_041 and STYLEABLE_066. Each of those arrays begins
     * with a different set of lower ids, so the shared run starts at a different position in each.
     */
    public static final int[] STYLEABLE_038 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903093, 2130903096,
            2130903131, 2130903132, 2130903133, 2130903208, 2130903326, 2130903327, 2130903406, 2130903509,
            2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517,
            2130903518, 2130903519, 2130903520, 2130903521, 2130903523, 2130903524, 2130903525, 2130903526,
            2130903527, 2130903547, 2130903650, 2130903651, 2130903652, 2130903653, 2130903654, 2130903655,
            2130903656, 2130903657, 2130903658, 2130903659, 2130903660, 2130903661, 2130903662, 2130903663,
            2130903664, 2130903665, 2130903666, 2130903667, 2130903668, 2130903669, 2130903670, 2130903671,
            2130903672, 2130903673, 2130903674, 2130903675, 2130903676, 2130903677, 2130903678, 2130903679,
            2130903680, 2130903681, 2130903682, 2130903683, 2130903684, 2130903685, 2130903686, 2130903687,
            2130903688, 2130903689, 2130903690, 2130903691, 2130903692, 2130903693, 2130903694, 2130903695,
            2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702, 2130903703, 2130903704,
            2130903705, 2130903708, 2130903713, 2130903855, 2130903856, 2130903898, 2130903905, 2130903910,
            2130903922, 2130903923, 2130903924, 2130904217, 2130904219, 2130904221, 2130904239
    };
    /**
     * Shares its opening id, 16842948, and much of its content with STYLEABLE_038. The two arrays
     * differ in places, so a position valid in one does not point at the same id in the other.
     */
    public static final int[] STYLEABLE_039 = {
            16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130903131, 2130903132, 2130903133,
            2130903208, 2130903247, 2130903248, 2130903249, 2130903250, 2130903251, 2130903323, 2130903326,
            2130903327, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515,
            2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903523, 2130903524,
            2130903525, 2130903526, 2130903527, 2130903547, 2130903642, 2130903650, 2130903651, 2130903652,
            2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659, 2130903660,
            2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667, 2130903668,
            2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676,
            2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684,
            2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691, 2130903692,
            2130903693, 2130903694, 2130903695, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701,
            2130903702, 2130903703, 2130903704, 2130903705, 2130903708, 2130903709, 2130903713
    };
    public static final int[] STYLEABLE_040 = {2130903329, 2130903909};
    /**
     * Has the same first id as STYLEABLE_038 and STYLEABLE_039, but carries extra entries such as
     * 16843189 and 16843190. These push later ids to higher positions.
     */
    public static final int[] STYLEABLE_041 = {
            16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130903093, 2130903096, 2130903131, 2130903132, 2130903133, 2130903208, 2130903322, 2130903326,
            2130903327, 2130903390, 2130903406, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513,
            2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521,
            2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903547, 2130903650, 2130903651,
            2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658, 2130903659,
            2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666, 2130903667,
            2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674, 2130903675, 2130903676,
            2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682, 2130903683, 2130903684,
            2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903692, 2130903693,
            2130903694, 2130903695, 2130903697, 2130903698, 2130903699, 2130903700, 2130903701, 2130903702,
            2130903703, 2130903704, 2130903705, 2130903708, 2130903713, 2130903855, 2130903856, 2130903898,
            2130903905, 2130903910, 2130903924, 2130904219, 2130904221
    };
    public static final int[] STYLEABLE_042 = {2130903632, 2130904032};
    public static final int[] STYLEABLE_043 = {
            16842931, 2130903645, 2130903646, 2130903647, 2130903696, 2130903706, 2130903707
    };
    public static final int[] STYLEABLE_044 = {
            2130903103, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903374, 2130903376,
            2130903377, 2130903378, 2130903803
    };
    public static final int[] STYLEABLE_045 = {
            2130903101, 2130903102, 2130903130, 2130903277, 2130903411, 2130903544, 2130904003, 2130904155
    };
    /**
     * A single id, 2130903426, which also appears inside many longer arrays in this class. Its
     * position in each of those arrays differs, for example 3 in STYLEABLE_011 and 6 in
     * STYLEABLE_120.
     */
    public static final int[] STYLEABLE_046 = {2130903426};
    public static final int[] STYLEABLE_047 = {
            2130903268, 2130903426, 2130903464, 2130903465, 2130903557, 2130903983, 2130903987
    };
    /**
     * Two ids, each with its own constant. Position 0 of this array (2130903134) is also the sole
     * entry of STYLEABLE_050.
     */
    public static final int[] STYLEABLE_048 = {2130903134, 2130903135};
    public static final int STYLEABLE_048_INDEX_0 = 0;
    public static final int STYLEABLE_048_INDEX_1 = 1;
    /**
     * Twenty-three ids, positions 0 to 22. Positions 8 to 13 hold the consecutive run 2130903481
     * to 2130903486.
     */
    public static final int[] STYLEABLE_049 = {
            16842766, 2130903122, 2130903123, 2130903152, 2130903426, 2130903442, 2130903479, 2130903480,
            2130903481, 2130903482, 2130903483, 2130903484, 2130903485, 2130903486, 2130903557, 2130903569,
            2130903795, 2130903919, 2130903944, 2130903965, 2130903973, 2130903983, 2130904228
    };
    /**
     * Named positions for STYLEABLE_049 cover 0 to 7, 14 to 18, and 21 to 22. INDEX_4 selects
     * 2130903426 and INDEX_7 selects 2130903480.
     */
    public static final int STYLEABLE_049_INDEX_0 = 0;
    public static final int STYLEABLE_049_INDEX_1 = 1;
    public static final int STYLEABLE_049_INDEX_2 = 2;
    public static final int STYLEABLE_049_INDEX_3 = 3;
    public static final int STYLEABLE_049_INDEX_4 = 4;
    public static final int STYLEABLE_049_INDEX_5 = 5;
    public static final int STYLEABLE_049_INDEX_6 = 6;
    public static final int STYLEABLE_049_INDEX_7 = 7;
    /**
     * The constants jump from INDEX_7 to INDEX_14, so the six entries from 2130903481 to
     * 2130903486 have no names. INDEX_14 selects 2130903557 and INDEX_18 selects 2130903944.
     */
    public static final int STYLEABLE_049_INDEX_14 = 14;
    public static final int STYLEABLE_049_INDEX_15 = 15;
    public static final int STYLEABLE_049_INDEX_16 = 16;
    public static final int STYLEABLE_049_INDEX_17 = 17;
    public static final int STYLEABLE_049_INDEX_18 = 18;
    /**
     * Positions 19 and 20 (2130903965 and 2130903973) are passed over. INDEX_21 selects 2130903983
     * and INDEX_22 selects the last entry, 2130904228.
     */
    public static final int STYLEABLE_049_INDEX_21 = 21;
    public static final int STYLEABLE_049_INDEX_22 = 22;
    /**
     * The single id here sits at position 0, as it also does in STYLEABLE_048, so INDEX_0 of
     * either array reads 2130903134.
     */
    public static final int[] STYLEABLE_050 = {2130903134};
    public static final int STYLEABLE_050_INDEX_0 = 0;
    public static final int[] STYLEABLE_051 = {2130903622, 2130903719};
    public static final int STYLEABLE_051_INDEX_0 = 0;
    public static final int STYLEABLE_051_INDEX_1 = 1;
    public static final int[] STYLEABLE_052 = {
            2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536
    };
    public static final int[] STYLEABLE_053 = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903528, 2130903537, 2130903538, 2130903539,
            2130904226
    };
    /**
     * Three ids, with a constant for each of positions 0, 1 and 2.
     */
    public static final int[] STYLEABLE_054 = {16843017, 16843264, 2130903542};
    public static final int STYLEABLE_054_INDEX_0 = 0;
    public static final int STYLEABLE_054_INDEX_1 = 1;
    public static final int STYLEABLE_054_INDEX_2 = 2;
    /**
     * Three ids. STYLEABLE_056 below holds the same ids without the middle one, so 16842961 is at
     * position 2 here but at position 1 there.
     */
    public static final int[] STYLEABLE_055 = {16842755, 16842960, 16842961};
    public static final int[] STYLEABLE_056 = {16842755, 16842961};
    public static final int[] STYLEABLE_057 = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051
    };
    public static final int[] STYLEABLE_058 = {16843173, 16844052};
    public static final int[] STYLEABLE_059 = {
            2130903092, 2130903146, 2130903171, 2130903345, 2130903366, 2130903584, 2130903585, 2130903586,
            2130903587, 2130903881, 2130903946, 2130903947, 2130903949, 2130904241
    };
    /**
     * These seven ids appear, in the same order, at positions 14 to 20 of STYLEABLE_024. Here they
     * sit at 0 to 6, so 2130903883 is entry 3 here but entry 17 there.
     */
    public static final int[] STYLEABLE_060 = {
            2130903741, 2130903742, 2130903743, 2130903883, 2130903885, 2130903886, 2130903889
    };
    public static final int[] STYLEABLE_061 = {
            16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130903368, 2130903543, 2130903855, 2130903857, 2130904217, 2130904219,
            2130904221
    };
    /**
     * Twenty-one ids. The first sixteen match the first sixteen of STYLEABLE_064, but the tail
     * differs. This array ends with 2130904243 to 2130904247, while STYLEABLE_064 ends with
     * 2130904242 to 2130904246, so their last five positions hold different ids.
     */
    public static final int[] STYLEABLE_062 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130903368, 2130903543, 2130903855, 2130903857, 2130904219, 2130904221, 2130904243,
            2130904244, 2130904245, 2130904246, 2130904247
    };
    /**
     * Twelve ids with no constants. Several of them, such as 2130903368 and 2130903543, also
     * appear in STYLEABLE_061, STYLEABLE_062 and STYLEABLE_064.
     */
    public static final int[] STYLEABLE_063 = {
            2130903368, 2130903406, 2130903543, 2130903630, 2130903857, 2130903898, 2130903900, 2130903901,
            2130903902, 2130903903, 2130903997, 2130904219
    };
    public static final int[] STYLEABLE_064 = {
            16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130903368, 2130903543, 2130903855, 2130903857, 2130904219, 2130904221, 2130904242,
            2130904243, 2130904244, 2130904245, 2130904246
    };
    public static final int[] STYLEABLE_065 = {
            2130903543, 2130903857, 2130903858, 2130903859, 2130903873, 2130903875, 2130903876, 2130904223,
            2130904224, 2130904225, 2130904236, 2130904237, 2130904238
    };
    /**
     * Opens with 16842948, like STYLEABLE_038, STYLEABLE_039 and STYLEABLE_041, and shares a long
     * run of ids with them. It ends with four ids of its own, from 2130903794 to 2130903808.
     */
    public static final int[] STYLEABLE_066 = {
            16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130903131, 2130903132, 2130903133, 2130903208, 2130903326, 2130903327, 2130903547, 2130903650,
            2130903651, 2130903652, 2130903653, 2130903654, 2130903655, 2130903656, 2130903657, 2130903658,
            2130903659, 2130903660, 2130903661, 2130903662, 2130903663, 2130903664, 2130903665, 2130903666,
            2130903667, 2130903668, 2130903669, 2130903670, 2130903671, 2130903672, 2130903673, 2130903674,
            2130903675, 2130903676, 2130903677, 2130903678, 2130903679, 2130903680, 2130903681, 2130903682,
            2130903683, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903690, 2130903691,
            2130903692, 2130903693, 2130903694, 2130903695, 2130903697, 2130903698, 2130903699, 2130903700,
            2130903701, 2130903702, 2130903703, 2130903704, 2130903705, 2130903708, 2130903713, 2130903794,
            2130903798, 2130903804, 2130903808
    };
    public static final int[] STYLEABLE_067 = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903395, 2130903400, 2130903799, 2130903982
    };
    public static final int[] STYLEABLE_068 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_069 = {2130903588, 2130903592};
    public static final int[] STYLEABLE_070 = {16843436, 16843437};
    public static final int[] STYLEABLE_071 = {2130903115, 2130903116, 2130903117, 2130903118};
    public static final int[] STYLEABLE_072 = {
            2130903745, 2130903746, 2130903747, 2130903748, 2130903749, 2130903750
    };
    /**
     * Six ids, with a constant for each position from 0 to 5. For example, INDEX_2 selects
     * 2130903990.
     */
    public static final int[] STYLEABLE_073 = {
            16843296, 16843916, 2130903990, 2130903991, 2130903992, 2130903993
    };
    public static final int STYLEABLE_073_INDEX_0 = 0;
    public static final int STYLEABLE_073_INDEX_1 = 1;
    public static final int STYLEABLE_073_INDEX_2 = 2;
    public static final int STYLEABLE_073_INDEX_3 = 3;
    public static final int STYLEABLE_073_INDEX_4 = 4;
    public static final int STYLEABLE_073_INDEX_5 = 5;
    /**
     * Twenty-two ids, positions 0 to 21. Positions 1 to 4 hold the consecutive run 16843191 to
     * 16843194, which also opens STYLEABLE_077.
     */
    public static final int[] STYLEABLE_074 = {
            16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903122, 2130903123, 2130903354,
            2130903426, 2130903570, 2130903572, 2130903573, 2130903574, 2130903576, 2130903577, 2130903944,
            2130903965, 2130903973, 2130904035, 2130904036, 2130904192
    };
    /**
     * The constants for STYLEABLE_074 cover positions 0 to 16 and then 19 to 21. INDEX_9 selects
     * 2130903426 and INDEX_16 selects 2130903944.
     */
    public static final int STYLEABLE_074_INDEX_0 = 0;
    public static final int STYLEABLE_074_INDEX_1 = 1;
    public static final int STYLEABLE_074_INDEX_2 = 2;
    public static final int STYLEABLE_074_INDEX_3 = 3;
    public static final int STYLEABLE_074_INDEX_4 = 4;
    public static final int STYLEABLE_074_INDEX_5 = 5;
    public static final int STYLEABLE_074_INDEX_6 = 6;
    public static final int STYLEABLE_074_INDEX_7 = 7;
    public static final int STYLEABLE_074_INDEX_8 = 8;
    public static final int STYLEABLE_074_INDEX_9 = 9;
    public static final int STYLEABLE_074_INDEX_10 = 10;
    public static final int STYLEABLE_074_INDEX_11 = 11;
    public static final int STYLEABLE_074_INDEX_12 = 12;
    public static final int STYLEABLE_074_INDEX_13 = 13;
    public static final int STYLEABLE_074_INDEX_14 = 14;
    public static final int STYLEABLE_074_INDEX_15 = 15;
    public static final int STYLEABLE_074_INDEX_16 = 16;
    /**
     * This constant follows INDEX_16 directly, so positions 17 and 18, which hold 2130903965 and
     * 2130903973, have no names. INDEX_19 selects 2130904035 and INDEX_21 selects the last entry,
     * 2130904192.
     */
    public static final int STYLEABLE_074_INDEX_19 = 19;
    public static final int STYLEABLE_074_INDEX_20 = 20;
    public static final int STYLEABLE_074_INDEX_21 = 21;
    /**
     * Four ids, each with a named position from 0 to 3.
     */
    public static final int[] STYLEABLE_075 = {16842766, 2130903213, 2130903962, 2130903996};
    public static final int STYLEABLE_075_INDEX_0 = 0;
    public static final int STYLEABLE_075_INDEX_1 = 1;
    public static final int STYLEABLE_075_INDEX_2 = 2;
    public static final int STYLEABLE_075_INDEX_3 = 3;
    /**
     * Ten ids. The constants below name positions 1 to 4 and 6 to 9, and no constant is given for
     * position 0 (16843277) or position 5 (2130903870).
     */
    public static final int[] STYLEABLE_076 = {
            16843277, 2130903379, 2130903380, 2130903381, 2130903382, 2130903870, 2130903929, 2130904258,
            2130904259, 2130904260
    };
    public static final int STYLEABLE_076_INDEX_1 = 1;
    public static final int STYLEABLE_076_INDEX_2 = 2;
    public static final int STYLEABLE_076_INDEX_3 = 3;
    public static final int STYLEABLE_076_INDEX_4 = 4;
    /**
     * This constant follows INDEX_4 directly, passing over position 5. INDEX_6 selects 2130903929
     * and INDEX_9 selects the final entry, 2130904260.
     */
    public static final int STYLEABLE_076_INDEX_6 = 6;
    public static final int STYLEABLE_076_INDEX_7 = 7;
    public static final int STYLEABLE_076_INDEX_8 = 8;
    public static final int STYLEABLE_076_INDEX_9 = 9;
    /**
     * Ten ids with a constant for each of positions 0 to 9. INDEX_4 selects 2130903603, the first
     * id above the opening four.
     */
    public static final int[] STYLEABLE_077 = {
            16843191, 16843192, 16843193, 16843194, 2130903603, 2130903615, 2130903616, 2130903623,
            2130903624, 2130903628
    };
    public static final int STYLEABLE_077_INDEX_0 = 0;
    public static final int STYLEABLE_077_INDEX_1 = 1;
    public static final int STYLEABLE_077_INDEX_2 = 2;
    public static final int STYLEABLE_077_INDEX_3 = 3;
    public static final int STYLEABLE_077_INDEX_4 = 4;
    public static final int STYLEABLE_077_INDEX_5 = 5;
    public static final int STYLEABLE_077_INDEX_6 = 6;
    public static final int STYLEABLE_077_INDEX_7 = 7;
    public static final int STYLEABLE_077_INDEX_8 = 8;
    public static final int STYLEABLE_077_INDEX_9 = 9;
    public static final int[] STYLEABLE_078 = {
            16843237, 2130903192, 2130903215, 2130903217, 2130903218, 2130903219, 2130903220, 2130903944,
            2130903965, 2130903973, 2130904026, 2130904035, 2130904036
    };
    /**
     * Eleven ids, positions 0 to 10. The constants name every position except 5, which holds
     * 2130903207.
     */
    public static final int[] STYLEABLE_079 = {
            16843015, 2130903177, 2130903179, 2130903181, 2130903182, 2130903187, 2130903207, 2130903222,
            2130903443, 2130903450, 2130904230
    };
    public static final int STYLEABLE_079_INDEX_0 = 0;
    public static final int STYLEABLE_079_INDEX_1 = 1;
    public static final int STYLEABLE_079_INDEX_2 = 2;
    public static final int STYLEABLE_079_INDEX_3 = 3;
    public static final int STYLEABLE_079_INDEX_4 = 4;
    /**
     * Follows INDEX_4 directly. INDEX_6 selects 2130903222, and INDEX_10 selects the final entry,
     * 2130904230.
     */
    public static final int STYLEABLE_079_INDEX_6 = 6;
    public static final int STYLEABLE_079_INDEX_7 = 7;
    public static final int STYLEABLE_079_INDEX_8 = 8;
    public static final int STYLEABLE_079_INDEX_9 = 9;
    public static final int STYLEABLE_079_INDEX_10 = 10;
    public static final int[] STYLEABLE_080 = {2130904027, 2130904028};
    public static final int[] STYLEABLE_081 = {2130903396, 2130903398, 2130903399, 2130903401, 2130903640};
    /**
     * Two ids, both also found in STYLEABLE_079. There 2130903187 is at position 5 and 2130904230
     * at position 10, but here they sit at 0 and 1. The id 2130904230 is also the sole entry of
     * STYLEABLE_127.
     */
    public static final int[] STYLEABLE_082 = {2130903187, 2130904230};
    public static final int STYLEABLE_082_INDEX_0 = 0;
    public static final int STYLEABLE_082_INDEX_1 = 1;
    /**
     * Exactly the two ids 2130903965 and 2130903973, each with a constant. Several longer arrays
     * give no constant to one or both of these ids, so INDEX_0 and INDEX_1 here are the way to
     * reach them by name.
     */
    public static final int[] STYLEABLE_083 = {2130903965, 2130903973};
    public static final int STYLEABLE_083_INDEX_0 = 0;
    public static final int STYLEABLE_083_INDEX_1 = 1;
    public static final int[] STYLEABLE_084 = {
            2130904158, 2130904159, 2130904160, 2130904210, 2130904211, 2130904212
    };
    /**
     * Three ids with a constant per position. This array differs from STYLEABLE_086 only at
     * position 0, so INDEX_1 and INDEX_2 select the same ids (16844159 and 2130903718) in both.
     */
    public static final int[] STYLEABLE_085 = {16843958, 16844159, 2130903718};
    public static final int STYLEABLE_085_INDEX_0 = 0;
    public static final int STYLEABLE_085_INDEX_1 = 1;
    public static final int STYLEABLE_085_INDEX_2 = 2;
    public static final int[] STYLEABLE_086 = {16842804, 16844159, 2130903718};
    public static final int STYLEABLE_086_INDEX_0 = 0;
    public static final int STYLEABLE_086_INDEX_1 = 1;
    public static final int STYLEABLE_086_INDEX_2 = 2;
    public static final int[] STYLEABLE_087 = {2130903256, 2130903631};
    /**
     * Five ids, each with a constant from INDEX_0 to INDEX_4. For example, INDEX_2 selects
     * 2130903864.
     */
    public static final int[] STYLEABLE_088 = {2130903737, 2130903739, 2130903864, 2130904044, 2130904178};
    public static final int STYLEABLE_088_INDEX_0 = 0;
    public static final int STYLEABLE_088_INDEX_1 = 1;
    public static final int STYLEABLE_088_INDEX_2 = 2;
    public static final int STYLEABLE_088_INDEX_3 = 3;
    public static final int STYLEABLE_088_INDEX_4 = 4;
    public static final int[] STYLEABLE_089 = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    /**
     * Twenty-three ids with no position constants. It opens with 16842754 and 16842766, and
     * 16842754 also opens STYLEABLE_128.
     */
    public static final int[] STYLEABLE_090 = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130903060, 2130903080, 2130903082, 2130903091, 2130903330,
            2130903576, 2130903577, 2130903872, 2130903980, 2130904200
    };
    public static final int[] STYLEABLE_091 = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903918, 2130904037
    };
    public static final int[] STYLEABLE_092 = {
            2130903809, 2130903810, 2130903811, 2130903812, 2130903813, 2130903814
    };
    public static final int[] STYLEABLE_093 = {
            2130903093, 2130903096, 2130903406, 2130903854, 2130903856, 2130903898, 2130903922, 2130903923,
            2130903924, 2130904219
    };
    public static final int[] STYLEABLE_094 = {2130903874, 2130903877};
    public static final int[] STYLEABLE_095 = {
            2130903099, 2130903367, 2130903642, 2130903815, 2130903855, 2130903984
    };
    public static final int[] STYLEABLE_096 = {2130903383, 2130903643};
    public static final int[] STYLEABLE_097 = {2130904086, 2130904087, 2130904088};
    public static final int[] STYLEABLE_098 = {16843093, 16843097, 16843173, 2130903740, 2130903965};
    public static final int[] STYLEABLE_099 = {
            2130903122, 2130903426, 2130903601, 2130903602, 2130903607, 2130903608, 2130903612, 2130903613,
            2130903614, 2130903626, 2130903627, 2130903628, 2130903636, 2130903800
    };
    public static final int[] STYLEABLE_100 = {2130903550, 2130903610, 2130903802, 2130903883, 2130903889};
    public static final int[] STYLEABLE_101 = {
            16842931, 16842964, 16842973, 16843039, 2130903155, 2130903398, 2130903399, 2130903417,
            2130903426, 2130903550, 2130903602, 2130903604, 2130903606, 2130903607, 2130903608, 2130903609,
            2130903614, 2130903615, 2130903616, 2130903617, 2130903618, 2130903619, 2130903620, 2130903621,
            2130903625, 2130903628, 2130903629, 2130903800, 2130903965, 2130903973, 2130904038, 2130904039,
            2130904040, 2130904041, 2130904201
    };
    public static final int[] STYLEABLE_102 = {2130903253, 2130904085};
    public static final int[] STYLEABLE_103 = {
            2130903104, 2130903403, 2130903404, 2130903405, 2130903717, 2130903790, 2130903797, 2130903860,
            2130903868, 2130903879, 2130903945, 2130904007, 2130904008, 2130904009, 2130904010, 2130904011,
            2130904202, 2130904203, 2130904204
    };
    public static final int[] STYLEABLE_104 = {16843126, 16843465, 2130903880};
    public static final int[] STYLEABLE_105 = {2130904023};
    public static final int[] STYLEABLE_106 = {16842972, 16843551, 2130903684, 2130903855, 2130904239};
    /**
     * A single id with a constant for position 0. The same id 2130903773 is at position 1 of
     * STYLEABLE_033.
     */
    public static final int[] STYLEABLE_107 = {2130903773};
    public static final int STYLEABLE_107_INDEX_0 = 0;
    public static final int[] STYLEABLE_108 = {2130903806, 2130904231};
    public static final int[] STYLEABLE_109 = {2130903882, 2130903888};
    public static final int[] STYLEABLE_110 = {
            16842948, 16842987, 16842993, 2130903487, 2130903488, 2130903489, 2130903490, 2130903491,
            2130903644, 2130903943, 2130904002, 2130904014
    };
    public static final int[] STYLEABLE_111 = {2130903596};
    /**
     * A single id, read through its INDEX_0 constant.
     */
    public static final int[] STYLEABLE_112 = {2130903141};
    public static final int STYLEABLE_112_INDEX_0 = 0;
    public static final int[] STYLEABLE_113 = {
            16842804, 16843087, 16843088, 2130903384, 2130903386, 2130903426, 2130903541, 2130903558,
            2130903864, 2130904035, 2130904036, 2130904176
    };
    public static final int[] STYLEABLE_114 = {
            16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130903094, 2130903095,
            2130903106, 2130903258, 2130903320, 2130903385, 2130903546, 2130903550, 2130903558, 2130903578,
            2130903641, 2130903925, 2130903926, 2130903955, 2130903956, 2130903957, 2130904042, 2130904051,
            2130904229, 2130904240
    };
    /**
     * Ten ids with a constant for each position. The run skips 2130903354, so INDEX_4 selects
     * 2130903353 and INDEX_5 selects 2130903355.
     */
    public static final int[] STYLEABLE_115 = {
            2130903349, 2130903350, 2130903351, 2130903352, 2130903353, 2130903355, 2130903356, 2130903357,
            2130903358, 2130903359
    };
    public static final int STYLEABLE_115_INDEX_0 = 0;
    public static final int STYLEABLE_115_INDEX_1 = 1;
    public static final int STYLEABLE_115_INDEX_2 = 2;
    public static final int STYLEABLE_115_INDEX_3 = 3;
    public static final int STYLEABLE_115_INDEX_4 = 4;
    public static final int STYLEABLE_115_INDEX_5 = 5;
    public static final int STYLEABLE_115_INDEX_6 = 6;
    public static final int STYLEABLE_115_INDEX_7 = 7;
    public static final int STYLEABLE_115_INDEX_8 = 8;
    public static final int STYLEABLE_115_INDEX_9 = 9;
    public static final int[] STYLEABLE_116 = {
            2130903337, 2130903338, 2130903339, 2130903340, 2130903341, 2130903342, 2130903343, 2130903965,
            2130903973, 2130904035, 2130904036
    };
    /**
     * Eight ids. The constants below name only positions 2 to 6. Positions 0 and 1 (16843039 and
     * 16843040) and position 7 (2130903973) have none.
     */
    public static final int[] STYLEABLE_117 = {
            16843039, 16843040, 16843840, 2130903122, 2130903136, 2130903348, 2130903965, 2130903973
    };
    /**
     * INDEX_2 selects 16843840 and INDEX_6 selects 2130903965, the last named entry of
     * STYLEABLE_117.
     */
    public static final int STYLEABLE_117_INDEX_2 = 2;
    public static final int STYLEABLE_117_INDEX_3 = 3;
    public static final int STYLEABLE_117_INDEX_4 = 4;
    public static final int STYLEABLE_117_INDEX_5 = 5;
    public static final int STYLEABLE_117_INDEX_6 = 6;
    public static final int[] STYLEABLE_118 = {
            16842766, 16842788, 16843078, 16843486, 16843487, 2130903548, 2130903549, 2130903634, 2130903635,
            2130903807, 2130904156, 2130904157, 2130904161, 2130904162, 2130904163, 2130904167, 2130904168,
            2130904169, 2130904173, 2130904206, 2130904207, 2130904208, 2130904213
    };
    public static final int[] STYLEABLE_119 = {2130903999, 2130904000, 2130904001};
    /**
     * Ten ids with a constant for every position from 0 to 9. Here, unlike in several other
     * arrays, INDEX_9 does name 2130903973.
     */
    public static final int[] STYLEABLE_120 = {
            16843039, 2130903081, 2130903097, 2130903119, 2130903122, 2130903123, 2130903426, 2130903791,
            2130903965, 2130903973
    };
    public static final int STYLEABLE_120_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_3 = 3;
    public static final int STYLEABLE_120_INDEX_4 = 4;
    public static final int STYLEABLE_120_INDEX_5 = 5;
    public static final int STYLEABLE_120_INDEX_6 = 6;
    public static final int STYLEABLE_120_INDEX_7 = 7;
    public static final int STYLEABLE_120_INDEX_8 = 8;
    public static final int STYLEABLE_120_INDEX_9 = 9;
    public static final int[] STYLEABLE_121 = {16842930, 16843126, 16843131, 16843362, 2130903913};
    public static final int[] STYLEABLE_122 = {16842960, 2130903328};
    /**
     * The same six ids as STYLEABLE_008, but a separate array instance.
     */
    public static final int[] STYLEABLE_123 = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] STYLEABLE_124 = {16843161};
    public static final int[] STYLEABLE_125 = {2130903387};
    public static final int[] STYLEABLE_126 = {
            16843044, 16843045, 16843074, 2130903985, 2130904006, 2130904052, 2130904053, 2130904055,
            2130904164, 2130904165, 2130904166, 2130904205, 2130904215, 2130904216
    };
    public static final int[] STYLEABLE_127 = {2130904230};
    public static final int[] STYLEABLE_128 = {16842754, 16842994, 16843087};
    /**
     * Twenty-seven ids, positions 0 to 26, in ascending order but not always consecutive.
     */
    public static final int[] STYLEABLE_129 = {
            2130904056, 2130904057, 2130904058, 2130904059, 2130904060, 2130904061, 2130904062, 2130904063,
            2130904064, 2130904065, 2130904066, 2130904067, 2130904068, 2130904069, 2130904070, 2130904071,
            2130904072, 2130904073, 2130904074, 2130904075, 2130904076, 2130904077, 2130904079, 2130904080,
            2130904082, 2130904083, 2130904084
    };
    /**
     * Each constant equals its position in STYLEABLE_129. For example, INDEX_22 selects 2130904079
     * and INDEX_26 selects the final entry, 2130904084.
     */
    public static final int STYLEABLE_129_INDEX_0 = 0;
    public static final int STYLEABLE_129_INDEX_1 = 1;
    public static final int STYLEABLE_129_INDEX_2 = 2;
    public static final int STYLEABLE_129_INDEX_3 = 3;
    public static final int STYLEABLE_129_INDEX_4 = 4;
    public static final int STYLEABLE_129_INDEX_5 = 5;
    public static final int STYLEABLE_129_INDEX_6 = 6;
    public static final int STYLEABLE_129_INDEX_7 = 7;
    public static final int STYLEABLE_129_INDEX_8 = 8;
    public static final int STYLEABLE_129_INDEX_9 = 9;
    public static final int STYLEABLE_129_INDEX_10 = 10;
    public static final int STYLEABLE_129_INDEX_11 = 11;
    public static final int STYLEABLE_129_INDEX_12 = 12;
    public static final int STYLEABLE_129_INDEX_13 = 13;
    public static final int STYLEABLE_129_INDEX_14 = 14;
    public static final int STYLEABLE_129_INDEX_15 = 15;
    public static final int STYLEABLE_129_INDEX_16 = 16;
    public static final int STYLEABLE_129_INDEX_17 = 17;
    public static final int STYLEABLE_129_INDEX_18 = 18;
    public static final int STYLEABLE_129_INDEX_19 = 19;
    public static final int STYLEABLE_129_INDEX_20 = 20;
    public static final int STYLEABLE_129_INDEX_21 = 21;
    public static final int STYLEABLE_129_INDEX_22 = 22;
    public static final int STYLEABLE_129_INDEX_23 = 23;
    public static final int STYLEABLE_129_INDEX_24 = 24;
    public static final int STYLEABLE_129_INDEX_25 = 25;
    public static final int STYLEABLE_129_INDEX_26 = 26;
    /**
     * Sixteen ids, positions 0 to 15. Twelve low ids come first, followed by four higher ones.
     */
    public static final int[] STYLEABLE_130 = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130903529, 2130903538, 2130904089, 2130904144
    };
    /**
     * The constants cover positions 0 to 10 without a break. INDEX_10 selects 16843692.
     */
    public static final int STYLEABLE_130_INDEX_0 = 0;
    public static final int STYLEABLE_130_INDEX_1 = 1;
    public static final int STYLEABLE_130_INDEX_2 = 2;
    public static final int STYLEABLE_130_INDEX_3 = 3;
    public static final int STYLEABLE_130_INDEX_4 = 4;
    public static final int STYLEABLE_130_INDEX_5 = 5;
    public static final int STYLEABLE_130_INDEX_6 = 6;
    public static final int STYLEABLE_130_INDEX_7 = 7;
    public static final int STYLEABLE_130_INDEX_8 = 8;
    public static final int STYLEABLE_130_INDEX_9 = 9;
    public static final int STYLEABLE_130_INDEX_10 = 10;
    /**
     * The constants skip positions 11 and 13, and no constant follows INDEX_14. So 16844165,
     * 2130903538 and the final entry, 2130904144, have no names. INDEX_12 selects 2130903529 and
     * INDEX_14 selects 2130904089.
     */
    public static final int STYLEABLE_130_INDEX_12 = 12;
    public static final int STYLEABLE_130_INDEX_14 = 14;
    public static final int[] STYLEABLE_131 = {2130904139};
    public static final int STYLEABLE_131_INDEX_0 = 0;
    /**
     * Seventy-two ids, positions 0 to 71. Seven low ids come first, followed by ascending higher
     * ids ending in 2130904050.
     */
    public static final int[] STYLEABLE_132 = {
            16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130903160, 2130903161,
            2130903162, 2130903163, 2130903164, 2130903165, 2130903166, 2130903167, 2130903168, 2130903169,
            2130903170, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903432,
            2130903433, 2130903434, 2130903435, 2130903436, 2130903437, 2130903438, 2130903439, 2130903444,
            2130903445, 2130903446, 2130903447, 2130903448, 2130903449, 2130903451, 2130903452, 2130903455,
            2130903552, 2130903553, 2130903554, 2130903555, 2130903561, 2130903562, 2130903563, 2130903564,
            2130903893, 2130903894, 2130903895, 2130903896, 2130903897, 2130903906, 2130903907, 2130903908,
            2130903915, 2130903916, 2130903917, 2130903965, 2130903973, 2130904016, 2130904017, 2130904018,
            2130904019, 2130904020, 2130904021, 2130904022, 2130904048, 2130904049, 2130904050
    };
    /**
     * Each constant equals its position in STYLEABLE_132, for example INDEX_7 selects 2130903160
     * and INDEX_24 selects 2130903432. Inserting an id anywhere in the array would shift every
     * later entry and require renumbering all the constants after it.
     */
    public static final int STYLEABLE_132_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_3 = 3;
    public static final int STYLEABLE_132_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_8 = 8;
    public static final int STYLEABLE_132_INDEX_9 = 9;
    public static final int STYLEABLE_132_INDEX_10 = 10;
    public static final int STYLEABLE_132_INDEX_11 = 11;
    public static final int STYLEABLE_132_INDEX_12 = 12;
    public static final int STYLEABLE_132_INDEX_13 = 13;
    public static final int STYLEABLE_132_INDEX_14 = 14;
    public static final int STYLEABLE_132_INDEX_15 = 15;
    public static final int STYLEABLE_132_INDEX_16 = 16;
    public static final int STYLEABLE_132_INDEX_17 = 17;
    public static final int STYLEABLE_132_INDEX_18 = 18;
    public static final int STYLEABLE_132_INDEX_19 = 19;
    public static final int STYLEABLE_132_INDEX_20 = 20;
    public static final int STYLEABLE_132_INDEX_21 = 21;
    public static final int STYLEABLE_132_INDEX_22 = 22;
    public static final int STYLEABLE_132_INDEX_23 = 23;
    public static final int STYLEABLE_132_INDEX_24 = 24;
    public static final int STYLEABLE_132_INDEX_25 = 25;
    public static final int STYLEABLE_132_INDEX_26 = 26;
    public static final int STYLEABLE_132_INDEX_27 = 27;
    public static final int STYLEABLE_132_INDEX_28 = 28;
    public static final int STYLEABLE_132_INDEX_29 = 29;
    public static final int STYLEABLE_132_INDEX_30 = 30;
    public static final int STYLEABLE_132_INDEX_31 = 31;
    public static final int STYLEABLE_132_INDEX_32 = 32;
    public static final int STYLEABLE_132_INDEX_33 = 33;
    public static final int STYLEABLE_132_INDEX_34 = 34;
    public static final int STYLEABLE_132_INDEX_35 = 35;
    public static final int STYLEABLE_132_INDEX_36 = 36;
    public static final int STYLEABLE_132_INDEX_37 = 37;
    public static final int STYLEABLE_132_INDEX_38 = 38;
    public static final int STYLEABLE_132_INDEX_39 = 39;
    public static final int STYLEABLE_132_INDEX_40 = 40;
    public static final int STYLEABLE_132_INDEX_41 = 41;
    public static final int STYLEABLE_132_INDEX_42 = 42;
    public static final int STYLEABLE_132_INDEX_43 = 43;
    public static final int STYLEABLE_132_INDEX_44 = 44;
    public static final int STYLEABLE_132_INDEX_45 = 45;
    public static final int STYLEABLE_132_INDEX_46 = 46;
    public static final int STYLEABLE_132_INDEX_47 = 47;
    public static final int STYLEABLE_132_INDEX_48 = 48;
    public static final int STYLEABLE_132_INDEX_49 = 49;
    public static final int STYLEABLE_132_INDEX_50 = 50;
    public static final int STYLEABLE_132_INDEX_51 = 51;
    public static final int STYLEABLE_132_INDEX_52 = 52;
    public static final int STYLEABLE_132_INDEX_53 = 53;
    public static final int STYLEABLE_132_INDEX_54 = 54;
    public static final int STYLEABLE_132_INDEX_55 = 55;
    public static final int STYLEABLE_132_INDEX_56 = 56;
    public static final int STYLEABLE_132_INDEX_57 = 57;
    public static final int STYLEABLE_132_INDEX_58 = 58;
    public static final int STYLEABLE_132_INDEX_59 = 59;
    /**
     * This constant follows INDEX_59 directly, so positions 60 and 61, which hold 2130903965 and
     * 2130903973, have no names. INDEX_62 selects 2130904016 and INDEX_71 selects the final entry,
     * 2130904050.
     */
    public static final int STYLEABLE_132_INDEX_62 = 62;
    public static final int STYLEABLE_132_INDEX_63 = 63;
    public static final int STYLEABLE_132_INDEX_64 = 64;
    public static final int STYLEABLE_132_INDEX_65 = 65;
    public static final int STYLEABLE_132_INDEX_66 = 66;
    public static final int STYLEABLE_132_INDEX_67 = 67;
    public static final int STYLEABLE_132_INDEX_68 = 68;
    public static final int STYLEABLE_132_INDEX_69 = 69;
    public static final int STYLEABLE_132_INDEX_70 = 70;
    public static final int STYLEABLE_132_INDEX_71 = 71;
    /**
     * Three ids with a constant for each position. Position 0 holds 16842804, the same opening id
     * as STYLEABLE_086.
     */
    public static final int[] STYLEABLE_133 = {16842804, 2130903440, 2130903441};
    public static final int STYLEABLE_133_INDEX_0 = 0;
    public static final int STYLEABLE_133_INDEX_1 = 1;
    public static final int STYLEABLE_133_INDEX_2 = 2;
    /**
     * Thirty ids with no position constants. Some of them, such as 2130903331 to 2130903336, also
     * appear in STYLEABLE_001.
     */
    public static final int[] STYLEABLE_134 = {
            16842927, 16843072, 2130903178, 2130903266, 2130903267, 2130903331, 2130903332, 2130903333,
            2130903334, 2130903335, 2130903336, 2130903736, 2130903738, 2130903792, 2130903800, 2130903862,
            2130903863, 2130903913, 2130904043, 2130904045, 2130904046, 2130904177, 2130904181, 2130904182,
            2130904183, 2130904184, 2130904185, 2130904186, 2130904188, 2130904189
    };
    public static final int[] STYLEABLE_135 = {
            16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903122
    };
    /**
     * Twelve ids: eleven low ids followed by 2130904217. The same eleven low ids also appear
     * within STYLEABLE_061, but at different positions.
     */
    public static final int[] STYLEABLE_136 = {
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130904217
    };
    public static final int[] STYLEABLE_137 = {
            16842960, 2130903112, 2130903324, 2130903325, 2130903421, 2130903643, 2130903852, 2130903898,
            2130904015, 2130904218, 2130904220
    };
    public static final int[] STYLEABLE_138 = {2130903328, 2130903938, 2130903939, 2130903940, 2130903941};
    public static final int[] STYLEABLE_139 = {16842752, 16842970, 2130903884, 2130903887, 2130904154};
    public static final int[] STYLEABLE_140 = {16842964, 2130903122, 2130903123};
    /**
     * A single id, 16842948, which is also position 0 of STYLEABLE_038, STYLEABLE_039,
     * STYLEABLE_041, STYLEABLE_066 and STYLEABLE_110.
     */
    public static final int[] STYLEABLE_141 = {16842948};
    /**
     * Three low ids. 16842960 also appears in STYLEABLE_009, STYLEABLE_055 and STYLEABLE_122, and
     * 16842994 is at position 0 of STYLEABLE_007.
     */
    public static final int[] STYLEABLE_142 = {16842960, 16842994, 16842995};
}
