/*
 * Turns the static level string into Vehicle pieces. parseBlocks walks the string as a small state
 * machine: runs of '2', '3' or 'X' become pieces starting at their string index, and each 'C' or
 * 'B' cell is kept as a marker. groupMarkers buckets the markers into six columns by index % 6 and
 * joins them in order into vertical pieces. setLevel must be called before parseBlocks, since the
 * string is a shared static field.
 */
package com.pelvadex.trafficjam.free;

import android.content.Context;

import java.util.ArrayList;

public class LevelParser {
	public static String level;
	private static LevelParser instance = null;
	private int counter;

	public static LevelParser getInstance() {
		if (instance == null) {
			instance = new LevelParser();
		}
		return instance;
	}

	private LevelParser() {
		counter = 1;
	}

    /**
     * current is 'n' while no run is open. A run ends on a different character or when it reaches
     * its cap (2 for '2', 3 for '3'; 'X' has none). Example: "22333." gives a piece at 0 of length
     * 2 and one at 2 of length 3.
     */
    public ArrayList<Vehicle> parseBlocks() {
        char current = 'n';
        Vehicle block = null;
        ArrayList<Vehicle> blocks = new ArrayList<Vehicle>();
        ArrayList<VehicleMove> vers = new ArrayList<VehicleMove>();
        VehicleMove ver;

        for (int pos = 0; pos < level.length(); pos++) {
            if (current == 'n') {
                current = level.charAt(pos);
                if (current == '2' || current == '3') {
                    block = new Vehicle(false, 1, pos);
                } else {
                    if (current == 'X') {
                        block = new Vehicle(false, 1, pos);
                        block.target = true;
                    } else {
                        if (current == 'C' || current == 'B') {
                            ver = new VehicleMove();
                            ver.vehicle = current;
                            ver.position = pos;
                            vers.add(ver);
                            current = 'n';
                        } else {
                            current = 'n';
                        }
                    }
                }
            } else {
                if (current != '2' && current != '3' && current != 'X') {
                    continue;
                }

                // Growing past one cell marks the piece horizontal; otherwise it is stored and pos
                // steps back, so the same character opens the next run.
                if (current == level.charAt(pos) && !(level.charAt(pos) == '2' && block.length == 2) && !(level.charAt(pos) == '3' && block.length == 3)) {
                    block.length++;
                    block.horizontal = true;
                } else {
                    if (block != null) blocks.add(block);
                    current = 'n';
                    pos--;
                }

                // A run still open at the last character has nothing after it to close it, so it
                // is added here.
                if (pos == level.length() - 1) {
                    blocks.add(block);
                }
            }
        }
        return groupMarkers(vers, blocks);
    }
		
	private ArrayList<Vehicle> groupMarkers(ArrayList<VehicleMove> vers, ArrayList<Vehicle> blocks) {
		// Index % 6 picks the column of a six-wide board. 36 starts above every cell index, so the
		// first marker's index replaces it. A 'C' piece closes after 3 markers and a 'B' after 2:
		// 'C' at 2, 8 and 14 gives start 2, length 3. Markers that do not fill a piece are not
		// added.
		MarkerList[] columns = new MarkerList[6];
		VehicleMove temp;
		for (int i = 0; i < columns.length; i++) 
			columns[i] = new MarkerList();
		
		for (int i = 0; i < vers.size(); i++) {
			temp = vers.get(i);
            columns[temp.position % 6].markers.add(temp);
		}
		
		for (int i = 0; i < columns.length; i++) {
			Vehicle cBlock = null;
			Vehicle bBlock = null;
			for (int j = 0; j < columns[i].markers.size(); j++) {
				if (columns[i].markers.get(j).vehicle == 'C') {
					if (cBlock == null) 
						cBlock = new Vehicle(false, 0, 36);
					
					if (columns[i].markers.get(j).position < cBlock.start) 
						cBlock.start = columns[i].markers.get(j).position;
					
					cBlock.length++;
					if (cBlock.length == 3) {
						blocks.add(cBlock);
						cBlock = null;
					}
				} else {
					if (bBlock == null) 
						bBlock = new Vehicle(false, 0, 36);
					
					if (columns[i].markers.get(j).position < bBlock.start) 
						bBlock.start = columns[i].markers.get(j).position;
					
					bBlock.length++;
					if (bBlock.length == 2) {
						blocks.add(bBlock);
						bBlock = null;
					}
				}
				
			}
		}
		
		return blocks;
	}

	 /**
	  * The static field is shared by every caller of the singleton.
	  */
	 public void setLevel(String level) {
	 	LevelParser.level = level;
	 }

	public String getLevelBoard(Context context) {
		// Index 1 of the current level's GameProgress row is used as its board string.
		return GameProgress.getLevelRow(context, GameProgress.currentLevel)[1];
	}
}
