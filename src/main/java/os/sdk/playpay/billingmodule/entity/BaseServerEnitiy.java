/*
 * Empty base type that the server response entities extend.
 */
package os.sdk.playpay.billingmodule.entity;

public class BaseServerEnitiy {

}
