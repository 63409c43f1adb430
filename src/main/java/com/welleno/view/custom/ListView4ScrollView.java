/*
 * Adds nothing to NoScrollListView, so it measures itself to the full height of its rows in the
 * same way.
 */
package com.welleno.view.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A NoScrollListView under the name the layouts inside a ScrollView use.
 */
public class ListView4ScrollView extends NoScrollListView {

	public ListView4ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
