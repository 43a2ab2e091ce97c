/*
 * Reorders the child views of a GridLayout live while the user drags one, then saves the new
 * source order when the drag ends. At drag start it records the dragged view's index and tag list.
 * On each location event it maps the pointer to a child index, scrolls the page's scroll container
 * near its edges, remembers the tag of the view under the pointer, and moves the dragged view
 * there. At drag end it swaps the two sources in the MainScreen list chosen by the grid's tag and
 * saves that list.
 */
package com.beldador.newsdenver;

import android.content.Context;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.ArrayList;

public class SourcesDragListener implements View.OnDragListener{
	GridLayout grid = null;
	  private int old_index = -1;
	  private int new_index = -1;
	  
	  /**
	   * Tag list of the dragged view, and of the last other view hovered; a swap happens only when
	   * both are set.
	   */
	  private ArrayList<String> old_zsb = null;
	  private ArrayList<String> new_zsb = null;
	  
	  /**
	   * OFFSET is the pixel step per scroll call; THRESHHOLD is the distance from an edge that
	   * starts scrolling.
	   */
	  private static int OFFSET = 50;
	  private static int THRESHHOLD = 100;
	  int height;
	  ViewGroup mview;
	@Override
	public boolean onDrag(View appView, DragEvent event) {
		  grid = (GridLayout) appView;
		  View appInfo = (View) event.getLocalState();
		    switch (event.getAction()) {
		      case DragEvent.ACTION_DRAG_STARTED:
		    	old_index = grid.indexOfChild(appInfo);
		    	// Clearing both lists stops values from an earlier drag from causing a swap.
		    	old_zsb = null;
		    	new_zsb = null;
		    	if(appInfo.getTag()!=null)
		    	{
		    		old_zsb = (ArrayList<String>)appInfo.getTag();
		    	}
		        break;
		      case DragEvent.ACTION_DRAG_ENTERED:
		        break;
		      case DragEvent.ACTION_DRAG_EXITED:
		        break;
		      case DragEvent.ACTION_DRAG_LOCATION:
		    	  if(MainScreen.v_on_sort==0)
		    	  {
		    		if(!MainScreen.mod_edit)
		    		{
			    		  if(appInfo==appView)
			    		  {
			    			  //same view
			    			  return true;
			    		  }
			    		  if(grid==null)
			    		  {
			    			  return true;
			    		  }
			    		  new_index = calculateNewIndex(event.getX(), event.getY());
			    		  getTheHeight();
			    		  if(mview!=null)
			    		  {
				    		  try
				    		  {
					    		  int sy = mview.getScrollY();
				    			  // Example: scrollY 300, event y 1250, bottom 1000, threshold 100
				    			  // gives 950 > 900, so it scrolls from 300 to 350.
				    			  if(event.getY()-sy>mview.getBottom()-THRESHHOLD)
				    			  {
				    				  MainScreen.startScrolling(mview, sy, sy + OFFSET);
				    			  }
				    			  else if(event.getY()-sy<THRESHHOLD)
				    			  {
				    				  MainScreen.startScrolling(mview, sy, sy - OFFSET);
				    			  }
				    			  else
				    			  {
				    				  MainScreen.stopScrolling();
				    			  }
				    		  }
				    		  catch(Exception e)
				    		  {
				    			  e.printStackTrace();
				    		  }
			    		  }
			    		  View cur = grid.getChildAt(new_index);
			    		  if(cur!=null && cur.getTag()!=null)
			    		  {
			    			  ArrayList<String> a = (ArrayList<String>)cur.getTag();
			    			  // This compares references, so hovering over the dragged view's own
			    			  // list never sets new_zsb.
			    			  if(a!=old_zsb)
			    			  {
			    				  new_zsb = a; 
			    			  }
			    		  }
			    		  if(!MainScreen.mod_edit)
			    		  {
				    		  // Removing and re-adding on every location event keeps the grid
				    		  // order following the pointer as it moves.
				    		  grid.removeView(appInfo);
				    		  grid.addView(appInfo, new_index);
			    		  }
		    		}
		    	  }
		        break;
		      case DragEvent.ACTION_DROP:
		    	  appInfo.setVisibility(View.VISIBLE);
		        break;
		      case DragEvent.ACTION_DRAG_ENDED:
		    	  if(MainScreen.v_on_sort==0)
		    	  {
		    		if(!MainScreen.mod_edit)
		    		{
			    		do_change(appInfo);
		    		}
		    	  }
		    	  // A drop that was not accepted still leaves the dragged view visible again.
		    	  if(!event.getResult())
		    	  {
		    		  appInfo.setVisibility(View.VISIBLE);
		    	  }
		        break;
		      default:
		        break;
		    }
		    return true;
	}
	private void getTheHeight()
	{
		if(MainScreen.mod_edit)
			  THRESHHOLD = 200;
		try
		{
			// Finds the current page by the tag "pagina" plus cur_tab, then its "subscroll" child,
			// which is stored in mview for the scroll logic.
			View pagina = MainScreen.mPager.findViewWithTag("pagina"+MainScreen.cur_tab);
			if(pagina!=null)
			{
				mview = (ViewGroup) pagina.findViewWithTag("subscroll");
				if(mview!=null)
				{
					final Rect scrollBounds = new Rect();
					mview.getHitRect(scrollBounds);
					height = mview.getHeight();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void do_change(View appInfo)
	{
		Context context = appInfo.getContext();
		String tag_list = (String)grid.getTag();
		boolean change = (old_zsb!=null)&(new_zsb!=null);
		if(change)
		{
			// The grid's tag picks which list is changed; any tag other than "local" or "custom"
			// changes nothing.
			if(tag_list.equals("local"))
			{
				MainScreen.zsb_local = MainScreen.switch_source(
						old_zsb.get(0), 
						new_zsb.get(0), 
						MainScreen.zsb_local, 
						0);
				MainScreen.save_zsb_saved(context);
			}
			else if(tag_list.equals("custom"))
			{
				MainScreen.zsb_custom = MainScreen.switch_source(
						old_zsb.get(0), 
						new_zsb.get(0), 
						MainScreen.zsb_custom, 
						1);
				MainScreen.save_zsb_custom();
			}
		}
	}
	// maps a touch point inside the grid to a child index
	private int calculateNewIndex(float x, float y) {
	    // Example: width 400 over 4 columns gives cells 100 wide, so x 250 is column 2. Height 600
	    // over 3 rows gives rows 200 high, so y 450 is row 2. Any position past the last child is
	    // clamped to the last index.
	    int column = (int) (x / (grid.getWidth() / grid.getColumnCount()));
	    int row = (int) Math.floor(y / (grid.getHeight() / grid.getRowCount()));
	    int position = row * MainScreen.grid_columns + column;
	    if (position >= grid.getChildCount()) {
	        return grid.getChildCount() - 1;
	    }
	    return position;
	}
}
