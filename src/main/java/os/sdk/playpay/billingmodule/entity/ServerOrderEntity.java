package os.sdk.playpay.billingmodule.entity;

/**
 * The pay server's reply: {code, errmsg, data}. data is read again as the entity of the request's
 * kind.
 */
public class ServerOrderEntity extends BaseServerEnitiy {

    private int code;
    private String errmsg;
    /**
     * Untyped so that one reply class serves every request; callers convert it to their entity.
     */
    private Object data;

    public int getCode() {
        return code;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Object getData() {
        return data;
    }
}
