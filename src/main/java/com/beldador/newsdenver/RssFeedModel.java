/*
 * Plain holder for one feed entry or one native ad, filled by a single constructor call.
 * NewsAdapter reads these fields to pick and fill a card layout.
 */
package com.beldador.newsdenver;

import com.facebook.ads.NativeAd;

public class RssFeedModel {
	public String title;
	public String link;
	public String description;
	public String date;
	public String image;
	public String source;

	public String source_id;
	public String capcoada;

	public boolean cuimagine;

	public String the_cat;		//category

	/**
	 * When this is non-null, NewsAdapter shows the item as an ad card of type 99.
	 */
	public NativeAd native_ad;

	public RssFeedModel(String title, String link, String description,String date,String image,String source,String source_id,String capcoada, boolean cuimagine, String the_cat, NativeAd n_ad) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.date = date;
		this.image = image;
		this.source = source;
		this.source_id = source_id;
		this.capcoada = capcoada;
		this.cuimagine = cuimagine;
		this.the_cat = the_cat;
		this.native_ad = n_ad;
	}
}
