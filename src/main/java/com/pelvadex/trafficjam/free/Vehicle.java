package com.pelvadex.trafficjam.free;

//Class for representing each block
public class Vehicle {
    boolean expanded; //direction

    int length; //length of the block
    int start; //starting point
    int slot;
    boolean target; //true if its the main block
    boolean locked;

    /**
     * New blocks start unlocked and not as the target. slot stays 0 until set elsewhere.
     */
    public Vehicle(boolean expanded, int length, int start) {
        this.expanded = expanded;
        this.length = length;
        this.start = start;
        this.locked = false;
    }
}
