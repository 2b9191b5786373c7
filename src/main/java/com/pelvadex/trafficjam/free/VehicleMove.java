/*
 * Holds a vehicle character and a position.
 */
package com.pelvadex.trafficjam.free;

public class VehicleMove {
	char vehicle;
	int position;
}
