package data;

/**
 * What unlocking a track with coins takes: its price in coins (track.price_in_coins).
 */
public class CoinStatus {

    public static class Info {
        private final int coinCost;

        public Info(int coinCost) {
            this.coinCost = coinCost;
        }

        public int getCoinCost() {
            return coinCost;
        }
    }

    private final Info info;

    public CoinStatus(int coinCost) {
        this.info = new Info(coinCost);
    }

    public Info getInfo() {
        return info;
    }
}
