package com.pelvadex.trafficjam.free;

/**
 * An entry of LevelOne's undo history, a plain holder with package-private fields; grid and
 * state stay null until assigned.
 */
public class PuzzleBoard {
	int slot;
	int dragSteps;
	int moves;
	int start;
	int[][] grid;
	String state;
}
