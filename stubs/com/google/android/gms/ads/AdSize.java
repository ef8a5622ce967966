// Stand-in for the ad SDK's AdSize: the two sizes the app names, nothing more.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
