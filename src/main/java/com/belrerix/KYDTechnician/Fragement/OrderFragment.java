/*
 * Hosts three order lists in a LazyViewPager, in the order GoingFragment, OverFragment,
 * AllFragment, and keeps a header strip in step with the visible page. A swipe changes the header
 * through onPageSelected and a tab tap through onClick; both use the same background for the same
 * index. initViews must finish its setup before calling initData, since initData needs pager, fm
 * and the filled fragments list.
 */
package com.belrerix.KYDTechnician.Fragement;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.activity.EwmActivity;
import com.belrerix.KYDTechnician.page.LazyViewPager;
import com.belrerix.KYDTechnician.page.MyPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements  View.OnClickListener {

	private LazyViewPager pager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private LinearLayout rl_order;
	private RelativeLayout rl_going;
	private RelativeLayout rl_over;
	private RelativeLayout rl_all;
	private Button pay_ewm;
	private FragmentManager fm;
	protected GoingFragment doingFragment;
	protected OverFragment overFragment;

	@Override
	public View initViews() {
		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		fm = getChildFragmentManager();
		View view = View.inflate(mActivity, R.layout.order_layout, null);
		pager = (LazyViewPager) view.findViewById(R.id.order_viewpager);
		rl_going = (RelativeLayout) view.findViewById(R.id.rl_going);
		rl_order = (LinearLayout) view.findViewById(R.id.rl_order);
		rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
		rl_over = (RelativeLayout) view.findViewById(R.id.rl_over);
		pay_ewm = (Button) view.findViewById(R.id.pay_ewm);
		pay_ewm.setOnClickListener(this);
		rl_all.setOnClickListener(this);
		rl_over.setOnClickListener(this);
		rl_going.setOnClickListener(this);
		pager.setCurrentItem(0);
		fragments.clear();// 界面重建时换上新的三页，不再追加
		fragments.add(new GoingFragment());
		fragments.add(new OverFragment());
		fragments.add(new AllFragment());
		initData();
		return view;
	}

	@Override
	public void onDetach() {
	    super.onDetach();

	    // drop the support library's child fragment manager so a re-attach starts with a fresh one
	    try {
	        // Throws RuntimeException if the support library has no such private field, so
	        // detaching would crash rather than carry on.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	public void initData() {
		
		// The adapter gets the fragments list itself; indices 0, 1 and 2 below are the three pages
		// in the order initViews added them.
		pager.setAdapter(new MyPagerAdapter(fm, fragments));
		pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			


			@Override
			public void onPageSelected(int arg0) {
			 switch (arg0) {
			case 0:
				rl_order.setBackgroundResource(R.drawable.top_going);
				 break;
			case 1:
				rl_order.setBackgroundResource(R.drawable.top_finish);
				break;
			case 2:
				rl_order.setBackgroundResource(R.drawable.top_all);
				break;
			}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		

	}

	@Override
	public void onClick(View v) {
		// A tab tap sets the header directly as well as moving the pager, so the background is
		// right even when the pager is already on that page.
		switch (v.getId()) {
		case R.id.pay_ewm:
			Intent intent = new Intent(mActivity,EwmActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_going:
			rl_order.setBackgroundResource(R.drawable.top_going);
			pager.setCurrentItem(0);
			break;
		case R.id.rl_over:
			rl_order.setBackgroundResource(R.drawable.top_finish);
			pager.setCurrentItem(1);
			break;
		case R.id.rl_all:
			rl_order.setBackgroundResource(R.drawable.top_all);
			pager.setCurrentItem(2);
			break;
		}
	}

}
