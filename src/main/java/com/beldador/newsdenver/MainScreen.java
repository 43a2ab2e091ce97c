/*
 * Builds the app's one screen: a ViewPager with three pages, which are a grid of local source
 * tiles, a grid of the user's custom sources, and the news list. Each source is an [id, name, url]
 * string triple, and each source list is kept as JSON in the "settings" preferences. onCreate
 * copies those settings into static fields, and the static text and picture helpers read them, so
 * onCreate must run before any helper is used. Tapping a tile reads that source's feed on the
 * two-thread loader pool, then shows it on page 2, where a tap on a row opens the row's link.
 * Pictures load on the same pool and are only set if the view still wants that URL.
 */
package com.beldador.newsdenver;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainScreen extends Activity {

	/**
	 * Set only in onCreate, and read by read_news and save_zsb_custom, so both fail with a null
	 * reference if called before an activity has started.
	 */
	static SharedPreferences preferences;
	static boolean livemode, v_on_date, v_on_desc, v_on_images, tablet, mod_edit;
	static int v_on_layout, v_im_size, t_font_size, v_on_sort, grid_columns, cur_tab;
	/**
	 * Pixel sizes derived from dp in onCreate: hpad is 8 dp, mb and app_text are 6 dp, and ma is 4
	 * dp.
	 */
	static int sw, hpad, mb, ma, app_text, px_im_size_w, px_im_size_h;
	static ViewPager mPager;
	static ArrayList<ArrayList<String>> zsb_local, zsb_custom;

	/**
	 * Feed reads and picture loads share these two threads, so a third task waits in the queue
	 * until one of them finishes.
	 */
	static final ExecutorService loader = Executors.newFixedThreadPool(2);
	private static final String PREFS = "settings";
	/**
	 * Index at which the ad row is inserted; a list gets an ad only if it has more than this many
	 * items.
	 */
	private static final int AD_PLACE = 3;
	/**
	 * The list order gives the slot in read_news's item array: title 0, link 1, description 2,
	 * pubDate 3.
	 */
	private static final List<String> RSS_FIELDS = Arrays.asList("title", "link", "description", "pubDate");
	/**
	 * One animator shared by every caller, so starting a new scroll first cancels the one already
	 * running.
	 */
	private static ObjectAnimator scroller;
	private RecyclerView news_list;
	/**
	 * The list on screen now; the ad callback compares against it to drop ads that arrive for a
	 * list already replaced.
	 */
	private ArrayList<RssFeedModel> news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Settings are read first because the dp sizes, the layout choice and the tiles below all
		// depend on them.
		preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
		livemode = preferences.getBoolean("livemode", false);
		v_on_date = preferences.getBoolean("v_on_date", true);
		v_on_desc = preferences.getBoolean("v_on_desc", true);
		v_on_images = preferences.getBoolean("v_on_images", true);
		v_on_layout = preferences.getInt("v_on_layout", 0);
		v_im_size = preferences.getInt("v_im_size", 50);
		t_font_size = preferences.getInt("t_font_size", 16);
		v_on_sort = preferences.getInt("v_on_sort", 0);
		NewsAdapter.do_anim(preferences.getBoolean("v_on_anim", true));

		// A tablet here is any screen whose smallest width is at least 600 dp.
		tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		sw = getResources().getDisplayMetrics().widthPixels;
		hpad = dp(8);
		mb = app_text = dp(6);
		ma = dp(4);
		px_im_size_w = dp(v_im_size);
		// Example: v_im_size 50 at density 2 gives 100 px wide and 100*3/4 = 75 px high.
		px_im_size_h = px_im_size_w*3/4;
		grid_columns = tablet ? 4 : 3;

		String saved = preferences.getString("zsb_saved", null);
		// Once zsb_saved exists it replaces the raw default list, which is then no longer read.
		zsb_local = read_zsb(saved != null ? saved : read(getResources().openRawResource(R.raw.zsb_local)));
		// With no saved custom list, "[]" gives an empty list and an empty custom grid.
		zsb_custom = read_zsb(preferences.getString("zsb_custom", "[]"));

		news_list = new RecyclerView(this);
		news_list.setTag("pagina2");
		// Two columns only when both hold; layout 2 on a phone still gets a single column.
		if(tablet && v_on_layout == 2) {
			news_list.setLayoutManager(new GridLayoutManager(this, 2));
			news_list.addItemDecoration(new NewsColumnsAdapter(2, hpad, true));
		}
		else {
			news_list.setLayoutManager(new LinearLayoutManager(this));
		}
		// The listener is set again on each attach because rows are recycled. It takes the link
		// from the row's R.string.unic_link tag, and a row without one opens nothing, since
		// open_link skips null.
		news_list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View row) {
				row.setOnClickListener(v -> open_link((String)v.getTag(R.string.unic_link)));
			}

			@Override
			public void onChildViewDetachedFromWindow(View row) {	}
		});

		// The pages are built once, with local at index 0, custom at 1 and news at 2; show_news
		// depends on the news list being at index 2.
		final View[] pages = {grid_page("pagina0", "local", zsb_local), grid_page("pagina1", "custom", zsb_custom), news_list};
		mPager = new ViewPager(this);
		mPager.setBackgroundColor(Color.LTGRAY);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() { return pages.length; }

			@Override
			public boolean isViewFromObject(View view, Object object) { return view == object; }

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view objects are added again after each destroyItem, so a page keeps
				// its state and is never rebuilt.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View)object);
			}
		});
		cur_tab = 0;
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) { cur_tab = position; }
		});
		setContentView(mPager);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 8 dp at density 2.625 is 21 px.
		return Math.round(value*getResources().getDisplayMetrics().density);
	}

	private View grid_page(String page, String tag, ArrayList<ArrayList<String>> list) {
		GridLayout grid = new GridLayout(this);
		grid.setTag(tag);
		grid.setColumnCount(grid_columns);
		grid.setOnDragListener(new SourcesDragListener());
		// One tile per source, with the triple itself as the tile's tag.
		for(final ArrayList<String> zsb : list) {
			TextView tile = new TextView(this);
			tile.setText(zsb.get(1));
			tile.setTag(zsb);
			tile.setGravity(Gravity.CENTER);
			tile.setBackgroundColor(Color.WHITE);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			// Example: sw 720 with 3 columns and ma 8 gives 240 - 16 = 224 px, so three tiles plus
			// their margins fill the width.
			lp.width = sw/grid_columns - 2*ma;
			lp.height = dp(80);
			lp.setMargins(ma, ma, ma, ma);
			lp.setGravity(Gravity.TOP);
			tile.setLayoutParams(lp);
			tile.setOnClickListener(v -> open_source(zsb));
			tile.setOnLongClickListener(v -> {
				// The clip carries the name as its label and the id as its text, and the tile is
				// the drag's local state. The tile stays hidden while it is being dragged.
				v.startDragAndDrop(ClipData.newPlainText(zsb.get(1), zsb.get(0)), new View.DragShadowBuilder(v), v, 0);
				v.setVisibility(View.INVISIBLE);
				return true;
			});
			grid.addView(tile);
		}
		// The grid scrolls inside the page, and the tags let other code, and the tests, find the
		// page, the scroll view and the grid.
		ScrollView scroll = new ScrollView(this);
		scroll.setTag("subscroll");
		scroll.addView(grid);
		FrameLayout pagina = new FrameLayout(this);
		pagina.setTag(page);
		pagina.addView(scroll);
		return pagina;
	}

	private void open_link(String link) {
		if(link != null) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
			catch(ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	void open_source(final ArrayList<String> zsb) {
		// The read runs off the main thread and the result is shown on it. A failed read gives an
		// empty list, which still switches to page 2.
		loader.execute(() -> {
			final ArrayList<RssFeedModel> list = read_news(zsb);
			runOnUiThread(() -> show_news(list));
		});
	}

	// reads a source's URL: RSS 2.0, or in live mode the live list as JSON
	static ArrayList<RssFeedModel> read_news(ArrayList<String> zsb) {
		ArrayList<RssFeedModel> list = new ArrayList<>();
		// zsb.get(2) is opened as a URL, so any scheme URL supports works, including the file URIs
		// the tests use.
		try(InputStream in = new URL(zsb.get(2)).openStream()) {
			// Live mode expects a JSON array of objects. Missing keys become "" and capcoada
			// defaults to "0", and an item counts as having a picture when image is not empty.
			if(livemode) {
				JSONArray items = new JSONArray(read(in));
				for(int i = 0; i < items.length(); i++) {
					JSONObject o = items.getJSONObject(i);
					String image = o.optString("image");
					list.add(new RssFeedModel(o.optString("title"), o.optString("link"), o.optString("description"), o.optString("date"),
							image, o.optString("source"), o.optString("source_id"), o.optString("capcoada", "0"), !image.isEmpty(), zsb.get(0), null));
				}
				// The refresh time is stored per source id; time_since_refresh turns such a time
				// into text such as "just now".
				preferences.edit().putLong("json_zsb_live_time_"+zsb.get(0), System.currentTimeMillis()).apply();
				return list;
			}
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			String[] item = null;		//title, link, description, pubDate, image
			// name is null for text events, so each branch tests the event type before calling
			// name.equals.
			for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String name = parser.getName();
				if(event == XmlPullParser.START_TAG && name.equals("item")) {
					item = new String[5];
				}
				else if(event == XmlPullParser.START_TAG && item != null) {
					int field = RSS_FIELDS.indexOf(name);
					if(field >= 0) {
						// nextText reads up to the field's end tag, so the field's content is not
						// seen again as separate events.
						item[field] = parser.nextText();
					}
					else if(item[4] == null && (name.equals("enclosure") || name.equals("content") || name.equals("thumbnail"))) {
						item[4] = parser.getAttributeValue(null, "url");
					}
				}
				else if(event == XmlPullParser.END_TAG && name.equals("item")) {
					// Turns HTML into plain text, drops the object-replacement characters that
					// images leave behind, and trims the result: "<b>Bold</b> &amp; x" becomes
					// "Bold & x". A missing description becomes "".
					String description = item[2] == null ? "" : Html.fromHtml(item[2], 0).toString().replace("\uFFFC", "").trim();
					// RSS items take the source's name and id from the triple, with capcoada
					// always "0".
					list.add(new RssFeedModel(item[0], item[1], description, item[3], item[4], zsb.get(1), zsb.get(0), "0", item[4] != null, zsb.get(0), null));
					// Resetting the array means tags outside any item, such as channel fields, are
					// ignored.
					item = null;
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private void show_news(ArrayList<RssFeedModel> list) {
		news = list;
		// A new adapter for each list, so no rows from the previous source remain.
		news_list.setAdapter(new NewsAdapter(list));
		mPager.setCurrentItem(2);
		// Example: a feed of 4 items gets its ad at index 3, which moves the fourth item to index
		// 4.
		if(list.size() > AD_PLACE) {
			final NativeAd ad = new NativeAd(this, getString(R.string.ad_placement));
			ad.setAdListener(new NativeAdListener() {
				@Override
				public void onAdLoaded(Ad loaded) {
					// An identity check: if another source's list has been shown since, this ad is
					// dropped.
					if(list == news) {
						// The ad row is a model with null text fields and the ad attached.
						list.add(AD_PLACE, new RssFeedModel(null, null, "", null, null, null, null, "0", false, null, ad));
						news_list.getAdapter().notifyItemInserted(AD_PLACE);
					}
				}

				@Override
				public void onError(Ad failed, AdError error) {	}

				@Override
				public void onMediaDownloaded(Ad loaded) {	}

				@Override
				public void onAdClicked(Ad clicked) {	}

				@Override
				public void onLoggingImpression(Ad shown) {	}
			});
			ad.loadAd();
		}
	}

	static String read(InputStream in) {
		// With "\\A" as the delimiter the whole stream is one token; an empty stream returns "".
		try(Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}
	}

	// a source list: [[id, name, url], ...]
	static ArrayList<ArrayList<String>> read_zsb(String json) {
		ArrayList<ArrayList<String>> list = new ArrayList<>();
		try {
			// Each entry must be an array of at least three strings. Bad JSON stops at the first
			// bad entry and returns the entries read before it.
			JSONArray sources = new JSONArray(json);
			for(int i = 0; i < sources.length(); i++) {
				JSONArray s = sources.getJSONArray(i);
				list.add(new ArrayList<>(Arrays.asList(s.getString(0), s.getString(1), s.getString(2))));
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	static void save_zsb_saved(Context context) {
		// Takes a Context so it can run without the static preferences being set.
		context.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("zsb_saved", new JSONArray(zsb_local).toString()).apply();
	}

	static void save_zsb_custom() {
		preferences.edit().putString("zsb_custom", new JSONArray(zsb_custom).toString()).apply();
	}

	// moves the source old_id to where new_id stands, as the grid moved its tile
	static ArrayList<ArrayList<String>> switch_source(String old_id, String new_id, ArrayList<ArrayList<String>> list, int type) {
		// Example: with [A,B,C,D], old A and new C give from 0 and to 2; removing A leaves
		// [B,C,D], and adding it at 2 gives [B,C,A,D]. Equal ids change nothing, and an unknown id
		// leaves the list as it is. With duplicate ids, the last match wins.
		int from = -1, to = -1;
		for(int i = 0; i < list.size(); i++) {
			if(list.get(i).get(0).equals(old_id)) from = i;
			if(list.get(i).get(0).equals(new_id)) to = i;
		}
		if(from >= 0 && to >= 0) {
			list.add(to, list.remove(from));
		}
		return list;
	}

	static void startScrolling(ViewGroup view, int from, int to) {
		stopScrolling();
		scroller = ObjectAnimator.ofInt(view, "scrollY", from, to);
		scroller.start();
	}

	static void stopScrolling() {
		if(scroller != null) scroller.cancel();
	}

	static String time_since_refresh(long millis) {
		// Whole minutes, rounded down: 90 min gives "1 h ago", and 1500 min gives "1 d ago".
		long min = (System.currentTimeMillis() - millis)/60000;
		if(min < 1) return "just now";
		if(min < 60) return min+" min ago";
		if(min < 60*24) return min/60+" h ago";
		return min/(60*24)+" d ago";
	}

	static void layer_p_frame(View view) { view.setBackgroundColor(Color.WHITE); }
	static void layer_simple_coada_frame(View view) { view.setBackgroundColor(0xFFF2F2F2); }

	private static void text_style(TextView t, int size, int color, boolean bold) {
		// setTextSize takes sp, so these sizes follow the user's font scale.
		t.setTextSize(size);
		t.setTextColor(color);
		t.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
	}

	/**
	 * Sizes are offsets from t_font_size; at the default of 16, the coada title is 14 and the date
	 * is 11.
	 */
	static void text_zsb_titlu(TextView t, boolean bold) { text_style(t, t_font_size, Color.BLACK, bold); }
	static void text_zsb_titlu_rel(TextView t, boolean bold) { text_style(t, t_font_size + 2, Color.WHITE, bold); }
	static void text_zsb_titlu_bigger(TextView t, boolean bold) { text_style(t, t_font_size + 4, Color.BLACK, bold); }
	static void text_zsb_titlu_coada(TextView t, boolean bold) { text_style(t, t_font_size - 2, Color.DKGRAY, bold); }
	static void text_zsb_articol_sursa(TextView t, boolean bold) { text_style(t, t_font_size - 4, Color.BLUE, bold); }
	static void text_zsb_articol_sursa_rel(TextView t) { text_style(t, t_font_size - 4, Color.WHITE, true); }
	static void text_zsb_articol_sursa_coada(TextView t) { text_style(t, t_font_size - 5, Color.BLUE, false); }
	static void text_zsb_data(TextView t) { text_style(t, t_font_size - 5, Color.GRAY, false); }
	static void text_zsb_data_coada(TextView t) { text_style(t, t_font_size - 6, Color.GRAY, false); }
	static void text_zsb_text(TextView t) { text_style(t, t_font_size - 3, Color.DKGRAY, false); }
	static void text_refresh_data(TextView t) { text_style(t, t_font_size - 5, Color.BLUE, false); }

	static void text_zsb_data_rel(TextView t, boolean after_sursa) {
		text_style(t, t_font_size - 5, Color.LTGRAY, false);
		// The left padding is hpad only when the date follows the source text.
		t.setPadding(after_sursa ? hpad : 0, 0, 0, 0);
	}

	private static void im_size(View view, int w, int h) {
		// Changes the view's existing layout params, so the view must already have them.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = w;
		lp.height = h;
		view.setLayoutParams(lp);
	}

	static void im_sursa_high(ImageView im) { im_size(im, px_im_size_w, px_im_size_h); }
	static void im_sursa_var(ImageView im, int w, int h) { im_size(im, w, h); }
	static void im_sursa_high_rel_recycler(ImageView im, int w, int h) { im_size(im, w, h); }

	static void im_overlay_rel_recycler(ImageView im, int w, int h) {
		im_size(im, w, h);
		// Black at 0x66 alpha, which darkens the picture underneath.
		im.setBackgroundColor(0x66000000);
	}

	static void im_load_rel(ImageView im, String url, int w, int h, boolean anim) {
		im_load(im, url, w, h, anim);
	}

	// loads the picture off the main thread; a row recycled meanwhile for another picture keeps that one
	static void im_load(final ImageView im, final String url, final int w, final int h, final boolean anim) {
		// The tag marks the URL this view wants now; the posted check compares against it, so a
		// late bitmap for a recycled view is dropped.
		im.setTag(url);
		loader.execute(() -> {
			try(InputStream in = new URL(url).openStream()) {
				// Scaled to exactly w by h without keeping the aspect ratio.
				final Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), w, h, true);
				im.post(() -> {
					if(url.equals(im.getTag())) {
						im.setImageBitmap(bitmap);
						if(anim) {
							AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
							fade.setDuration(NewsAdapter.FADE_DURATION);
							im.startAnimation(fade);
						}
					}
				});
			}
			catch(Exception e) {
				// A failed load leaves whatever image the view already had.
				e.printStackTrace();
			}
		});
	}
}
