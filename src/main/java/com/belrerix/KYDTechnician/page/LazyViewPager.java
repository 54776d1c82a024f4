/*
 * Plain ViewPager subclass that adds no behaviour, only the two standard constructors for code and
 * XML.
 */
package com.belrerix.KYDTechnician.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 订单页的 ViewPager
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
