package com.pelvadex.trafficjam.free;

//Class for representing each block
public class Vehicle {
    boolean horizontal; //direction

    int length; //length of the block
    int start; //starting point
    int slot;
    boolean target; //true if its the main block
    boolean selected;

    /**
     * New blocks start unselected and not as the target. slot stays 0 until set elsewhere.
     */
    public Vehicle(boolean horizontal, int length, int start) {
        this.horizontal = horizontal;
        this.length = length;
        this.start = start;
        this.selected = false;
    }
}
