package com.taltetro.angui.util;

import java.security.SecureRandom;

/**
 * The identity a login sends for this device; callers keep it in the preferences ("identity"), so
 * it is generated once per device.
 */
public class DeviceUtil {
	public static long generateDeviceId() {
		return new SecureRandom().nextLong() & Long.MAX_VALUE;
	}
}
