package os.sdk.playpay.billingmodule.entity;

/**
 * Data of the server's reply to a subscription purchase.
 */
public class ServerCreateAndVerifySubsEnitiy extends BaseServerEnitiy {

    /**
     * There is no setter, and if paymentState is never set it reads 0.
     */
    private int paymentState;

    public int getPaymentState() {
        return paymentState;
    }
}
