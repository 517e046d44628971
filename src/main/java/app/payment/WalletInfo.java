package app.payment;

/**
 * A wallet offered on the payment screen, from the "wallet" list of the preferred payment methods.
 */
public class WalletInfo {
    private final String walletId;
    private final String label;
    private final String iconUrl;

    public WalletInfo(String walletId, String label, String iconUrl) {
        this.walletId = walletId;
        this.label = label;
        this.iconUrl = iconUrl;
    }

    public String getWalletId() {
        return walletId;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
