/*
 * Row whose group is a fixed string given at construction, next to the provider that BaseRow
 * keeps.
 */
package os.sdk.playpay.billingmodule.row;

import os.sdk.playpay.billingmodule.billing.BillingProvider;

public class GroupRow extends BaseRow {
    private final String group;

    @Override
    public String getGroup() {
        return group;
    }

    public GroupRow(BillingProvider provider, String group) {
        super(provider);
        this.group = group;
    }


}
