package com.brabefen.tinyframework;

public final class R{

	public static final class style {
		public static final int AppBaseTheme=0x7f0c0008;
		public static final int AppTheme=0x7f0c0009;
	}

	public static final class string {
		public static final int app_name=0x7f0b0028;
	}

	public static final class drawable {
		public static final int ic_launcher=0x7f0700b8;
		public static final int vip=0x7f0701b3;
	}
}
