package os.sdk.lib.core;

/**
 * The library's resource ids, as aapt makes them in R, under the names the ad code uses.
 */
public final class ResourceIds {

    public static final class DimenIds {
        public static final int banner_height = R.dimen.banner_height;
    }

    public static final class LayoutIds {
        public static final int banner_layout = R.layout.banner_layout;
    }

    public static final class ViewIds {
        public static final int adContainer = R.id.adContainer;
        public static final int constraintLayout = R.id.constraintLayout;
    }
}
