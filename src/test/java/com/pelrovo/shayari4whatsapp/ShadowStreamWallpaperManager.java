package com.pelrovo.shayari4whatsapp;

import android.app.WallpaperManager;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric 4.18.1 at SDK 35: its own WallpaperManager shadow names a class of a
 * later SDK, so WallpaperManager fails to load. This one keeps the image the app sets.
 */
@Implements(WallpaperManager.class)
public class ShadowStreamWallpaperManager {

    byte[] wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int len; (len = data.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        wallpaper = out.toByteArray();
        return 1;
    }
}
