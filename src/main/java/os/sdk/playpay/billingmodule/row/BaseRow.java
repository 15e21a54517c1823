/*
 * Abstract row that keeps a billing provider and makes each subclass report its group name.
 */
package os.sdk.playpay.billingmodule.row;

import os.sdk.playpay.billingmodule.billing.BillingProvider;

public abstract class BaseRow {
    public abstract String getGroup();
    protected final BillingProvider provider;

    public BaseRow(BillingProvider provider) {
        this.provider = provider;
    }
}
