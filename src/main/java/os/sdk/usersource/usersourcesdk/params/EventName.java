/*
 * Builds AppsFlyer event names by appending a fixed suffix to the game name held in one shared
 * StringBuffer. Each getter then cuts the buffer back to just the game name, so the next call
 * starts from the bare prefix. setGameName must run before any getter, because only setGameName
 * creates the buffer; until then each getter meets a null stringBuffer.
 */
package os.sdk.usersource.usersourcesdk.params;

import os.sdk.usersource.usersourcesdk.utils.LogUtil;

public class EventName {

    private static String gameName = "gameName";
    /**
     * Between calls this always holds exactly gameName. Each getter appends, copies the result out
     * with toString, then deletes from gameName.length() to the end.
     */
    private static StringBuffer stringBuffer;

    /**
     * Replacing the name also replaces the buffer, so the trim length used in the getters matches
     * the new prefix.
     */
    public static void setGameName(String gameName) {
        EventName.gameName = gameName;
        stringBuffer = new StringBuffer(EventName.gameName);
    }

     private static final String AF_SUCC = "_af_succ";

    private static final String AF_FAIL = "_af_fail";

    private static final String GAMETIME = "_gametime";

    private static final String AF_SAFE_CHANNEL = "_af_safe_channel";

    private static final String LUCK_BALANCE = "_luck_balance";

    private static final String LUCK_BALANCE_ = "_luck_balance_";

    /**
     * With game name "demo" this returns "demo_af_succ", and the buffer goes back to "demo".
     */
    public static String getAfSucc() {
        String eventName = stringBuffer.append(AF_SUCC).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return eventName;
    }

    public static String getAfFail() {
        String eventName = stringBuffer.append(AF_FAIL).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return eventName;
    }

    public static String getGameTime() {
        String eventName = stringBuffer.append(GAMETIME).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return eventName;
    }

    public static String getGameTime_Count(long count) {
        // For count 20 and game name "demo" this yields "demo_gametime_20".
        String eventName = stringBuffer.append(GAMETIME).append("_").append(count).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        LogUtil.d("getGameTime_Count:", "eventName:"+eventName);
        return eventName;
    }

    public static String getAfSafeChannel() {
        String eventName = stringBuffer.append(AF_SAFE_CHANNEL).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return eventName;
    }

    public static String getLuckBalance() {
        String eventName = stringBuffer.append(LUCK_BALANCE).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        return eventName;
    }

    public static String getLuckBalance_balance(String balance, String reason) {
        // balance and reason are inserted as given; StringBuffer writes a null String as "null".
        // With "demo", "100" and "ad" the name is "demo_luck_balance_100_ad".
        String eventName = stringBuffer.append(LUCK_BALANCE_).append(balance).append("_").append(reason).toString();
        stringBuffer.delete(gameName.length(), stringBuffer.length());
        LogUtil.d("trackLuckBalance:", "eventName:"+eventName);
        return eventName;
    }
}
