package com.beldador.newsdenver;

import static org.junit.Assert.assertEquals;

import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SourcesTest {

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
		GridLayout grid = MainScreen.mPager.findViewWithTag("pagina0").findViewWithTag("local");
		assertEquals(List.of("The Denver Post", "Denverite", "The Colorado Sun", "CPR News"), tiles(grid));
	}
}
