/*
 * Runs internet-pack flows from MainActivity against a StubServer that serves the catalogue and a
 * payment gateway. The flows are: browsing an operator's categories down to one pack and buying it
 * by USSD or online, searching with the pack finder, and refreshing the catalogue through
 * ChRPrdsUpdaterService. Screens are reached by tapping their texts, and each started activity is
 * opened from the intent that started it, so each step depends on the one before. Loading is
 * asynchronous, so tests wait for views to show or enable before using them.
 */
package ir.torverex.irancelli.internet;

import static ir.torverex.irancelli.internet.Packs.card;
import static ir.torverex.irancelli.internet.Packs.text;
import static ir.torverex.irancelli.internet.Packs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.InternetCategoryDetailsActivity;
import ir.torverex.irancelli.activities.InternetPackDetailsActivity;
import ir.torverex.irancelli.activities.InternetPackPurchaseActivity;
import ir.torverex.irancelli.activities.InternetPackSearchActivity;
import ir.torverex.irancelli.activities.InternetPackSearchResultActivity;
import ir.torverex.irancelli.activities.MainActivity;
import ir.torverex.irancelli.charges.ChrProductRepository;
import ir.torverex.irancelli.config.FileStore;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.services.chr.ChRPrdsUpdaterService;
import ir.torverex.irancelli.stubs.CatalogueStub;
import ir.torverex.irancelli.stubs.PaymentGatewayStub;
import ir.torverex.irancelli.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The internet-pack jobs from the main menu: browse and buy, the pack finder, the catalogue refresh. */
@RunWith(RobolectricTestRunner.class)
public class InternetPacksTest {
    /**
     * One server per test, started in start and stopped in stop, hosting both stubs.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // CALL_PHONE is granted so the USSD purchase dials and its intent can be read back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // These settings are stored before launch so they already hold when MainActivity starts.
        AppSettings.setVolteTurnedOff(true);
        AppSettings.setLanguageSet(true);
        // Clears the repository's static cache so each test loads products afresh.
        Statics.clear(ChrProductRepository.class, "cachedProducts");
        CatalogueStub.reset();
        server = new StubServer();
        CatalogueStub.register(server);
        PaymentGatewayStub.register(server);
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Taps the menu item and the operator, opens the purchase screen that was started, and waits
     * until its categories card turns visible after the products load.
     */
    private static InternetPackPurchaseActivity openOperator(MainActivity main, String operator) throws Exception {
        AppDriver.tap(main, "بسته اینترنت");
        AppDriver.tap(main, operator);
        InternetPackPurchaseActivity packs = AppDriver.open(InternetPackPurchaseActivity.class,
                AppDriver.nextStarted(main, InternetPackPurchaseActivity.class));
        waitFor("categories shown", () -> packs.findViewById(R.id.categories_cardv).getVisibility() == View.VISIBLE);
        return packs;
    }

