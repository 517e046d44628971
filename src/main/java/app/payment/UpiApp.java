package app.payment;

/**
 * A UPI app the user has installed and the preferred payment methods list offers.
 */
public class UpiApp {
    private final String packageName;
    private final String label;
    private final String iconUrl;

    public UpiApp(String packageName, String label, String iconUrl) {
        this.packageName = packageName;
        this.label = label;
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    /** The label, as the free trial screen names it. */
    public String getAppName() {
        return label;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
