/*
 * Holds one column's markers for groupMarkers, in insertion order.
 */
package com.pelvadex.trafficjam.free;

import java.util.ArrayList;

public class MarkerList {
	ArrayList<VehicleMove> markers;
	public MarkerList() { markers = new ArrayList<VehicleMove>(); }
}
