/*
 * Defines a fixed set of bank providers, each holding a code, a display name and a primary flag.
 * Every instance adds itself to a static registry as it is built, and findByCode scans that
 * registry in declaration order for a case-insensitive code match. It returns the first hit, or
 * null when nothing matches.
 */
package unnamed;

import java.util.ArrayList;

public final class BankProvider {

    /**
     * Must stay declared above the constants, because static initializers run in textual order and
     * each constructor appends to this list.
     */
    private static ArrayList<BankProvider> registry =
            new ArrayList<BankProvider>();

    public static final BankProvider CLOUD_ALERT =
            new BankProvider("dorralio", "Beacon Notify", true);

    public static final BankProvider UNION_BANK =
            new BankProvider("unionbank", "Harbor Savings", false);

    public static final BankProvider KEYSTONE_BANK =
            new BankProvider("keystonebank", "Granite Trust", false);

    public static final BankProvider ASORIBA =
            new BankProvider("asoriba", "Meridian Connect", false);

    public static final BankProvider GPS =
            new BankProvider("gps", "Orbit Pay", false);

    public static final BankProvider GT_BANK =
            new BankProvider("gtbank", "Summit Finance", false);

    public static final BankProvider ECOBANK =
            new BankProvider("ecobank", "Verdant Capital", false);

    private String code;
    private String displayName;
    private boolean primary;

    private BankProvider(String code, String caption, boolean primary) {
        this.code = code;
        this.displayName = caption;
        this.primary = primary;

        // Self-registration is the only way an instance reaches findByCode.
        registry.add(this);
    }

    public String getCode() {
        return this.code;
    }

    public static BankProvider findByCode(String code) {
        BankProvider gb = null;

        // The loop stops at the first match; a null code never matches, because
        // equalsIgnoreCase(null) is false, so the method returns null.
        for(int i=0; i<registry.size() && gb==null; i++) {
            BankProvider b = registry.get(i);
            if(b.getCode().equalsIgnoreCase(code)) {
                gb = b;
            }
        }

        return gb;
    }

}
