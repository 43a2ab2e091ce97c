package com.beldador.newsdenver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1400dp")
public class NewsTest {
	static final String LONG = "A description long enough that the layout rules keep it on the row, past ninety characters.";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	MainScreen screen;
	RecyclerView list;

	static void idle_until(BooleanSupplier done) throws InterruptedException {
		for(int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// stores the settings, makes body the user's one source, starts the app and taps the source's tile
	void open(String body, Object... settings) throws Exception {
		File source = dir.newFile();
		Files.writeString(source.toPath(), body);
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
		editor.putString("zsb_custom", "[[\"mine\", \"Mine\", \""+source.toURI()+"\"]]");
		for(int i = 0; i < settings.length; i += 2) {
			if(settings[i+1] instanceof Boolean) editor.putBoolean((String)settings[i], (Boolean)settings[i+1]);
			else editor.putInt((String)settings[i], (Integer)settings[i+1]);
		}
		editor.commit();
		screen = Robolectric.buildActivity(MainScreen.class).setup().get();
		((android.view.ViewGroup)MainScreen.mPager.findViewWithTag("custom")).getChildAt(0).performClick();
		idle_until(() -> MainScreen.mPager.getCurrentItem() == 2);
		list = MainScreen.mPager.findViewWithTag("pagina2");
		idle_until(() -> list.getChildCount() > 0);
	}

	String rss(String... items) throws Exception {
		File picture = dir.newFile("p.png");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		StringBuilder rss = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>");
		for(int i = 0; i < items.length; i += 3) {
			rss.append("<item><title>").append(items[i]).append("</title><link>https://example.org/").append(i/3).append("</link>");
			if(items[i+1] != null) rss.append("<description><![CDATA[<p>").append(items[i+1]).append("</p>]]></description>");
			if(items[i+2] != null) rss.append("<").append(items[i+2]).append(" url=\"").append(picture.toURI()).append("\"/>");
			rss.append("<pubDate>Mon, 07 Dec 2026</pubDate></item>");
		}
		return rss.append("</channel></rss>").toString();
	}

	List<Integer> layouts() {
		List<Integer> types = new ArrayList<>();
		for(int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
		return types;
	}

	String title(int position) {
		return ((TextView)list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.titlu)).getText().toString();
	}

	@Test
	public void tapping_a_source_shows_its_feed_with_pictures() throws Exception {
		open(rss("One", LONG, "enclosure", "Two", LONG, "media:content", "Three", LONG, null, "Four", null, null, "Five", "<b>Bold</b> &amp; "+LONG, null));
		assertEquals(List.of(4, 2, 0, 99, 1, 5), layouts());
		assertEquals(List.of("One", "Two", "Three"), List.of(title(0), title(1), title(2)));
		assertEquals("Four", title(4));
		assertEquals("Bold & "+LONG+"...", ((TextView)list.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.descriere)).getText().toString());
		ImageView picture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imagine);
		idle_until(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(picture.getLayoutParams().width, ((BitmapDrawable)picture.getDrawable()).getBitmap().getWidth());
		assertEquals(1, shadowOf(list.getChildAt(0)).getAnimations().size());		//fades in
	}

	@Test
	public void tapping_a_row_opens_its_link_and_the_fade_setting_holds() throws Exception {
		open(rss("One", LONG, null, "Two", LONG, null), "v_on_anim", false);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.org/1", opened.getDataString());
		assertEquals(0, shadowOf(list.getChildAt(0)).getAnimations().size());
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h1400dp")
	public void a_tablet_with_layout_2_shows_two_spaced_columns() throws Exception {
		open(rss("One", LONG+LONG, "enclosure", "Two", LONG, "enclosure", "Three", LONG, null), "v_on_layout", 2);
		assertEquals(2, ((GridLayoutManager)list.getLayoutManager()).getSpanCount());
		assertEquals(List.of(1, 3, 3), layouts());
		assertEquals(MainScreen.hpad, list.getLayoutManager().getLeftDecorationWidth(list.getChildAt(0)));
		assertEquals(MainScreen.hpad/2, list.getLayoutManager().getLeftDecorationWidth(list.getChildAt(1)));
		assertEquals(MainScreen.sw/2 + MainScreen.hpad/2, list.getChildAt(1).getLeft());		//second column
		ImageView picture = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imagine);
		assertEquals(MainScreen.sw/2 - 2*MainScreen.hpad - 2*MainScreen.mb, picture.getLayoutParams().width);
	}
}
