/*
 * Shadows a class outside the public SDK (isInAndroidSdk = false) with a sandbox check that
 * ignores its arguments.
 */
package com.dream.sharedream.shadows;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On SDK 35 LocalActivityManager.startActivity (the TabHost intent content of ShowMainActivity and
 * ShowMainSmxActivity) asks this class, which fails with an NPE under Robolectric: no intent is a
 * sandbox one here.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent, from any context, counts as an ordinary activity intent.
		return false;
	}
}
