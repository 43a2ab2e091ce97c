/*
 * Robolectric tests of the news page. Each test writes an RSS or JSON body to a temp file, makes
 * that file the single custom source, starts MainScreen, taps the source's tile, and then checks
 * the rows of page 2: their view types, texts, pictures, fades, links and the ad row. The screen
 * is set to 320 dp wide unless a test overrides it.
 */
package com.beldador.newsdenver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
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
	/**
	 * Longer than ninety characters.
	 */
	static final String LONG = "A description long enough that the layout rules keep it on the row, past ninety characters.";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	MainScreen screen;
	RecyclerView list;

	/**
	 * Up to 200 rounds of 10 ms, about two seconds, running the main looper's queued tasks each
	 * round, because feeds and pictures arrive from loader threads. If the condition never holds
	 * it returns without failing, and the assertions after it report the problem.
	 */
	static void idle_until(BooleanSupplier done) throws InterruptedException {
		for(int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// stores the settings, makes body the user's one source, starts the app and taps the source's tile
	void open(String body, Object... settings) throws Exception {
		// A 60 by 40 PNG. Every PICTURE in the body becomes the PNG's file URI, so picture loads
		// read this local file.
		File picture = dir.newFile("p.png"), source = dir.newFile();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
		Files.writeString(source.toPath(), body.replace("PICTURE", picture.toURI().toString()));
		android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
		editor.putString("zsb_custom", "[[\"mine\", \"Mine\", \""+source.toURI()+"\"]]");
		// Settings come as key/value pairs: a Boolean value is stored with putBoolean, and any
		// other value must be an Integer.
		for(int i = 0; i < settings.length; i += 2) {
			if(settings[i+1] instanceof Boolean) editor.putBoolean((String)settings[i], (Boolean)settings[i+1]);
			else editor.putInt((String)settings[i], (Integer)settings[i+1]);
		}
		// commit writes synchronously, so onCreate sees these values.
		editor.commit();
		screen = Robolectric.buildActivity(MainScreen.class).setup().get();
		((android.view.ViewGroup)MainScreen.mPager.findViewWithTag("custom")).getChildAt(0).performClick();
		idle_until(() -> MainScreen.mPager.getCurrentItem() == 2);
		list = MainScreen.mPager.findViewWithTag("pagina2");
		idle_until(() -> list.getChildCount() > 0);
	}

	String rss(String... items) {
		StringBuilder rss = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>");
		for(int i = 0; i < items.length; i += 3) {
			rss.append("<item><title>").append(items[i]).append("</title><link>https://example.org/").append(i/3).append("</link>");
			if(items[i+1] != null) rss.append("<description><![CDATA[<p>").append(items[i+1]).append("</p>]]></description>");
			if(items[i+2] != null) rss.append("<").append(items[i+2]).append(" url=\"PICTURE\"/>");
			rss.append("<pubDate>Mon, 07 Dec 2026</pubDate></item>");
		}
		return rss.append("</channel></rss>").toString();
	}

	List<Integer> layouts() {
		List<Integer> types = new ArrayList<>();
		for(int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
		return types;
	}

	String text(int position, int id) {
		return ((TextView)list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
	}

	@Test
	public void tapping_a_source_shows_its_feed_with_pictures() throws Exception {
		open(rss("One", LONG, "enclosure", "Two", LONG, "media:content", "Three", LONG, null, "Four", null, null, "Five", "<b>Bold</b> &amp; "+LONG, null,
				"Six", LONG, "enclosure"));
		// With six items, an ad row of type 99 is inserted at index 3.
		assertEquals(List.of(4, 2, 0, 99, 1, 5, 1), layouts());
		// Position 3 is the ad row, so "Four" is at position 4.
		assertEquals(List.of("One", "Two", "Three", "Four"), List.of(text(0, R.id.titlu), text(1, R.id.titlu), text(2, R.id.titlu), text(4, R.id.titlu)));
		// The description's HTML is stripped, and the row shows it with "..." at the end.
		assertEquals("Bold & "+LONG+"...", text(5, R.id.descriere));
		ImageView picture = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imagine);
		idle_until(() -> picture.getDrawable() instanceof BitmapDrawable);
		// The bitmap is scaled to the image view's layout width.
		assertEquals(picture.getLayoutParams().width, ((BitmapDrawable)picture.getDrawable()).getBitmap().getWidth());
		assertEquals(1, shadowOf(list.getChildAt(0)).getAnimations().size());		//fades in
		// The same holder is bound first to a row with a picture and then to one without, which
		// must hide imagine.
		NewsAdapter.MyViewHolder row = (NewsAdapter.MyViewHolder)list.getAdapter().createViewHolder(list, 1);
		((NewsAdapter)list.getAdapter()).bindViewHolder(row, 6);
		((NewsAdapter)list.getAdapter()).bindViewHolder(row, 4);		//a row recycled for one with no picture
		assertEquals(View.GONE, row.imagine.getVisibility());
	}

	@Test
	public void tapping_a_row_opens_its_link_and_the_fade_setting_holds() throws Exception {
		// With v_on_anim false the rows fade in with no animations.
		open(rss("One", LONG, null, "Two", LONG, null), "v_on_anim", false);
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.org/1", opened.getDataString());
		assertEquals(0, shadowOf(list.getChildAt(0)).getAnimations().size());
		// From here, starting an activity nobody handles throws ActivityNotFoundException;
		// open_link catches it, so no activity is recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);		//no app opens the link
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h1400dp")
	public void a_tablet_with_layout_2_shows_two_spaced_columns() throws Exception {
		open(rss("One", LONG+LONG, "enclosure", "Two", LONG, "enclosure", "Three", LONG, null), "v_on_layout", 2);
		assertEquals(2, ((GridLayoutManager)list.getLayoutManager()).getSpanCount());
		assertEquals(List.of(1, 3, 3), layouts());
		// The first column gets a full hpad on its left, and the second gets half of it.
		assertEquals(MainScreen.hpad, list.getLayoutManager().getLeftDecorationWidth(list.getChildAt(0)));
		assertEquals(MainScreen.hpad/2, list.getLayoutManager().getLeftDecorationWidth(list.getChildAt(1)));
		assertEquals(MainScreen.sw/2 + MainScreen.hpad/2, list.getChildAt(1).getLeft());		//second column
		ImageView picture = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imagine);
		// Column width minus the padding and margins on both sides.
		assertEquals(MainScreen.sw/2 - 2*MainScreen.hpad - 2*MainScreen.mb, picture.getLayoutParams().width);
	}

	@Test
	public void live_mode_mixes_sources_with_heads_follow_ups_and_the_refresh_time() throws Exception {
		// org.json accepts the single-quoted strings. The objects carry source, capcoada and image
		// keys.
		open("[{'title': 'Head', 'source': 'Denverite', 'capcoada': '2', 'image': 'PICTURE'}, {'title': 'Follow', 'capcoada': '1'},"
				+"{'title': 'Up', 'capcoada': '1'}, {'title': 'Post head', 'source': 'The Denver Post', 'capcoada': '2', 'description': '"+LONG+"'},"
				+"{'title': 'Plain', 'source': 'Denverite'}]", "livemode", true);
		// The two follow-up items after Head share one view type.
		assertEquals(List.of(4, 6, 6, 99, 5, 1), layouts());
		assertEquals(List.of("Denverite", "The Denver Post", "Denverite"), List.of(text(0, R.id.sursa), text(4, R.id.sursa), text(5, R.id.sursa)));
		assertEquals("Refreshed just now", text(0, R.id.refresh_text));
		long now = System.currentTimeMillis();
		// Checks each branch of time_since_refresh: minutes, hours and days.
		assertEquals(List.of("5 min ago", "3 h ago", "2 d ago"), List.of(MainScreen.time_since_refresh(now - 5*60000),
				MainScreen.time_since_refresh(now - 3*3600000), MainScreen.time_since_refresh(now - 2*86400000)));
	}

	@Test
	public void a_loaded_list_gets_one_ad_row() throws Exception {
		// Four items, just over AD_PLACE, give exactly one ad at index 3.
		open(rss("One", LONG, null, "Two", LONG, null, "Three", LONG, null, "Four", LONG, null));
		assertEquals(List.of(5, 0, 0, 99, 0), layouts());
		List<String> ad = new ArrayList<>();
		for(int id : new int[]{R.id.native_ad_title, R.id.native_ad_body, R.id.native_ad_social_context, R.id.native_ad_call_to_action, R.id.native_ad_sponsored_label}) {
			ad.add(text(3, id));
		}
		// These are the texts NativeAd returns.
		assertEquals(List.of("Advertiser", "Ad text", "Social context", "Learn more", "Sponsored"), ad);
	}
}
