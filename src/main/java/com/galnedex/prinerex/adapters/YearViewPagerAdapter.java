/*
 * Pages through the years 1965 to 2014, one SetListFragment per page. Each page is a FrameLayout
 * whose view id is its year. instantiateItem adds the year's fragment into that container, and
 * destroyItem finds it again by the same id to remove it before dropping the view. When the
 * hosting context implements OnSetChoosenListener, it is subscribed to each fragment as its
 * set-choice listener.
 */
package com.galnedex.prinerex.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnedex.prinerex.fragments.SetListFragment;
import com.galnedex.prinerex.interfaces.OnSetChoosenListener;
import com.galnedex.prinerex.utils.SpecLogger;

import java.util.ArrayList;
import java.util.List;

public class YearViewPagerAdapter extends PagerAdapter {
    private Context context;
    private FragmentManager fm;
    private List<Integer> years;
    private SpecLogger logger = new SpecLogger(getClass().getSimpleName());

    private static final int START_DATE = 1965;
    private static final int END_DATE = 2014;

    public YearViewPagerAdapter(Context context, FragmentManager fm) {
        this.context = context;
        this.fm = fm;

        years = new ArrayList<>();
        // Both bounds are inclusive, giving 50 pages: position 0 is 1965 and position 49 is 2014.
        for (int i=START_DATE; i<=END_DATE; i++){
            years.add(i);
        }
    }


    public List<Integer> getYears() {
        return years;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        logger.showLog("insta item pos: " + position + " year: " + years.get(position));

        FrameLayout contentHolder = new FrameLayout(context);
        // Using the year as the id gives each live page a distinct container id. The fragment
        // transaction targets that id, and destroyItem looks it up.
        contentHolder.setId(years.get(position));
        contentHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SetListFragment fragment = SetListFragment.getInstance(years.get(position));
        if (context instanceof OnSetChoosenListener){
            fragment.subscribeOnSetChoosenListener((OnSetChoosenListener)context);
        }
        else {
            logger.showLog("Caller activity does not implements OnSetChoosenListener. but it should.");
        }

        fm.beginTransaction().add(contentHolder.getId(), fragment).commit();

        ((ViewPager)container).addView(contentHolder);

        return contentHolder;
    }

    @Override
    public int getCount() {
        return years.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison suffices.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        Fragment fragment = fm.findFragmentById(((View)view).getId());
        // The null check skips the remove when no fragment is attached to that container id.
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
        ((ViewPager)container).removeView((View)view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(years.get(position));
    }
}
