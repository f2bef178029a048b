/*
 * Robolectric shadows for Activity and ActivityGroup whose getParent() reads the framework's
 * private mParent field through a reflector accessor, so an embedded tab sees the ActivityGroup
 * that hosts it.
 */
package com.dream.sharedream.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowActivity answers getParent() from its own field, which nothing sets, so an activity
 * embedded by a LocalActivityManager (the tabs of ShowMainActivity and ShowMainSmxActivity) got null:
 * this one answers the parent the framework attached, as Android does.
 */
@Implements(Activity.class)
public class ShadowRealParentActivity extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	protected Activity getParent() {
		// Reads the field on every call instead of caching it, so a parent attached after creation
		// is seen.
		return reflector(ActivityReflector.class, activity).getParent();
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Accessor("mParent")
		Activity getParent();
	}

	/** Takes the place of Robolectric's ShadowActivityGroup, whose getCurrentActivity() is a fake too. */
	@Implements(ActivityGroup.class)
	public static class ShadowRealActivityGroup extends ShadowRealParentActivity {
	}
}
