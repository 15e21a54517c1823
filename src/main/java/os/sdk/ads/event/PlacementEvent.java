/*
 * Names three ad placements, each with a fixed integer code that getCode returns.
 */
package os.sdk.ads.event;

public enum PlacementEvent {
    // 启动页关闭
    SplashEnd(0),
    // 应用重启
    Resume(1),
    // 关卡切换
    NextLevel(2);

    private int code;

    PlacementEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
