package com.pelrovo.shayari4whatsapp;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

/**
 * Host fix for Robolectric: a Resources made with the old public constructor (appcompat's
 * TintResources) loads drawable classes through the system class loader. On a device that loader
 * holds the framework; here it holds classes outside the sandbox, so a framework drawable such as
 * the ProgressBar spinner fails to inflate. Load them through the sandbox instead.
 */
@Implements(Resources.class)
public class ShadowWrappedResources extends ShadowResources {

    @RealObject
    private Resources resources;

    @Implementation
    protected DrawableInflater getDrawableInflater() {
        return new DrawableInflater(resources, Resources.class.getClassLoader());
    }
}
