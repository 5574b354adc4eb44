/*
 * Keeps the process-wide instance, an ImageLoader and a LoginSession, all created in onCreate()
 * before any screen runs. Static callers reach them through instance or through from(context),
 * which casts the application context.
 */
package com.drararia.westore;

import android.app.Application;
import android.content.Context;

import image.ImageLoader;

/**
 * The application: one image loader and one login session for every screen.
 */
public class AgentApplication extends Application {

	public static AgentApplication instance;
	private ImageLoader imageLoader;
	private LoginSession loginSession;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = new ImageLoader();
		loginSession = new LoginSession(this);
	}

	public static AgentApplication from(Context context) {
		return (AgentApplication) context.getApplicationContext();
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static LoginSession getLoginSession(Context context) {
		return from(context).loginSession;
	}
}
