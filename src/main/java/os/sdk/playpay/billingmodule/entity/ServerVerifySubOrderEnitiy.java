/*
 * Holds the result of a subscription order check: whether the subscription is usable, plus a
 * numeric state and its name, set and read through plain accessors.
 */
package os.sdk.playpay.billingmodule.entity;

public class ServerVerifySubOrderEnitiy extends BaseServerEnitiy {

    private boolean usable;
    private String subscriptionStateName;
    /**
     * Stays 0 until it is set, and the shown code gives no meaning to any value.
     */
    private int subscriptionState;

    public boolean isUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    public String getSubscriptionStateName() {
        return subscriptionStateName;
    }

    public void setSubscriptionStateName(String subscriptionStateName) {
        this.subscriptionStateName = subscriptionStateName;
    }

    public int getSubscriptionState() {
        return subscriptionState;
    }

    public void setSubscriptionState(int subscriptionState) {
        this.subscriptionState = subscriptionState;
    }
}
