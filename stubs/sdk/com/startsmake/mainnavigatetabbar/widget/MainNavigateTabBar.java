/* Stand-in for the MainNavigateTabBar widget (com.startsmake), which no registry serves. */
package com.startsmake.mainnavigatetabbar.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MainNavigateTabBar widget, which no registry serves: a bottom tab bar that
 * holds the fragment area above its row of tabs. Tapping a tab shows its fragment (added once,
 * then shown and hidden) and colours the tab's icon and label as selected.
 */
public class MainNavigateTabBar extends LinearLayout {

    private static final String KEY_SELECTED = "MainNavigateTabBar.selected";

    /** The tab selected when the bar is first shown. */
    public int mDefaultSelectedTab = 0;

    private final FrameLayout container;
    private final LinearLayout tabRow;
    private final List<Class<?>> fragmentClasses = new ArrayList<Class<?>>();
    private final List<TabParam> params = new ArrayList<TabParam>();
    private final List<View> tabViews = new ArrayList<View>();
    private int selectedTab = -1;
    private int restoredTab = -1;
    private int tabTextColor = 0xFF000000;
    private int selectedTabTextColor = 0xFF2BB673;

    public MainNavigateTabBar(Context context) {
        this(context, null);
    }

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        container.setId(View.generateViewId());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(HORIZONTAL);
        tabRow.setBackgroundColor(0xFFF7F7F7);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Icon, selected icon and label of one tab; 0 icons show none. */
    public static class TabParam {
        public int iconResId;
        public int iconSelectedResId;
        public String title;

        public TabParam(int iconResId, int iconSelectedResId, String title) {
            this.iconResId = iconResId;
            this.iconSelectedResId = iconSelectedResId;
            this.title = title;
        }
    }

    /** Adds a tab showing a fragment of the given class; null makes a slot that shows nothing. */
    public void addTab(Class<?> fragmentClass, TabParam param, Context context) {
        final int index = params.size();
        fragmentClasses.add(fragmentClass);
        params.add(param);
        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 8, 0, 8);
        ImageView icon = new ImageView(context);
        if (param.iconResId != 0) {
            icon.setImageResource(param.iconResId);
        }
        tab.addView(icon, new LayoutParams(56, 56));
        TextView label = new TextView(context);
        label.setText(param.title);
        label.setTextColor(tabTextColor);
        label.setTextSize(12);
        tab.addView(label);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentSelectedTab(index);
            }
        });
        tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tabViews.add(tab);
    }

    public void setTabTextColor(int color) {
        tabTextColor = color;
        refreshTabs();
    }

    public void setSelectedTabTextColor(int color) {
        selectedTabTextColor = color;
        refreshTabs();
    }

    public int getCurrentSelectedTab() {
        return selectedTab;
    }

    /** Shows the tab's fragment; a slot without a fragment is not selectable. */
    public void setCurrentSelectedTab(int index) {
        if (index < 0 || index >= params.size() || fragmentClasses.get(index) == null || index == selectedTab) {
            return;
        }
        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < params.size(); i++) {
            Fragment fragment = manager.findFragmentByTag(params.get(i).title);
            if (i == index) {
                if (fragment == null) {
                    fragment = Fragment.instantiate(getContext(), fragmentClasses.get(i).getName());
                    transaction.add(container.getId(), fragment, params.get(i).title);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        selectedTab = index;
        refreshTabs();
    }

    private void refreshTabs() {
        for (int i = 0; i < tabViews.size(); i++) {
            LinearLayout tab = (LinearLayout) tabViews.get(i);
            TabParam param = params.get(i);
            boolean selected = i == selectedTab;
            int icon = selected ? param.iconSelectedResId : param.iconResId;
            if (icon != 0) {
                ((ImageView) tab.getChildAt(0)).setImageResource(icon);
            }
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? selectedTabTextColor : tabTextColor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (selectedTab < 0) {
            setCurrentSelectedTab(restoredTab >= 0 ? restoredTab : mDefaultSelectedTab);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_SELECTED, selectedTab);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoredTab = savedInstanceState.getInt(KEY_SELECTED, -1);
        }
    }
}
