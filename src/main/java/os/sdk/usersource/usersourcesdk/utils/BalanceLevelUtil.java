package os.sdk.usersource.usersourcesdk.utils;

public class BalanceLevelUtil {

    /**
     * The number of digits of the value: 5 gives 1, 20 gives 2, 150 gives 3.
     */
    public static int getBalanceLevel(int value) {
        // 0 gives 1 and -42 gives 2. Integer.MIN_VALUE stays negative under abs and gives 11.
        return String.valueOf(Math.abs(value)).length();
    }
}
