package ir.torverex.irancelli.internet;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.torverex.irancelli.App;
import ir.torverex.irancelli.AppDriver;
import ir.torverex.irancelli.stubs.CatalogueStub;

import java.util.function.BooleanSupplier;

/** Helpers of the internet-pack tests. */
final class Packs {

    /** Lets background work and the main looper run until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked once before any sleep, so a condition that already holds costs
        // no wait.
        boolean done = condition.getAsBoolean();
        // 200 rounds of 25 ms give about 5 seconds before the assertion fails.
        for (int i = 0; i < 200 && !done; i++) {
            Thread.sleep(25);
            // Sleeping alone would not run the work posted to the main looper; idling does.
            AppDriver.idle(1);
            done = condition.getAsBoolean();
        }
        assertTrue(what, done);
    }

    /** The card the list's adapter shows at this position. */
    static View card(RecyclerView list, int position) {
        // The cast is needed because getAdapter returns a wildcard type that bindViewHolder cannot
        // take.
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A holder is created and bound directly, so any position can be read whether or not the
        // list laid it out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Fails with a ClassCastException when the id names a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The catalogue the stand-in serves now, to be changed by a test. */
    static ObjectNode catalogue() throws Exception {
        return (ObjectNode) App.getObjectMapper().readTree(CatalogueStub.catalogue());
    }

    /** A pack of the catalogue's shape with a normal volume in GB. */
    static ObjectNode pack(String id, String operator, String simType, String gigs, String price) {
        // The USSD code is the id with its first character replaced by 9, e.g. "1100" gives
        // "9100"; total and day volume are both the given gigabytes.
        return App.getObjectMapper().createObjectNode().put("id", id).put("name", "بسته " + gigs + " گیگ")
                .put("price", price).put("operator", operator).put("simType", simType).put("category", "ویژه")
                .put("duration", "30 روزه").put("volumeUnit", "گیگ").put("totalVolume", gigs).put("dayVolume", gigs)
                .put("ussdCode", "9" + id.substring(1));
    }
}
