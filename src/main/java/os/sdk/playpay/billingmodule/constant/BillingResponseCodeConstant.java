/*
 * Custom billing response codes with matching debug messages: 9 when the current product has
 * already been consumed, 10 when no network is available, and 11 when the service times out.
 */
package os.sdk.playpay.billingmodule.constant;

public class BillingResponseCodeConstant {

    public static final int BILLING_SERVICE_CONSUMPTIONSTATE_RESPONSECODE = 9;
    public static final String BILLING_SERVICE_CONSUMPTIONSTATE_DEBUGMESSAGE = "Current commodities have been consumed successfully.";

    public static final int BILLING_NONETWORKAVAILABLE_RESPONSECODE = 10;

    public static final int BILLING_SERVICE_TIMEOUT_RESPONSECODE = 11;
    public static final String BILLING_SERVICE_TIMEOUT_DEBUGMESSAGE = "Service TimeOut";


    public static final String BILLING_NONETWORKAVAILABLE_DEBUGMESSAGE = "There is no network at present, listen to the network, reconnect to the server when there is a network";

}
