package com.mivarex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter over a fixed list of already inflated views (the intro pages of a teacher's home
 * page in FamousTeacherHomepage): page i shows views.get(i).
 */
public class TeacherReadmePagerAdapter extends PagerAdapter {

    private List<View> viewList;

    public TeacherReadmePagerAdapter(List<View> viewList) {
        // A null list gives zero pages instead of failing later.
        this.viewList = viewList != null ? viewList : new ArrayList<View>();
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the right test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        // These views are kept and reused, and a view can have only one parent; adding one still
        // attached elsewhere throws IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
