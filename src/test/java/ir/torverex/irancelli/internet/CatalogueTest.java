/*
 * Tests ChrProductRepository's catalogue update against a local StubServer with two endpoints: the
 * app server, which can be forced to answer 503, and the ChR server, which an update also asks
 * when the app server's answer is not used. Each update goes through startUpdate with a fresh
 * operation number, and the test waits for the code it emits. Results are then read from the
 * cached products and from the stored ChR_Last_Prds.json file. The last test opens the finder and
 * its result screen directly with query extras and checks sorting and what a search sends.
 */
package ir.torverex.irancelli.internet;

import static ir.torverex.irancelli.internet.Packs.card;
import static ir.torverex.irancelli.internet.Packs.text;
import static ir.torverex.irancelli.internet.Packs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.R;
import ir.torverex.irancelli.Statics;
import ir.torverex.irancelli.activities.InternetPackSearchActivity;
import ir.torverex.irancelli.activities.InternetPackSearchResultActivity;
import ir.torverex.irancelli.charges.ChrProductRepository;
import ir.torverex.irancelli.config.FileStore;
import ir.torverex.irancelli.core.AppSettings;
import ir.torverex.irancelli.model.ChrProducts;
import ir.torverex.irancelli.model.InternetPack;
import ir.torverex.irancelli.stubs.CatalogueStub;
import ir.torverex.irancelli.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The catalogue's validation, its fallbacks and refresh rules, and the finder's sorting and lookups. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Response code of each app-server request, in order; it tells a new catalogue (200) from a
     * current one (273) and shows how many requests were made.
     */
    private final List<Integer> appServerStatuses = new ArrayList<>();
    /**
     * Counts requests to the ChR server, showing when an update went on to it.
     */
    private int chrRequests;
    /**
     * When true, the app-server endpoint answers 503 instead of the catalogue, forcing the ChR
     * path.
     */
    private boolean appServerDown;
    private StubServer server;
    /**
     * Incremented before each startUpdate, so each update carries its own number.
     */
    private int operation;

    @Before
    public void start() throws Exception {
        // The repository keeps products in a static, so without this one test's catalogue would
        // carry into the next.
        Statics.clear(ChrProductRepository.class, "cachedProducts");
        CatalogueStub.reset();
        server = new StubServer();
        server.register("/irc-v0/chrproducts", exchange -> {
            if (appServerDown)
                StubServer.reply(exchange, 503, "text/plain", "down");
            else
                CatalogueStub.serveAppServer(exchange);
            // Recorded after replying, so both the 503 and the stub's real status land in the
            // list.
            appServerStatuses.add(exchange.getResponseCode());
        });
        server.register("/services/v3/EasyCharge/initializeDataCategorizedFormat", exchange -> {
            chrRequests++;
            CatalogueStub.serveChr(exchange);
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Blocks until the one-element array receives the emitted code. Codes seen here are 2 for an
     * update that ran to the end, 1 for one skipped inside the wait, 0 for one that gave way and
     * -1 for a rejected catalogue.
     */
    private Integer update() throws InterruptedException {
        Integer[] code = new Integer[1];
        ChrProductRepository.startUpdate(RuntimeEnvironment.getApplication(), ++operation).subscribe(c -> code[0] = c);
        waitFor("update ended", () -> code[0] != null);
        return code[0];
    }

    /** An update after the 6-hour wait. */
    private Integer laterUpdate() throws InterruptedException {
        // The epoch as last update time puts the previous update far beyond the 6-hour window.
        AppSettings.setLastChrPrdsUpdate(new Date(0));
        return update();
    }

    /**
     * Jackson's at() gives a missing node for an absent path, so the group must already exist or
     * the cast fails.
     */
    private static ArrayNode group(ObjectNode catalogue, String op, String simType, String category) {
        return (ArrayNode) catalogue.at("/products/internetPackage/" + op + "/" + simType + "/" + category);
    }

    /**
     * Categories are looked up by position here, unlike group(), which uses the category name.
     */
    private static int count(ChrProducts products, InternetPack.Operator op, String simType, int category) {
        return products.getPacksByOperator(op).get(simType).get(category).getItems().size();
    }

    @Test
    public void catalogueKeepsItsValidPartsRejectsBrokenOnesAndFallsBackToTheBundledOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ObjectNode catalogue = Packs.catalogue();
        ObjectNode packages = (ObjectNode) catalogue.at("/products/internetPackage");
        // An operator key the app does not know, and a sim-type name mci does not have; both are
        // to be dropped while the rest is kept.
        packages.putObject("xyz").putObject("معمولی اعتباری").putArray("ماهانه")
                .add(Packs.pack("1200", "ایرانسل", "معمولی اعتباری", "5", "9000"));
        ((ObjectNode) packages.get("mci")).putObject("سیم داده").putArray("ماهانه")
                .add(Packs.pack("1201", "همراه اول", "معمولی اعتباری", "5", "9000"));
        ArrayNode daily = group(catalogue, "mtn", "معمولی اعتباری", "روزانه");
        // A price with a thousands comma and, on the next line, a non-numeric volume: two bad
        // packs, few enough that the catalogue is still accepted with them removed.
        daily.add(Packs.pack("1202", "ایرانسل", "معمولی اعتباری", "5", "9,000"));
        daily.add(Packs.pack("1203", "ایرانسل", "معمولی اعتباری", "پنج", "9000"));
        CatalogueStub.setCatalogue(catalogue.toString());

        // The result is 2 with the broken parts gone: the mtn group keeps only its valid packs and
        // mci gains no new sim type.
        assertEquals(Integer.valueOf(2), update());
        ChrProducts products = ChrProductRepository.getCachedProducts();
        assertEquals(2, count(products, InternetPack.Operator.mtn, "معمولی اعتباری", 0));
        assertFalse(products.getPacksByOperator(InternetPack.Operator.mci).containsKey("سیم داده"));
        String stored = FileStore.readFile(app, "ChR_Last_Prds.json");
        // The stored copy is written after filtering, so none of the dropped entries reach the
        // file.
        assertFalse(stored.contains("xyz") || stored.contains("1202") || stored.contains("سیم داده"));

        // More than 10 bad packs, or no products/internetPackage, reject the catalogue of both servers.
        for (int i = 0; i < 11; i++)
            daily.add(Packs.pack("13" + (10 + i), "ایرانسل", "معمولی اعتباری", "5", "free"));
        // Eleven more bad packs priced as free push the count past ten, so the whole catalogue is
        // refused; next, a catalogue with only a charge section is refused too.
        CatalogueStub.setCatalogue(catalogue.toString());
        assertEquals(Integer.valueOf(-1), laterUpdate());
        CatalogueStub.setCatalogue("{\"products\":{\"charge\":{}}}");
        assertEquals(Integer.valueOf(-1), laterUpdate());
        // Each refused update went on to the ChR server with one request, and the file from the
        // accepted update stayed as it was.
        assertEquals(2, chrRequests);
        assertEquals(stored, FileStore.readFile(app, "ChR_Last_Prds.json"));

        // A stored catalogue that can't be read gives way to the bundled one.
        FileStore.writeFile(app, "ChR_Last_Prds.json", Context.MODE_PRIVATE, "{\"products\":");
        Statics.clear(ChrProductRepository.class, "cachedProducts");
        assertEquals(3, ChrProductRepository.getCachedProducts().getPacksByOperator(InternetPack.Operator.mtn)
                .get("معمولی اعتباری").size());
    }

    @Test
    public void appServerSays273WhenCurrentAndTheChrServerStandsInForIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The first update takes a new catalogue from the app server with status 200 and never
        // touches the ChR server.
        assertEquals(Integer.valueOf(2), update());
        assertEquals(List.of(200), appServerStatuses);
        // Within 6 hours of an update, another is skipped without asking anyone.
        assertEquals(Integer.valueOf(1), update());
        assertEquals(1, appServerStatuses.size());

        // Current: 273, then the ChR server's copy is the same and nothing is rewritten.
        String hash = AppSettings.getLastChrPrdsHash();
        // After a 273 the update still asks the ChR server once; its copy hashes the same as the
        // stored one, so the saved hash is unchanged.
        assertEquals(Integer.valueOf(2), laterUpdate());
        assertEquals(List.of(200, 273), appServerStatuses);
        assertEquals(1, chrRequests);
        assertEquals(hash, AppSettings.getLastChrPrdsHash());

        // A new catalogue comes from the app server, or from the ChR server while it is down.
        ObjectNode catalogue = Packs.catalogue();
        group(catalogue, "rtl", "معمولی دایمی", "هفتگی").add(Packs.pack("1300", "رایتل", "معمولی دایمی", "9", "20000"));
        CatalogueStub.setCatalogue(catalogue.toString());
        // The extra rtl pack makes the app server answer 200 again, and the first category of
        // rtl's permanent sim type now counts 2.
        assertEquals(Integer.valueOf(2), laterUpdate());
        assertEquals(200, (int) appServerStatuses.get(2));
        assertEquals(2, count(ChrProductRepository.getCachedProducts(), InternetPack.Operator.rtl, "معمولی دایمی", 0));

        group(catalogue, "rtl", "معمولی دایمی", "هفتگی").add(Packs.pack("1301", "رایتل", "معمولی دایمی", "12", "25000"));
        CatalogueStub.setCatalogue(catalogue.toString());
        // With the app server on 503, the second ChR request supplies the catalogue carrying pack
        // 1301, which both the cache and the file now hold.
        appServerDown = true;
        assertEquals(Integer.valueOf(2), laterUpdate());
        assertEquals(2, chrRequests);
        assertEquals(3, count(ChrProductRepository.getCachedProducts(), InternetPack.Operator.rtl, "معمولی دایمی", 0));
        assertTrue(FileStore.readFile(app, "ChR_Last_Prds.json").contains("1301"));

        // While one update runs, another one started meanwhile gives way (0).
        AppSettings.setLastChrPrdsUpdate(new Date(0));
        // Both updates start before either ends; the first runs to 2 while the second returns 0
        // instead of running alongside it.
        Integer[] first = new Integer[1], second = new Integer[1];
        ChrProductRepository.startUpdate(app, ++operation).subscribe(c -> first[0] = c);
        ChrProductRepository.startUpdate(app, ++operation).subscribe(c -> second[0] = c);
        waitFor("both ended", () -> first[0] != null && second[0] != null);
        assertEquals(Integer.valueOf(2), first[0]);
        assertEquals(Integer.valueOf(0), second[0]);
    }

    /**
     * Reads every card of the result list as title plus price, in the adapter's order.
     */
    private static List<String> shown(InternetPackSearchResultActivity result) {
        RecyclerView list = result.findViewById(R.id.internet_pack_details_rv);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            cards.add(text(card(list, i), R.id.title_txtv) + " " + text(card(list, i), R.id.internet_pack_price));
        return cards;
    }

    /**
     * Opens the result screen straight from the same extras the finder sends, with nightVolImpor
     * at 0.
     */
    private static InternetPackSearchResultActivity results(String operator, String simType, String volume) {
        Intent query = new Intent(RuntimeEnvironment.getApplication(), InternetPackSearchResultActivity.class)
                .putExtra("selectedOperator", operator).putExtra("selectedSimType", simType)
                .putExtra("selectedVolType", volume).putExtra("nightVolImpor", 0f);
        return AppDriver.open(InternetPackSearchResultActivity.class, query);
    }

    /**
     * Fails with the whole list in the message when first does not precede second; a missing entry
     * has index -1 and would count as earlier.
     */
    private static void before(List<String> cards, String first, String second) {
        assertTrue(first + " before " + second + " in " + cards, cards.indexOf(first) < cards.indexOf(second));
    }

    @Test
    public void finderSortsByPriceWithVolumeTieBreaksAndLooksUpSimTypesByTheirCatalogueName() throws Exception {
        InternetPackSearchResultActivity all = results("all", "all", "All");
        // All operators, sim types and volumes give 24 cards.
        assertEquals(24, shown(all).size());
        // Spinner positions 1 and 5 are the two orders checked; the tie-breaks at equal price flip
        // between them.
        Spinner sort = all.findViewById(R.id._dynamic);
        sort.setSelection(1); // lowest price; the larger total volume first at one price
        AppDriver.idle(1);
        List<String> cards = shown(all);
        assertEquals("بسته رایتل اعتباری 2,180", cards.get(0));
        // At 10,900 the rtl permanent pack comes before mtn prepaid, and at 16,350 prepaid comes
        // before permanent; the highest-price order below reverses both pairs.
        before(cards, "بسته رایتل دائمی 10,900", "بسته ایرانسل اعتباری 10,900");
        before(cards, "بسته ایرانسل اعتباری 16,350", "بسته ایرانسل دائمی 16,350");
        sort.setSelection(5); // highest price, the exact reverse
        AppDriver.idle(1);
        cards = shown(all);
        assertEquals("بسته ایرانسل ثابت (TD-LTE) 272,500", cards.get(0));
        before(cards, "بسته ایرانسل اعتباری 10,900", "بسته رایتل دائمی 10,900");
        before(cards, "بسته ایرانسل دائمی 16,350", "بسته ایرانسل اعتباری 16,350");

        // Best value first: 2,500, 2,778 and 4,000 toman per GB of normal volume.
        assertEquals(List.of("بسته ایرانسل ثابت (TD-LTE) 163,500", "بسته ایرانسل ثابت (TD-LTE) 272,500",
                "بسته ایرانسل ثابت (TD-LTE) 109,000"), shown(results("mtn", "TdLte", "All")));
        // Only one mtn pack is unlimited, whatever its sim type.
        assertEquals(List.of("بسته ایرانسل اعتباری 16,350"), shown(results("mtn", "all", "Unlimited")));
        assertEquals(4, shown(results("rtl", "PrePaid", "All")).size());

        // A TD-LTE choice left behind when switching to Rightel is not sent with it.
        InternetPackSearchActivity finder = AppDriver.open(InternetPackSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InternetPackSearchActivity.class));
        // The search button is enabled only once the finder has its data, so earlier taps would
        // act on an unready form.
        waitFor("finder ready", () -> finder.findViewById(R.id.do_btn).isEnabled());
        // TD-LTE is picked first so that the switch to Rightel has a leftover choice to drop.
        finder.findViewById(R.id.tdlte_type_radio).performClick();
        AppDriver.tap(finder, "رایتل");
        // A four-digit night volume, which its field shows as "1,000", is searched for as typed.
        AppDriver.tap(finder, "فیلتر حجم بسته");
        AppDriver.tap(finder, "محدوده دلخواه");
        AppDriver.tap(finder, "حجم شبانه");
        ((EditText) finder.findViewById(R.id.night_min_vol_range_edit_txt)).setText("1000");
        AppDriver.tap(finder, "جستجو");
        Intent query = AppDriver.nextStarted(finder, InternetPackSearchResultActivity.class);
        // Rightel is sent, with sim type all rather than TdLte.
        assertEquals("rtl", query.getStringExtra("selectedOperator"));
        assertEquals("all", query.getStringExtra("selectedSimType"));
        // The typed 1000 arrives multiplied by 1024, as 1,024,000.
        assertEquals(1000 * 1024f, query.getFloatExtra("minNightPackVol", 0), 0);
    }
}
