/*
 * Shows a list of RssFeedModel items in a RecyclerView, giving each item one of several card
 * layouts. getLayoutType turns the item and the global settings held in static MainScreen fields
 * into a numeric type. getItemViewType and onBindViewHolder both call it, so onCreateViewHolder
 * inflates the matching layout and onBindViewHolder sends the holder to the matching do_layout_*
 * binder. After binding, margins are set by position, and in live mode the first card gets a
 * refresh-time label. Last comes an optional fade-in, applied only the first time a position
 * appears.
 */
package com.beldador.newsdenver;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {
	
	/**
	 * Kept by reference as passed in. getItemCount returns 0 when it is null, and getLayoutType
	 * returns 999 for a null list or an out-of-range position.
	 */
	private List<RssFeedModel> newsList;
	/**
	 * Highest position that has already faded in. It starts at -1 so that position 0 animates on
	 * its first bind.
	 */
	private int lastPosition = -1;
	/**
	 * Static, so do_anim(boolean) switches fading for every adapter instance at once. Layouts 0
	 * and 1 also pass it to im_load.
	 */
	private static boolean do_anim = true;
	/**
	 * Fade length in milliseconds, the unit AlphaAnimation.setDuration takes.
	 */
	static final long FADE_DURATION = 500;
	
	/**
	 * Every view any card layout may contain is looked up here. A field is null when the inflated
	 * layout lacks that id, which is why the binders check sursa and imagine for null before use.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView titlu;
		public TextView text;
		public TextView descriere;
		public ImageView imagine;
		public LinearLayout main_layer;
		public TextView sursa;
		public TextView data;
        public TextView refresh_text;

		public MyViewHolder(View view) {
			super(view);
			titlu = view.findViewById(R.id.titlu);
			text = view.findViewById(R.id.titlu);
			descriere = view.findViewById(R.id.descriere);
			imagine = itemView.findViewById(R.id.imagine);
			sursa = itemView.findViewById(R.id.sursa);
			data = itemView.findViewById(R.id.data);
			main_layer = itemView.findViewById(R.id.main_layer);
			refresh_text = view.findViewById(R.id.refresh_text);
		}
	}
 
	public NewsAdapter(List<RssFeedModel> newsList) {
		this.newsList = newsList;
	}
 
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
 
		View itemView;
		// viewType comes from getLayoutType. Types 5 and 0, like 999 and any unknown value, all
		// inflate news_zero and differ only in which binder fills it.
		if(viewType == 1) {
			itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.news_one, parent, false);
		}
        else if(viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_two, parent, false);
        }
        else if(viewType == 3) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_three, parent, false);
        }
        else if(viewType == 4) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_four, parent, false);
        }
        else if(viewType == 5) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_zero, parent, false);
        }
        else if(viewType == 6) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_six, parent, false);
        }
        else if(viewType == 99) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_ad, parent, false);
        }
		else {
			itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.news_zero, parent, false);
		}
		return new MyViewHolder(itemView);
	}

	@Override
	public int getItemViewType(int position){
		return getLayoutType(position);
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder,int position) {
		RssFeedModel rssFeedModel = newsList.get(position);

		// Link and source id are stored as view tags under string-resource keys, so code that
		// holds only the item view can tell which article it shows.
		holder.itemView.setTag(R.string.unic_link,rssFeedModel.link);
		holder.itemView.setTag(R.string.unic_sursa,rssFeedModel.source_id);

		// Same computation as getItemViewType, so the binder chosen matches the layout inflated
		// for this holder as long as the MainScreen settings have not changed in between. Type 999
		// matches no branch here and is left unbound.
		int layout_type = getLayoutType(position);
		// Ad cards (99) keep their own margins and never touch refresh_text.
		boolean do_nothing = (layout_type == 99);
		if(layout_type == 1) {
			do_layout_one(holder,rssFeedModel,position);
		}
        else if(layout_type == 2) {
            do_layout_two(holder,rssFeedModel,position);
        }
        else if(layout_type == 3) {
            do_layout_three(holder,rssFeedModel,position);
        }
        else if(layout_type == 4) {
            do_layout_four(holder,rssFeedModel,position);
        }
        else if(layout_type == 5) {
            do_layout_five(holder,rssFeedModel,position);
        }
        else if(layout_type == 6) {
            do_layout_six(holder,rssFeedModel,position);
        }
        else if(layout_type == 99) {
            do_layout_ad(holder,rssFeedModel,position);
        }
        else if(layout_type == 0) {
            do_layout_zero(holder,rssFeedModel,position);
        }

		if(!do_nothing) {
			// Hidden on every bind, so a recycled first-card holder reused further down does not
			// keep showing the label.
			holder.refresh_text.setVisibility(View.GONE);
			// Margins are set in all three branches because a recycled view keeps the LayoutParams
			// of the position it last showed. For example, a former first card reused at position
			// 5 would otherwise keep its hpad top margin.
			if(position == 0) {
				RecyclerView.LayoutParams ap = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
				ap.setMargins(MainScreen.mb,MainScreen.hpad,MainScreen.mb,0);
				holder.itemView.setLayoutParams(ap);
                if(MainScreen.livemode) {
                    // The last refresh time is stored per category under this key. The default 0
                    // means no time is known, so the label stays hidden.
                    long val = MainScreen.preferences.getLong("json_zsb_live_time_"+rssFeedModel.the_cat,0);
                    if(val>0) {
                        String str_time_ok = MainScreen.time_since_refresh(val);
                        Context ctx = holder.itemView.getContext();
                        holder.refresh_text.setTag("refreshed");
                        holder.refresh_text.setText(ctx.getResources().getString(R.string.time_refreshed)+" "+str_time_ok);
                        MainScreen.text_refresh_data(holder.refresh_text);
                        holder.refresh_text.setVisibility(View.VISIBLE);
                    }
                }
			}
			else {
				// The last item gets an extra bottom margin of 4*hpad. A one-item list only takes
				// the position-0 branch, so it gets no such bottom margin.
				if(position == (newsList.size()-1)) {
					RecyclerView.LayoutParams ap = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
					ap.setMargins(MainScreen.mb,MainScreen.ma,MainScreen.mb,4*MainScreen.hpad);
					holder.itemView.setLayoutParams(ap);
				}
				else {
					RecyclerView.LayoutParams ap = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
					ap.setMargins(0,0,0,0);
					holder.itemView.setLayoutParams(ap);
				}
			}
		}

		if(do_anim) {
			setFadeAnimation(holder.itemView,position);
		}
	}

	@Override
	public int getItemCount() {
		return (newsList != null) ? newsList.size() : 0;
	} 

	private void setFadeAnimation(View view, int position) {
		// Only positions beyond lastPosition animate, so scrolling back or rebinding an item
		// already seen shows it at once. For example, once 0–9 have faded in, binding 4 again does
		// nothing. Nothing in this class lowers lastPosition, so after the list changes only
		// positions past the old maximum fade.
		if(position > lastPosition) {
			AlphaAnimation anim = new AlphaAnimation(0.0f,1.0f);
			anim.setDuration(FADE_DURATION);
			view.startAnimation(anim);
			lastPosition = position;
		}
	}

	/**
	 * Rebuilds the native ad card on each bind. unregisterView detaches the ad from any views it
	 * was tied to, removeAllViews clears a recycled holder's old content, and a fresh fbnativead
	 * view is filled from the ad's texts and then registered. A null or invalidated ad leaves
	 * main_layer's current children in place.
	 */
	private void do_layout_ad(MyViewHolder holder, RssFeedModel rssFeedModel, int position) {
		MainScreen.layer_p_frame(holder.itemView);
		holder.main_layer.setPadding(MainScreen.hpad, MainScreen.hpad, MainScreen.hpad, MainScreen.hpad);
		if(holder.main_layer != null && rssFeedModel.native_ad != null && !rssFeedModel.native_ad.isAdInvalidated()) {
			rssFeedModel.native_ad.unregisterView();
			Context ctx = holder.itemView.getContext();
			holder.main_layer.removeAllViews();
			holder.main_layer.setVisibility(View.VISIBLE);
			LinearLayout adView = (LinearLayout)LayoutInflater.from(ctx).inflate(R.layout.fbnativead, holder.main_layer, false);
			AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
			TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
			MediaView mediaView = adView.findViewById(R.id.native_ad_media);
			TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
			TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
			TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
			Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
			nativeAdTitle.setText(rssFeedModel.native_ad.getAdvertiserName());
			nativeAdBody.setText(rssFeedModel.native_ad.getAdBodyText());
			nativeAdSocialContext.setText(rssFeedModel.native_ad.getAdSocialContext());
			// INVISIBLE rather than GONE, so the button keeps its space when the ad has no call to
			// action.
			nativeAdCallToAction.setVisibility(rssFeedModel.native_ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
			nativeAdCallToAction.setText(rssFeedModel.native_ad.getAdCallToAction());
			sponsoredLabel.setText(rssFeedModel.native_ad.getSponsoredTranslation());

			// Only the title and the call-to-action button are registered as clickable. The media
			// and icon views are passed to registerViewForInteraction separately.
			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(nativeAdTitle);
			clickableViews.add(nativeAdCallToAction);
			holder.main_layer.addView(adView);
			rssFeedModel.native_ad.registerViewForInteraction(adView, mediaView, nativeAdIcon, clickableViews);
		}
	}

	/**
	 * Each optional field is shown only when its data is present and its MainScreen switch is on.
	 * Otherwise it is set to GONE, so a recycled holder never keeps text from an earlier item. The
	 * source is shown only in live mode, and the description gets "..." appended.
	 */
	private void do_layout_zero(MyViewHolder holder,RssFeedModel rssFeedModel,int position) {
		//news zero	 default layout
		
		MainScreen.layer_p_frame(holder.itemView);
		holder.main_layer.setPadding(MainScreen.hpad,MainScreen.hpad,MainScreen.hpad,MainScreen.hpad);
		
		if(MainScreen.livemode && holder.sursa != null && rssFeedModel.source != null && !rssFeedModel.source.isEmpty()) {
			//text
			holder.sursa.setText(rssFeedModel.source);
			MainScreen.text_zsb_articol_sursa(holder.sursa, false);
			holder.sursa.setVisibility(View.VISIBLE);
		} else if(holder.sursa != null) { holder.sursa.setVisibility(View.GONE); }
		
		if(rssFeedModel.title != null) {
			//text
			holder.titlu.setText(rssFeedModel.title);
			MainScreen.text_zsb_titlu(holder.titlu, false);
			holder.titlu.setVisibility(View.VISIBLE);
		} else { holder.titlu.setVisibility(View.GONE); }
		
		if(rssFeedModel.date != null && MainScreen.v_on_date) {
			//text
			holder.data.setText(rssFeedModel.date);
			MainScreen.text_zsb_data(holder.data);
			holder.data.setVisibility(View.VISIBLE);
		} else { holder.data.setVisibility(View.GONE); }
		
		if(rssFeedModel.description != null && MainScreen.v_on_desc && !rssFeedModel.description.isEmpty()) {
			//text
			holder.descriere.setText(rssFeedModel.description+"...");
			MainScreen.text_zsb_text(holder.descriere);
			holder.descriere.setVisibility(View.VISIBLE);
		} else { holder.descriere.setVisibility(View.GONE); }
		
		if(MainScreen.v_on_images && holder.imagine != null && rssFeedModel.image !=null && !rssFeedModel.image.isEmpty()) {
			//image
			try {
				MainScreen.im_sursa_high(holder.imagine);
				holder.imagine.setVisibility(View.VISIBLE);
				Context ctx = holder.itemView.getContext();
				// A placeholder is set first, so a recycled ImageView shows the previous article's
				// picture only until im_load replaces it.
				holder.imagine.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_info));
				MainScreen.im_load(holder.imagine, rssFeedModel.image, MainScreen.px_im_size_w, MainScreen.px_im_size_h, do_anim);
			} catch (Exception ig) {	}
		} else if(holder.imagine != null) { holder.imagine.setVisibility(View.GONE); }
	}
	
	/**
	 * Binds source, title, date and image but never touches descriere. The title is sized at
	 * t_font_size - 2, and outside live mode the date gets bottom padding of hpad.
	 */
	private void do_layout_one(MyViewHolder holder,RssFeedModel rssFeedModel,int position) {
		//news one	 desc false; img true; date if_on; sursa ZSB
		
		holder.main_layer.setPadding(MainScreen.hpad,MainScreen.hpad,MainScreen.hpad,MainScreen.hpad);
		
		MainScreen.layer_p_frame(holder.itemView);
		
		if(MainScreen.livemode && holder.sursa != null && rssFeedModel.source != null && !rssFeedModel.source.isEmpty()) {
			//text
			holder.sursa.setText(rssFeedModel.source);
			MainScreen.text_zsb_articol_sursa(holder.sursa, false);
			holder.sursa.setVisibility(View.VISIBLE);
		} else if(holder.sursa != null) { holder.sursa.setVisibility(View.GONE); }
		
		if(rssFeedModel.title !=null) {
			//text
			holder.titlu.setText(rssFeedModel.title);
			MainScreen.text_zsb_titlu(holder.titlu, false);
			holder.titlu.setTextSize(MainScreen.t_font_size - 2);
			holder.titlu.setVisibility(View.VISIBLE);
		} else { holder.titlu.setVisibility(View.GONE); }
		
		if(rssFeedModel.date != null && MainScreen.v_on_date) {
			//text
			holder.data.setText(rssFeedModel.date);
			MainScreen.text_zsb_data(holder.data);
			if(!MainScreen.livemode)holder.data.setPadding(0,0,0,MainScreen.hpad);			
			holder.data.setVisibility(View.VISIBLE);
		} else { holder.data.setVisibility(View.GONE); }
		
		if(MainScreen.v_on_images && holder.imagine != null && rssFeedModel.image != null && !rssFeedModel.image.isEmpty()) {
			//image
			try {
				MainScreen.im_sursa_high(holder.imagine);
				holder.imagine.setVisibility(View.VISIBLE);
				Context ctx = holder.itemView.getContext();
				holder.imagine.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_info));
				MainScreen.im_load(holder.imagine, rssFeedModel.image, MainScreen.px_im_size_w, MainScreen.px_im_size_h, do_anim);
			} catch (Exception ig) {	}
		} else if(holder.imagine != null) { holder.imagine.setVisibility(View.GONE); }
	}
	
	/**
	 * Same fields as layout 0, but the title is sized at t_font_size - 1 and im_load always gets
	 * true instead of do_anim.
	 */
	private void do_layout_two(MyViewHolder holder,RssFeedModel rssFeedModel,int position) {
		//news two	desc true; img true; date true; sursa ZSB
		
		MainScreen.layer_p_frame(holder.itemView);
		holder.main_layer.setPadding(MainScreen.hpad,MainScreen.hpad,MainScreen.hpad,MainScreen.hpad);
		
		if(MainScreen.livemode && holder.sursa != null && rssFeedModel.source != null && !rssFeedModel.source.isEmpty()) {
			//text
			holder.sursa.setText(rssFeedModel.source);
			MainScreen.text_zsb_articol_sursa(holder.sursa, false);
			holder.sursa.setVisibility(View.VISIBLE);
		} else if(holder.sursa != null) { holder.sursa.setVisibility(View.GONE); }
		
		if(rssFeedModel.title != null) {
			//text
			holder.titlu.setText(rssFeedModel.title);
			MainScreen.text_zsb_titlu(holder.titlu, false);
			holder.titlu.setTextSize(MainScreen.t_font_size - 1);
			holder.titlu.setVisibility(View.VISIBLE);
		} else { holder.titlu.setVisibility(View.GONE); }
		
		if(rssFeedModel.date != null && MainScreen.v_on_date) {
			//text
			holder.data.setText(rssFeedModel.date);
			MainScreen.text_zsb_data(holder.data);
			holder.data.setVisibility(View.VISIBLE);
		} else { holder.data.setVisibility(View.GONE); }
		
		if(rssFeedModel.description != null && MainScreen.v_on_desc && !rssFeedModel.description.isEmpty()) {
			//text
			holder.descriere.setText(rssFeedModel.description+"...");
			MainScreen.text_zsb_text(holder.descriere);
			holder.descriere.setVisibility(View.VISIBLE);
		} else { holder.descriere.setVisibility(View.GONE); }
		
		if(MainScreen.v_on_images && holder.imagine != null && rssFeedModel.image !=null && !rssFeedModel.image.isEmpty()) {
			//image
			try {
				MainScreen.im_sursa_high(holder.imagine);
				holder.imagine.setVisibility(View.VISIBLE);
				Context ctx = holder.itemView.getContext();
				holder.imagine.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_info));
				MainScreen.im_load(holder.imagine, rssFeedModel.image, MainScreen.px_im_size_w, MainScreen.px_im_size_h, true);
			} catch (Exception ig) {	}
		} else if(holder.imagine != null) { holder.imagine.setVisibility(View.GONE); }
	}

	/**
	 * getLayoutType produces this type only in tablet mode (ok_tab).
	 */
	private void do_layout_three(MyViewHolder holder,RssFeedModel rssFeedModel,int position) {
		//news three	image sized from half the screen width
		
		MainScreen.layer_p_frame(holder.itemView);
		holder.main_layer.setPadding(MainScreen.hpad,MainScreen.hpad,MainScreen.hpad,MainScreen.hpad);
		
		if(MainScreen.livemode && holder.sursa != null && rssFeedModel.source != null && !rssFeedModel.source.isEmpty()) {
			//text
			holder.sursa.setText(rssFeedModel.source);
			MainScreen.text_zsb_articol_sursa(holder.sursa, false);
			holder.sursa.setVisibility(View.VISIBLE);
		} else if(holder.sursa != null) { holder.sursa.setVisibility(View.GONE); }
		
		if(rssFeedModel.title != null) {
			//text
			holder.titlu.setText(rssFeedModel.title);
			MainScreen.text_zsb_titlu(holder.titlu, false);
			holder.titlu.setVisibility(View.VISIBLE);
		} else { holder.titlu.setVisibility(View.GONE); }
		
		if(rssFeedModel.date != null && MainScreen.v_on_date) {
			//text
			holder.data.setText(rssFeedModel.date);
			MainScreen.text_zsb_data(holder.data);
			holder.data.setVisibility(View.VISIBLE);
		} else { holder.data.setVisibility(View.GONE); }
		
		if(rssFeedModel.description != null && MainScreen.v_on_desc && !rssFeedModel.description.isEmpty()) {
			//text
			holder.descriere.setText(rssFeedModel.description+"...");
			MainScreen.text_zsb_text(holder.descriere);
			holder.descriere.setVisibility(View.VISIBLE);
		} else { holder.descriere.setVisibility(View.GONE); }
		
		if(MainScreen.v_on_images && holder.imagine != null && rssFeedModel.image !=null && !rssFeedModel.image.isEmpty()) {
			//image
			try {
				// Half the screen width minus hpad and mb on both sides, with height two thirds of
				// the width. For example, sw 1080, hpad 16 and mb 8 give 540-32-16 = 492 wide and
				// 492*2/3 = 328 high.
				int new_im_w = Math.round(MainScreen.sw/2) - 2*MainScreen.hpad - 2*MainScreen.mb;
				int new_im_h = Math.round(new_im_w*2/3);
				
				MainScreen.im_sursa_var(holder.imagine, new_im_w, new_im_h);
				holder.imagine.setVisibility(View.VISIBLE);
				Context ctx = holder.itemView.getContext();
				holder.imagine.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_info));
				MainScreen.im_load(holder.imagine, rssFeedModel.image, new_im_w, new_im_h, true);
				
			} catch (Exception ig) {	}
		} else if(holder.imagine != null) { holder.imagine.setVisibility(View.GONE); }
		
	}

	private void do_layout_four(MyViewHolder holder,RssFeedModel rssFeedModel,int position) {
		//news four	large image with overlay
		
		MainScreen.layer_p_frame(holder.itemView);
		holder.main_layer.setPadding(MainScreen.hpad,MainScreen.hpad,MainScreen.hpad,MainScreen.hpad);
		
		// Records whether the source label is shown. text_zsb_data_rel gets it so the date can be
		// styled to match.
		boolean ok_sursa = false;
		
		if(MainScreen.livemode && holder.sursa != null && rssFeedModel.source != null && !rssFeedModel.source.isEmpty()) {
			//text
			holder.sursa.setText(rssFeedModel.source);
			MainScreen.text_zsb_articol_sursa_rel(holder.sursa);
			holder.sursa.setVisibility(View.VISIBLE);
			ok_sursa = true;
		} else if(holder.sursa != null) { holder.sursa.setVisibility(View.GONE); }
		
		if(rssFeedModel.title != null) {
			//text
			holder.titlu.setText(rssFeedModel.title);
			MainScreen.text_zsb_titlu_rel(holder.titlu,true);
			holder.titlu.setGravity(Gravity.LEFT);
			holder.titlu.setVisibility(View.VISIBLE);
		} else { holder.titlu.setVisibility(View.GONE); }
		
		if(rssFeedModel.date != null && MainScreen.v_on_date) {
			holder.data.setText(rssFeedModel.date);
			MainScreen.text_zsb_data_rel(holder.data,ok_sursa);
			holder.data.setVisibility(View.VISIBLE);
		} else { holder.data.setVisibility(View.GONE); }
		
		if(MainScreen.v_on_images && holder.imagine != null && rssFeedModel.image !=null && !rssFeedModel.image.isEmpty()) {
			//image
			try {
				// The overlay has no field in MyViewHolder, so it is looked up on every bind. If
				// it is absent, the resulting exception is caught below.
				ImageView imoverlay = holder.itemView.findViewById(R.id.imagine_overlay);

				// Full width minus hpad and app_text on each side, at a 3:2 ratio. For example, sw
				// 1080, hpad 16 and app_text 20 give 1080-32-40 = 1008 by 672.
				int new_im_w = MainScreen.sw - MainScreen.hpad*2 - MainScreen.app_text*2;
				int new_im_h = Math.round(new_im_w*2/3);
				
				MainScreen.im_sursa_high_rel_recycler(holder.imagine, new_im_w, new_im_h);
				MainScreen.im_overlay_rel_recycler(imoverlay,new_im_w,new_im_h);
				
				holder.imagine.setVisibility(View.VISIBLE);
				Context ctx = holder.itemView.getContext();
				holder.imagine.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_info));
				
				imoverlay.setVisibility(View.VISIBLE);
				
				MainScreen.im_load_rel(holder.imagine, rssFeedModel.image, new_im_w, new_im_h, true);

			} catch(Exception e) {	}
		} else if(holder.imagine != null) { holder.imagine.setVisibility(View.GONE); }
	}
	
	/**
	 * Text only: no image is bound. Title and date are right-aligned except at positions divisible
	 * by 3 (0, 3, 6 …). Gravity is set in both branches because a recycled holder keeps its
	 * previous gravity.
	 */
	private void do_layout_five(MyViewHolder holder,RssFeedModel rssFeedModel,int position) {
		//news five	text only, bigger title, right gravity except every third item
		
		MainScreen.layer_p_frame(holder.itemView);
		holder.main_layer.setPadding(MainScreen.hpad,MainScreen.hpad,MainScreen.hpad,MainScreen.hpad);
		
		if(MainScreen.livemode && holder.sursa != null && rssFeedModel.source != null && !rssFeedModel.source.isEmpty()) {
			//text
			holder.sursa.setText(rssFeedModel.source);
			MainScreen.text_zsb_articol_sursa(holder.sursa, false);
			holder.sursa.setVisibility(View.VISIBLE);
		} else if(holder.sursa != null) { holder.sursa.setVisibility(View.GONE); }
		
		if(rssFeedModel.title != null) {
			//text
			holder.titlu.setText(rssFeedModel.title);
			MainScreen.text_zsb_titlu_bigger(holder.titlu,true);
			if(position % 3 != 0) {
				holder.titlu.setGravity(Gravity.RIGHT);
			}
			else { holder.titlu.setGravity(Gravity.LEFT); }
			holder.titlu.setVisibility(View.VISIBLE);
		} else { holder.titlu.setVisibility(View.GONE); }
		
		if(rssFeedModel.date != null && MainScreen.v_on_date) {
			//text
			holder.data.setText(rssFeedModel.date);
			MainScreen.text_zsb_data(holder.data);
			if(position % 3 != 0) {
				holder.data.setGravity(Gravity.RIGHT);
			}
			else { holder.data.setGravity(Gravity.LEFT); }
			holder.data.setVisibility(View.VISIBLE);
		} else { holder.data.setVisibility(View.GONE); }
		
		if(rssFeedModel.description != null && MainScreen.v_on_desc && !rssFeedModel.description.isEmpty()) {
			//text
			holder.descriere.setText(rssFeedModel.description+"...");
			MainScreen.text_zsb_text(holder.descriere);
			holder.descriere.setVisibility(View.VISIBLE);
		} else { holder.descriere.setVisibility(View.GONE); }
		
	}
	
	/**
	 * Uses its own coada frame and styling helpers and binds only source, title and date. The
	 * description and image views are never touched.
	 */
	private void do_layout_six(MyViewHolder holder,RssFeedModel rssFeedModel,int position) {
		//sursa,titlu,data - ZSB
		
		MainScreen.layer_simple_coada_frame(holder.itemView);
		holder.main_layer.setPadding(MainScreen.hpad,MainScreen.hpad,MainScreen.hpad,MainScreen.hpad);
		
		if(MainScreen.livemode && holder.sursa != null && rssFeedModel.source != null && !rssFeedModel.source.isEmpty()) {
			//text
			holder.sursa.setText(rssFeedModel.source);
			MainScreen.text_zsb_articol_sursa_coada(holder.sursa);
			holder.sursa.setVisibility(View.VISIBLE);
		} else if(holder.sursa != null) { holder.sursa.setVisibility(View.GONE); }
		
		if(rssFeedModel.title != null) {
			//text
			holder.titlu.setText(rssFeedModel.title);
			MainScreen.text_zsb_titlu_coada(holder.titlu,true);
			holder.titlu.setVisibility(View.VISIBLE);
		} else { holder.titlu.setVisibility(View.GONE); }
		
		if(rssFeedModel.date != null && MainScreen.v_on_date) {
			//text
			holder.data.setText(rssFeedModel.date);
			MainScreen.text_zsb_data_coada(holder.data);
			holder.data.setVisibility(View.VISIBLE);
		} else { holder.data.setVisibility(View.GONE); }
		
	}
	
	/**
	 * Maps an item to a view type through a chain of rules, where each later rule may override the
	 * earlier result. Ads give 99 at once. Image and description settings pick 0, 1, 2 or 4, a
	 * short-description rule may force 1, tablet mode forces 1 or 3, text items may become 5, and
	 * live mode may force 6. It is called for the same position by getItemViewType and
	 * onBindViewHolder, so both calls must agree.
	 */
	private int getLayoutType(int position) {
		
		if(newsList == null) return 999;
		if(position >= newsList.size()) return 999;
		
		int layout = 0;
		RssFeedModel rssemodel = newsList.get(position);
		if(rssemodel.native_ad != null) {			//ad
			layout = 99;
			return layout;
		}		//end ad

		layout = 0;		//all false
		boolean ok_desc = false;
		boolean ok_img = false;
		// Tablet mode needs both the tablet flag and v_on_layout set to 2.
		boolean ok_tab = (MainScreen.v_on_layout == 2) & MainScreen.tablet;

		//checks
		if(MainScreen.v_on_images && rssemodel.image != null && !rssemodel.image.isEmpty()) { ok_img = true; }			//img true only if there is an image
		// True for an item without an image whose description is empty or switched off, and for
		// every item when v_on_layout is 1. An image overrides it just below.
		if((rssemodel.description.isEmpty() & !ok_img) || (!MainScreen.v_on_desc & !ok_img) || MainScreen.v_on_layout == 1) { ok_desc = true;	}		//no description to show, or compact layout selected

		if(ok_desc) { layout = 1; }
		if(ok_img) { //set image layout
			// Trace: positions 0, 3, 7, 11 … get 4. For the other positions, v_im_size above 60
			// gives 0; otherwise positions 1, 2, 4, 5, 6 give 2, 1, 1, 2, 1. A v_im_size of
			// exactly 60 falls through to the alternating branch.
			if((position+1)%4 == 0 || position == 0 ) {			//large image for the first and every fourth item
				layout = 4;
			}
			else if(MainScreen.v_im_size > 60) {
				layout = 0;
			}
			else if((position+1)%2 != 0) {			//image alternate layout
				layout = 1;
			}
			else { layout = 2; }
			if(MainScreen.livemode) {
				// In live mode, capcoada "2" forces the large layout whatever the position.
				if(rssemodel.capcoada.equals("2")) layout = 4;
			}
		}

		// Needs v_on_layout 0, a description under 90 characters and v_im_size below 60; &
		// evaluates all three. For example, a layout-2 item at position 5 with a 50-character
		// description becomes 1, while 4 is kept.
		if( (MainScreen.v_on_layout == 0) & (rssemodel.description.length()<90) & (MainScreen.v_im_size<60)) {			//for smaller images alternate layout
			if(layout != 4) layout = 1;
		}

		// Overrides every earlier result, including 4: positions 0, 3, 6 … get 1 and the rest get
		// 3. The description is also cut to 90 characters in the list item itself, so later binds
		// see the shortened text.
		if(ok_tab) {
			if(position % 3 == 0) { layout = 1; }
			else { layout = 3; }
			if(rssemodel.description.length() > 90) {
				rssemodel.description = rssemodel.description.substring(0,90);
			}
		}

		// Only an item without an image that is still at 0 can become 5. Outside tablet mode that
		// happens at positions 0, 5, 10 …, or in live mode for any item with capcoada "2".
		if(layout == 0 & !ok_img) {
            boolean check_tab = !ok_tab & (position%5 == 0);
			if(check_tab) layout = 5;
            if(MainScreen.livemode) {
                if(rssemodel.capcoada.equals("2") && !ok_tab)       //zsb - head on cap coada
                    layout = 5;
            }
		}

        // Live-mode rules are applied last. capcoada "1" forces 6 outside tablet mode, even over 4
        // or 5.
        if(MainScreen.livemode) {
            if(rssemodel.capcoada.equals("1") && !ok_tab)           //zsb - simple head on cap coada
                layout = 6;
			if(layout == 1 && position == 0 && ok_img && !ok_tab) {
				layout = 5;				//zsb -> h header = 5
			}
        }

		return layout;
	}
	
	/**
	 * Changes the shared flag for holders bound after the call. An animation that has already
	 * started keeps running.
	 */
	static void do_anim(boolean op) {
		//toggles the fade animation
		do_anim = op;
	}

}
