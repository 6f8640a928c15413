/*
 * Runs once per process, before any activity or service, giving the image loader its default
 * configuration so later image loads find it initialised.
 */
package com.zenrolin.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the image loader once, before any entry point uses it.
 */
public class App extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
