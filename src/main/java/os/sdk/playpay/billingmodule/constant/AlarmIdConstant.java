/*
 * Alarm identifiers for a pending billing service, a service timeout and a subscription
 * verification timeout.
 */
package os.sdk.playpay.billingmodule.constant;

public class AlarmIdConstant {

    public static final int BILLING_SERVICE_PENDING = 1001;

    public static final int BILLING_SERVICE_TIMEOUT = 1002;

    public static final int BILLING_SERVICE_SUBS_VERIFY_TIMEOUT = 1003;
}
