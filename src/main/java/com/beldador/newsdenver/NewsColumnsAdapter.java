/*
 * Adds grid spacing between RecyclerView items. getItemOffsets works out each item's column from
 * its adapter position and splits mSpacing between neighbouring columns; the outer edges are
 * padded only when mIncludeEdge is set.
 */
package com.beldador.newsdenver;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NewsColumnsAdapter extends RecyclerView.ItemDecoration {

	private int mSpanCount;
	private int mSpacing;
	private boolean mIncludeEdge;

	NewsColumnsAdapter(int spanCount,int spacing,boolean includeEdge) {
		this.mSpanCount = spanCount;
		this.mSpacing = spacing;
		this.mIncludeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect,View view,RecyclerView parent,RecyclerView.State state) {

		int position = parent.getChildAdapterPosition(view);
		int column = position % mSpanCount;

		if(mIncludeEdge) {
			// For example, with 3 columns and spacing 30, left/right are 30/10, 20/20 and 10/30,
			// so each inner gap totals 30 and both edges get 30.
			outRect.left = mSpacing - column*mSpacing / mSpanCount;
			outRect.right = (column + 1)*mSpacing / mSpanCount;

			if(position < mSpanCount) {
				outRect.top = mSpacing;
			}

			outRect.bottom = mSpacing;
		}
		else {
			outRect.left = column*mSpacing / mSpanCount;
			outRect.right = mSpacing - (column + 1)*mSpacing/mSpanCount;
			if(position < mSpanCount) {
				outRect.top = mSpacing;
			}
		}
	}
}
