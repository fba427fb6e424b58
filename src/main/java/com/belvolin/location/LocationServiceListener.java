/*
 * Receives each converted location fix, or null after a request timeout.
 */
package com.belvolin.location;

import android.location.Location;

public interface LocationServiceListener
{
	public void onReceiveLocation(Location location);
}
