/*
 * Tests the coin wallet against the backend that BackendServer runs. The first test checks that
 * the balance in the local database comes from syncing the transactions recorded on the backend.
 * The second checks that an unlock request made without coins reaches the backend but grants
 * nothing. Each test signs in a fresh user through Shop before it acts.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.CoinTransactionSync;
import com.obnonex.www.obnonex.CoinUnlocker;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.PaymentRoutes;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    @Test
    public void theBalanceIsTheSumOfTheBackendsTransactions() throws Exception {
        Shop shop = new Shop("coin.saver");
        // A credit of 10 and an unlock of -3 are recorded on the backend, so a sync that sums them
        // gives 10 + (-3) = 7, the value waited for below.
        PaymentRoutes.record(shop.user.id, 10, PaymentRoutes.CREDIT, new JSONObject());
        PaymentRoutes.record(shop.user.id, -3, PaymentRoutes.UNLOCK, new JSONObject());
        LiveData<Integer> balance = ObnonexDatabase.getInstance(shop.context).getCoinTransactionDao().getBalance();
        AtomicReference<Integer> seen = new AtomicReference<>();
        // The observer keeps the LiveData active, so each balance the database emits lands in
        // seen; with no observer, seen would stay null.
        balance.observeForever(seen::set);

        CoinTransactionSync.fetchTransactions(shop.context);

        NetworkClientTest.waitFor(() -> Integer.valueOf(7).equals(seen.get()));
    }

    @Test
    public void unlockingATrackWithoutCoinsIsRefused() throws Exception {
        Shop shop = new Shop("coin.less");
        AtomicReference<Object> unlocked = new AtomicReference<>();
        // The request count is taken before the unlock call, so the wait below notices the new
        // request even though sign-in has already logged others.
        int requests = shop.backend.log.size();

        CoinUnlocker.unlockCoins(shop.context, new JSONObject().put("track_ids", new JSONArray().put(42)),
                unlocked::set);

        NetworkClientTest.waitFor(() -> shop.backend.log.size() > requests);
        // settle runs after the request is logged so that reply handling can run before unlocked
        // is checked for null.
        NetworkClientTest.settle();
        assertTrue(shop.backend.log.contains("POST /coin/unlock/"));
        assertNull(unlocked.get());
        assertTrue(PaymentRoutes.wallet(shop.user.id).transactions.isEmpty());
        assertEquals(0, PaymentRoutes.wallet(shop.user.id).coins);
    }
}
