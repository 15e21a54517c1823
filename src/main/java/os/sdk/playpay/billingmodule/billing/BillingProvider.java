package os.sdk.playpay.billingmodule.billing;

/**
 * Provide your application with BillingManager objects.
 */
public interface BillingProvider {
    /**
     * Lets a caller reach the shared BillingManager without holding the activity type that owns
     * it.
     */
    BillingManager getBillingManager();
}
