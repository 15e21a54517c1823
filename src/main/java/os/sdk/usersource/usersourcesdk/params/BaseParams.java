/*
 * Serializable parent with no members, so its subclasses are serializable.
 */
package os.sdk.usersource.usersourcesdk.params;

import java.io.Serializable;

public class BaseParams implements Serializable {

}
