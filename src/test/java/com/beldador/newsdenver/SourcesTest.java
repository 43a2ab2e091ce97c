/*
 * Robolectric tests of the local sources grid: the default tiles in order, a drag that moves a
 * tile and persists across new activities, a drop on the tile's own place after an earlier drag,
 * and a drag with a sort order set, which leaves the stored order as it was. The helpers read tile
 * names and replay the drag events Android sends.
 */
package com.beldador.newsdenver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

	/**
	 * Tile names in child order, which is the order shown.
	 */
	static List<String> tiles(GridLayout grid) {
		List<String> names = new ArrayList<>();
		for(int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView)grid.getChildAt(i)).getText().toString());
		}
		return names;
	}

	@Test
	public void start_shows_a_tile_for_each_default_source() {
		Robolectric.buildActivity(MainScreen.class).setup();
		assertEquals(List.of("The Denver Post", "Denverite", "The Colorado Sun", "CPR News"), tiles(local()));
	}

	// a long press on tile, then the drag events that Android sends over the window, let go at target's centre
	static void drag(View root, View tile, View target) {
		tile.performLongClick();
		assertEquals(View.INVISIBLE, tile.getVisibility());
		int[] at = new int[2];
		target.getLocationInWindow(at);
		// Sent to the window's root, so the grid's drag listener receives them through normal
		// dispatch, each at the target's centre.
		for(int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
			root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(tile).setResult(true)
					.setX(at[0] + target.getWidth()/2f).setY(at[1] + target.getHeight()/2f).build());
		}
		assertEquals(View.VISIBLE, tile.getVisibility());
		// Lets the grid lay its tiles out again before the next read.
		shadowOf(Looper.getMainLooper()).idle();		//lays the grid out again
	}

	static GridLayout local() {
		// The local grid inside page 0.
		return MainScreen.mPager.findViewWithTag("pagina0").findViewWithTag("local");
	}

	@Test
	public void dragging_a_tile_reorders_the_sources_across_starts() {
		View root = Robolectric.buildActivity(MainScreen.class).setup().get().getWindow().getDecorView();
		drag(root, local().getChildAt(0), local().getChildAt(2));
		assertEquals(List.of("Denverite", "The Colorado Sun", "The Denver Post", "CPR News"), tiles(local()));
		// A new activity reads the stored list again, so the order must have been saved.
		Robolectric.buildActivity(MainScreen.class).setup();
		assertEquals(List.of("Denverite", "The Colorado Sun", "The Denver Post", "CPR News"), tiles(local()));
	}

	@Test
	public void a_tile_let_go_on_its_own_place_stays_there_after_an_earlier_drag() {
		View root = Robolectric.buildActivity(MainScreen.class).setup().get().getWindow().getDecorView();
		drag(root, local().getChildAt(0), local().getChildAt(2));
		// After the first drag, child 0 is Denverite; dropping it on itself must keep the order.
		drag(root, local().getChildAt(0), local().getChildAt(0));
		Robolectric.buildActivity(MainScreen.class).setup();
		assertEquals(List.of("Denverite", "The Colorado Sun", "The Denver Post", "CPR News"), tiles(local()));
	}

	@Test
	public void with_a_sort_order_set_a_drag_reorders_nothing() {
		// Written before the activity starts, so onCreate reads it into v_on_sort.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("v_on_sort", 1).commit();
		View root = Robolectric.buildActivity(MainScreen.class).setup().get().getWindow().getDecorView();
		drag(root, local().getChildAt(0), local().getChildAt(2));
		Robolectric.buildActivity(MainScreen.class).setup();
		assertEquals(List.of("The Denver Post", "Denverite", "The Colorado Sun", "CPR News"), tiles(local()));
	}
}