    @Test
    public void packOfACategoryIsBoughtOfflineByUssdAndOnlineThroughTheGateway() throws Exception {
        InternetPackPurchaseActivity packs = openOperator(AppDriver.launchQuietly(), "ایرانسل");
        View categories = packs.findViewById(R.id.internet_pack_categories);
        for (String category : new String[]{"روزانه", "ماهانه", "نامحدود"})
            assertNotNull(category, AppDriver.find(categories, category));

        // Switching to the permanent sim type changes the category list, and daily is not among
        // its categories.
        AppDriver.tap(packs, "دائمی");
        assertNull(AppDriver.find(categories, "روزانه"));
        AppDriver.tap(packs, "هفتگی");
        Intent category = AppDriver.nextStarted(packs, InternetCategoryDetailsActivity.class);
        InternetCategoryDetailsActivity list = AppDriver.open(InternetCategoryDetailsActivity.class, category);
        assertEquals("بسته هفتگی ایرانسل", text(list, R.id.title_txtv));
        RecyclerView items = list.findViewById(R.id.items_rv);
        // The weekly permanent mtn category holds 2 packs.
        assertEquals(2, items.getAdapter().getItemCount());
        View first = card(items, 0);
        // The list shows the total price; the details screen below shows the base 8,000 and the
        // total 8,720, which is 9% more (8,000 × 1.09 = 8,720).
        assertEquals("8,720", text(first, R.id.internet_pack_price));
        assertEquals("2 گیگ", text(first, R.id.internet_pack_normal_volume));

        first.findViewById(R.id.main_layout).performClick();
        InternetPackDetailsActivity pack = AppDriver.open(InternetPackDetailsActivity.class,
                AppDriver.nextStarted(list, InternetPackDetailsActivity.class));
        assertEquals("دائمی", text(pack, R.id.sim_type_txtv));
        assertEquals("8,000 تومان", text(pack, R.id.pack_price_txt));
        assertEquals("8,720 تومان", text(pack, R.id.pack_total_price_txt));

        ((EditText) pack.findViewById(R.id.phone_etxt)).setText("09351234567");
        ((EditText) pack.findViewById(R.id.card_number)).setText("6037991234567890");
        ((EditText) pack.findViewById(R.id.second_pass_txte)).setText("4321");
        AppDriver.tap(pack, "خرید بسته");
        // The dialled URI carries the typed phone number without its leading zero, then the card
        // number and the second password, and ends with # encoded as %23.
        assertEquals("tel:*788*79*12945040106" + "9351234567" + "0000000000000000000" + "*1*6037991234567890*4321%23",
                AppDriver.dialed(pack));

        // Online: the gateway sells the pack by its id and its page opens in a browser.
        PaymentGatewayStub.offerPackage("1006", "بسته 7 روزه 2 گیگ", 8720);
        // A browser is installed so the gateway page's VIEW intent has an activity to open it.
        AppDriver.installBrowser();
        AppDriver.tap(pack, "آنلاین");
        while (shadowOf(pack).getNextStartedActivity() != null) ;
        AppDriver.tap(pack, "خرید بسته");
        Intent[] page = new Intent[1];
        // The gateway request is asynchronous, so the page intent is polled for rather than read
        // once.
        waitFor("gateway page opened", () -> (page[0] = shadowOf(pack).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        // The page address comes from the stub server, under its /pay/ path.
        assertTrue(page[0].getDataString(), page[0].getDataString().startsWith(server.baseUrl() + "/pay/"));
    }

    /**
     * Taps search and opens the result screen from the intent it started; the finder stays open,
     * so a second search can reuse its fields.
     */
    private static InternetPackSearchResultActivity search(InternetPackSearchActivity finder) {
        AppDriver.tap(finder, "جستجو");
        return AppDriver.open(InternetPackSearchResultActivity.class,
                AppDriver.nextStarted(finder, InternetPackSearchResultActivity.class));
    }

    @Test
    public void finderListsThePacksOfAVolumeAndPriceQueryBestValueFirst() throws Exception {
        MainActivity main = AppDriver.launchQuietly();
        AppDriver.tap(main, "بسته اینترنت");
        AppDriver.tap(main, "بسته یاب");
        InternetPackSearchActivity finder = AppDriver.open(InternetPackSearchActivity.class,
                AppDriver.nextStarted(main, InternetPackSearchActivity.class));
        waitFor("finder ready", () -> finder.findViewById(R.id.do_btn).isEnabled());

        AppDriver.tap(finder, "همه اپراتورها");
        AppDriver.tap(finder, "محدوده قیمت دلخواه");
        ((EditText) finder.findViewById(R.id.min_price_edit_txt)).setText("5000");
        ((EditText) finder.findViewById(R.id.max_price_txt_edit)).setText("20000");
        // The query asks for at least 2 GB of normal volume within a 5,000 to 20,000 toman price
        // range.
        AppDriver.tap(finder, "فیلتر حجم بسته");
        AppDriver.tap(finder, "محدوده دلخواه");
        AppDriver.tap(finder, "حجم عادی");
        ((EditText) finder.findViewById(R.id.min_vol_range_edit_txt)).setText("2");

        InternetPackSearchResultActivity result = search(finder);
        // With matches, the not-found text is gone.
        assertEquals(View.GONE, result.findViewById(R.id.not_found_txt).getVisibility());
        RecyclerView list = result.findViewById(R.id.internet_pack_details_rv);
        // At least 2 GB of normal volume for 5,000 to 20,000 toman, by tax-free price per GB,
        // then by price: unlimited first, then 3,333, 3,750 and 4,000 toman per GB.
        String[] expected = {"بسته ایرانسل اعتباری 16,350", "بسته ایرانسل اعتباری 10,900", "بسته رایتل دائمی 10,900",
                "بسته ایرانسل دائمی 16,350", "بسته ایرانسل دائمی 8,720", "بسته همراه اول اعتباری 8,720",
                "بسته همراه اول دائمی 13,080"};
        assertEquals(expected.length, list.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            View card = card(list, i);
            assertEquals(expected[i], text(card, R.id.title_txtv) + " " + text(card, R.id.internet_pack_price));
        }
        // The unlimited pack shows a text label instead of a per-GB price; the next card shows
        // 3,333 toman per GB for its tax-free price.
        assertEquals("بسیار ارزان", text(card(list, 0), R.id.pack_ppg_txt));
        assertEquals("3,333 تومان", text(card(list, 1), R.id.pack_ppg_txt));

        ((EditText) finder.findViewById(R.id.min_price_edit_txt)).setText("1000");
        ((EditText) finder.findViewById(R.id.max_price_txt_edit)).setText("2000");
        // A 1,000 to 2,000 range matches nothing here, so the not-found text shows over an empty
        // list.
        InternetPackSearchResultActivity none = search(finder);
        assertEquals(View.VISIBLE, none.findViewById(R.id.not_found_txt).getVisibility());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.internet_pack_details_rv)).getAdapter().getItemCount());
    }

    @Test
    public void openingTheAppRefreshesTheCatalogueThatTheNextScreenShows() throws Exception {
        ObjectNode catalogue = Packs.catalogue();
        // Adds a new category to mtn prepaid in the served catalogue, so finding it later ties it
        // to the refresh.
        ArrayNode offer = ((ObjectNode) catalogue.at("/products/internetPackage/mtn/معمولی اعتباری")).putArray("شگفت انگیز");
        offer.add(Packs.pack("1100", "ایرانسل", "معمولی اعتباری", "20", "21800"));
        CatalogueStub.setCatalogue(catalogue.toString());

        MainActivity main = AppDriver.launchQuietly();
        // the system runs the service that the start asked for (after the updater it binds)
        Intent started;
        // Takes started services in order until the updater's intent comes up, skipping others
        // started at launch.
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ChRPrdsUpdaterService.class.getName()));
        // Robolectric does not run started services by itself, so the test builds the service from
        // that intent and delivers the start command.
        ServiceController<ChRPrdsUpdaterService> service = Robolectric.buildService(ChRPrdsUpdaterService.class, started).create();
        service.startCommand(0, 1);
        // The service stops itself once its update ends, which is what the wait keys on.
        waitFor("update done", () -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(FileStore.readFile(RuntimeEnvironment.getApplication(), "ChR_Last_Prds.json").contains("1100"));

        InternetPackPurchaseActivity packs = openOperator(main, "ایرانسل");
        // The operator screen opened after the refresh reads the new category from the updated
        // products.
        assertNotNull(AppDriver.find(packs.findViewById(R.id.internet_pack_categories), "شگفت انگیز"));
    }
}
