package com.beldador.newsdenver;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

// The start: Robolectric, the app's host here, launches MainScreen as a device would. The host's part only: the
// settings stored on the device (-Dpref.KEY=VALUE), a tap on a source tile (-Dtap=NAME), the screen rendered to
// target/screen.png and the texts on it printed. Run: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		SharedPreferences.Editor settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
		// "pref." (5 characters) is cut off. The type is guessed from the value: true or false is
		// stored as a boolean, digits as an int, anything else as a string, so "42" cannot be
		// stored as a string.
		for(String key : System.getProperties().stringPropertyNames()) {
			String value = System.getProperty(key);
			if(!key.startsWith("pref.")) continue;
			if(value.matches("true|false")) settings.putBoolean(key.substring(5), Boolean.parseBoolean(value));
			else if(value.matches("-?\\d+")) settings.putInt(key.substring(5), Integer.parseInt(value));
			else settings.putString(key.substring(5), value);
		}
		settings.commit();
		MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
		View root = screen.getWindow().getDecorView();
		ArrayList<View> tiles = new ArrayList<>();
		root.findViewsWithText(tiles, System.getProperty("tap", ""), View.FIND_VIEWS_WITH_TEXT);
		// Without -Dtap, nothing is tapped.
		if(System.getProperty("tap") != null && !tiles.isEmpty()) {
			tiles.get(0).performClick();
			// A fixed wait of about 3 s; anything slower is not drawn.
			for(int i = 0; i < 30; i++) {		//the feed and its pictures load off the main thread
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try(FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		print(root);
	}

	private void print(View view) {
		// Only texts that are shown and on screen are printed, so pages the pager holds off screen
		// are skipped.
		if(view instanceof TextView && ((TextView)view).length() > 0 && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			System.out.println(((TextView)view).getText());
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				print(((ViewGroup)view).getChildAt(i));
			}
		}
	}
}
