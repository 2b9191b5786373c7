package com.pelvadex.trafficjam.free;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

//Board is a 6x6 string: '2'/'3' horizontal pieces and 'B'/'C' vertical pieces of length 2/3,
//X -> target piece, '.' marks free cell
public class PuzzleSolver {

	/**
	 * Maps each reached state to its parent, with the start mapped to null. Never reset, so use a
	 * fresh instance per solve.
	 */
	Map<String, String> visited = new HashMap<String, String>();

	Queue<String> frontier = new LinkedList<String>();

	static int cellIndex(int row, int col) { return row * 6 + col; }

	static boolean containsChar(char c, String set) { return set.indexOf(c) != -1; }

	/**
	 * Any other character divides by zero and throws ArithmeticException.
	 */
	static int pieceLength(char piece) { return containsChar(piece, "3C") ? 3 : containsChar(piece, "2BX") ? 2 : 0/0; }

	/**
	 * Off-board cells read '@', which stops countFreeCells at the edges and matches no piece.
	 */
	static char cellAt(String v, int row, int col) { return inBounds(row, 6) && inBounds(col, 6) 
		? v.charAt(cellIndex(row,col)) 
		: '@';
	}

	static boolean inBounds(int x, int bound) { return x >= 0 && x < bound; }
	static boolean isSolved (String state) { return cellAt(state, 2, 5) == 'X'; }

	/**
	 * Counts the start cell too, so from a free cell the result is at least 1.
	 */
	static int countFreeCells(String v, int row, int col, int dRow, int dCol) {
		int d = 0;
		while(cellAt(v, row+dRow*d, col+dCol*d) == '.')
			d++;
		return d;
	}

	void enqueue(String v, String from) {
		if(!visited.containsKey(v)){
			visited.put(v, from);
			frontier.add(v);
		}
	}

	int countMoves(String state) {
		// Count the number of steps required to reach this state
		String prev = visited.get(state);
		// Moving backwards toward the starting state, in the base case, when reaching the
		// starting state, there are no moves
		int moves = prev == null ? 0 : countMoves(prev) + 1;
		//
		// DEBUG LINE: prints the move count of each state on the path
		System.out.println(moves);
		//
		// Must return first move
		if (moves == 1)
			firstMove = state;
		return moves;
	}
	private String firstMove;

	/**
	 * The piece just past the free run slides into it one cell per iteration, filling its new head
	 * and clearing its old tail; every shift is enqueued.
	 */
	void generateMoves(String parent, int row, int col, String legal, int size, int dRow, int dCol, int count) {
		int curRow = row + size * dRow;
		int curCol = col + size * dCol;
		char piece = cellAt(parent, curRow, curCol);
		if(containsChar(piece, legal)) {
			int len = pieceLength(piece);
			StringBuilder sb = new StringBuilder(parent);
			for(int i = 0; i < count; i++) {
				curRow -= dRow; curCol -= dCol;
				sb.setCharAt(cellIndex(curRow, curCol), piece);
				sb.setCharAt(cellIndex(len*dRow + curRow, len*dCol + curCol), '.');
				enqueue(sb.toString(), parent);
			}
		}
	}


	void expandState(String state) {
		for(int row = 0; row < 6; row++) {
			for(int col = 0; col < 6; col++) {
				if(cellAt(state, row, col) == '.') {
					int nU = countFreeCells(state, row, col, -1, 0);
					int nD = countFreeCells(state, row, col, 1, 0);
					int nL = countFreeCells(state, row, col, 0, -1);
					int nR = countFreeCells(state, row, col, 0, 1);
					//here we use different legal set for horizontal and vertical pieces
					generateMoves(state, row, col, "BC", nU, -1, 0, nU + nD - 1);
					generateMoves(state, row, col, "BC", nD, 1, 0, nU + nD - 1);
					generateMoves(state, row, col, "23X", nL, 0, -1, nL + nR - 1);
					generateMoves(state, row, col, "23X", nR, 0, 1, nL + nR - 1);

				}
			}
		}
	}

	public String solve(String currBoard)
	{
		enqueue(currBoard, null);
		boolean solved = false;
		
		// Breadth-first with any slide costing one move, so the first solved state dequeued needs
		// the fewest moves.
		while(!frontier.isEmpty()) {
			String state = frontier.remove();
			if(isSolved(state))
			{
				if (!solved) {
					solved = true;					
				    countMoves(state);
				    break;
				}
			} 
			else
				expandState(state);
		}

		// Null when the start is already solved or no solution exists.
		return firstMove;
	}

}
