package os.sdk.playpay.billingmodule.entity;

/**
 * Data of the server's reply to an in-app purchase.
 */
public class ServerCreateAndVerifyInAppEnitiy extends BaseServerEnitiy {

    /**
     * There are no setters, and a field that is never set reads 0.
     */
    private int purchaseState;
    private int consumptionState;

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getConsumptionState() {
        return consumptionState;
    }
}
