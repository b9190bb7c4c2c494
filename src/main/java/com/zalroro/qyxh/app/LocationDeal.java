/*
 * Lets a screen configure a location client, expose it, and receive location fixes.
 */
package com.zalroro.qyxh.app;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

public interface LocationDeal {
	void initLocationClient();
	LocationClient getLocationClient();
	void location(BDLocation location);
}
