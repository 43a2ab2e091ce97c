// Stand-in for Audience Network, an ad service not rebuilt here: the members News Denver calls, in the SDK's shapes.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdIconView extends FrameLayout {
	public AdIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
