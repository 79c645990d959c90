package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which
 * android-all 15 lacks, so Card's getWallpaperDesiredMinimumWidth would fail on SDK 35 without it.
 */
public class WallpaperDescription {
}
