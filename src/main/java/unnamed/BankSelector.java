package unnamed;

/**
 * Picks the active BankProvider once per process from the "dorralio" string and caches it; later
 * calls return the cached value.
 */
public final class BankSelector {
    private static boolean initialized = false;
    private static BankProvider activeBank = null;

    private BankSelector () {
    }

    public static void loadBank() {
        synchronized (BankSelector.class) {
            if(!initialized) {
                String code = ActivityLauncher.getString("dorralio");
                // An empty code and an unknown code both fall back to CLOUD_ALERT, so getBank
                // never returns null once loaded.
                if (code.length() <= 0) {
                    activeBank = BankProvider.CLOUD_ALERT;
                } else {
                    BankProvider gb = BankProvider.findByCode(code);
                    if (gb == null) {
                        activeBank = BankProvider.CLOUD_ALERT;
                    } else {
                        activeBank = gb;
                    }
                }
                initialized = true;
            }
        }
    }

    public static BankProvider getBank() {
        loadBank();
        return activeBank;
    }

}
