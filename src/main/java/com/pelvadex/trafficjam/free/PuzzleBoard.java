package com.pelvadex.trafficjam.free;

/**
 * Plain holder with package-private fields; grid and state stay null until assigned.
 */
public class PuzzleBoard {
	int levelNumber;
	int steps;
	int minMoves;
	int bestMoves;
	int[][] grid;
	String state;
}
