package startup;

import android.content.Context;

import com.obnonex.www.obnonex.CoinTransactionSync;

/**
 * Brings the signed-in user's coin ledger up to date when the home feed opens.
 */
public abstract class StartupSync {
    public static void run(Context context) {
        CoinTransactionSync.fetchTransactions(context);
    }
}
