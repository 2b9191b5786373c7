/*
 * Fills each grid cell from one row of the puzzles cursor, showing the level number,
 * "record/best", and an icon. The icon is a star when the record equals the best, a tick when the
 * level has been played, or a lock or blank image when it has not. The cell view carries the level
 * id as its tag.
 */
package com.pelvadex.trafficjam.free;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class LevelGridAdapter extends SimpleCursorAdapter{
	@SuppressWarnings("deprecation")
	public LevelGridAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
	
	
	@Override
  public void bindView(View view, Context context, Cursor cursor) {
      // Column positions follow the puzzles table: 0 is the id, 2 the best, and 3 the record, the
      // same column getRecord reads.
      int id = cursor.getInt(0);
      int record = cursor.getInt(3);
      int best = cursor.getInt(2);
      TextView tv = (TextView) view.findViewById(R.id.lvStat);
      tv.setText(record + "/" + best);
      TextView levelView = (TextView) view.findViewById(R.id.textView1);
      levelView.setText(id + "");
      // The id is stored as a String, so code reading the tag gets a String and must parse it.
      view.setTag(id + "");      
      ImageView imgView = (ImageView) view.findViewById(R.id.starLockImgView);
      
      // A record of 0 means unplayed, so it never shows the star.
      if (record > 0 && record == best) {
      	imgView.setImageResource(R.drawable.star);
      }
      else if (record > 0) {
      	imgView.setImageResource(R.drawable.tick);
      }
      else {
      	// Only unplayed levels check their lock state, and each check reads preferences and the
      	// database for that cell.
      	if (GameProgress.isLevelLocked(context, id)) {
              imgView.setImageResource(R.drawable.lock);
      	}
	  	else {
	  		imgView.setImageResource(R.drawable.dummy);
	  	}
      }
  }
	
	
	@Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(context);

      View v = inflater.inflate(R.layout.custom_grid_item, parent, false);  
      // A new cell is bound right away, so it shows data as soon as it is created.
      bindView(v, context, cursor);

      return v;
  }
  
}
