/*
 * Groups fixed integer resource IDs by kind. DemoActivity passes the layout one to setContentView,
 * so each value has to equal the id the build gives that resource.
 */
package com.brabefen.ali.pay;

/**
 * 资源ID
 */
public final class PayResources {

	public static final class DrawableRes {
		public final static int ic_launcher = 2131165368;
		public final static int vip = 2131165619;
	}

	public static final class StringRes {
		public final static int app_name = 2131427368;
	}

	public static final class ThemeRes {
		public final static int AppBaseTheme = 2131492872;
		public final static int AppTheme = 2131492873;
	}

	public static final class LayoutRes {
		public final static int activity_demo = 2131361825;
	}
}
