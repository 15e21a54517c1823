/*
 * Indexes rows by key, each a GroupRow whose group is the paired value, and finds keys for a group
 * by scanning every row.
 */
package os.sdk.playpay.billingmodule.row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.sdk.playpay.billingmodule.billing.BillingProvider;

public class RowIndex {
    private final Map<String, BaseRow> rows = new HashMap<>();

    public RowIndex(BillingProvider provider, List<KeyValue> list) {
        // If a key repeats, only its last pair is kept, because put replaces the earlier row.
        for (int i = 0; i < list.size(); i++) {
            rows.put(list.get(i).getKey(), new GroupRow(provider, list.get(i).getValue()));
        }
    }

    public final List<String> findKeysByGroup(String group) {
        // Keys come back in HashMap iteration order, which is unspecified; no match gives an empty
        // list.
        List<String> result = new ArrayList<>();
        for (String key : rows.keySet()) {
            BaseRow row = rows.get(key);
            String rowGroup = row.getGroup();
            if (rowGroup.equals(group)) {
                result.add(key);
            }
        }
        return result;
    }
}
