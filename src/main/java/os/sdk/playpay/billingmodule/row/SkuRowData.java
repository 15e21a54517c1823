package os.sdk.playpay.billingmodule.row;

import com.android.billingclient.api.SkuDetails;

/**
 * One product row: its details, the row type and its billing type ("subs" or "inapp").
 */
public class SkuRowData {
    private final SkuDetails details;
    private final int rowType;
    private final String billingType;

    /**
     * details must not be null, because getSku reads it. billingType is stored unchecked.
     */
    public SkuRowData(SkuDetails details, int rowType, String billingType) {
        this.details = details;
        this.rowType = rowType;
        this.billingType = billingType;
    }

    public String getSku() {
        return details.a();
    }

    public SkuDetails getDetails() {
        return details;
    }

    /**
     * Returns the billing type, not the row type.
     */
    public String getSkuType() {
        return billingType;
    }
}
