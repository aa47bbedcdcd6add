/*
 * Builds a fragment's content only once it has a view and is visible to the user. onCreateView
 * hands back an empty FrameLayout, and init fills it through onCreateViewLazy, either at once or
 * on the first visible hint. setUserVisibleHint and the lifecycle callbacks share isInit and
 * isStart. This makes onFragmentStartLazy and onFragmentStopLazy alternate, once per change of
 * visibility, and keeps the resume, pause and destroy hooks silent until init has run.
 */
package com.mivarex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the tab and page fragments: a page of a ViewPager builds its content only when it is
 * first shown (onCreateViewLazy), and the lazy start/resume/pause/stop calls follow its visibility.
 */
public class LazyFragment extends Fragment {

    private FrameLayout layout;
    private Bundle savedInstanceState;
    private boolean isInit;
    private boolean isStart;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that an init triggered later by setUserVisibleHint can still pass the bundle on
        // to onCreateViewLazy.
        this.savedInstanceState = savedInstanceState;
        layout = new FrameLayout(inflater.getContext());
        isInit = false;
        if (getUserVisibleHint()) {
            init();
        }
        return layout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView or after onDestroyView; with no layout there is
        // nothing to build into.
        if (layout == null) {
            return;
        }
        if (isVisibleToUser && !isInit) {
            init();
            // The fragment's onResume already ran while hidden and skipped onResumeLazy because
            // isInit was false, so the resume hook is fired here.
            onResumeLazy();
        }
        if (isInit) {
            if (isVisibleToUser && !isStart) {
                isStart = true;
                onFragmentStartLazy();
            } else if (!isVisibleToUser && isStart) {
                isStart = false;
                onFragmentStopLazy();
            }
        }
    }

    private void init() {
        isInit = true;
        onCreateViewLazy(savedInstanceState);
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    public void setContentView(int layoutResID) {
        // Clears first, so a second call replaces the content instead of stacking layouts.
        layout.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(layoutResID, layout, true);
    }

    public View findViewById(int id) {
        return layout == null ? null : layout.findViewById(id);
    }

    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isInit && !isStart && getUserVisibleHint()) {
            isStart = true;
            onFragmentStartLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            onPauseLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A hidden page already had onFragmentStopLazy from setUserVisibleHint(false), so the stop
        // is reported here only while the page is visible.
        if (isInit && isStart && getUserVisibleHint()) {
            isStart = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isInit) {
            onDestroyViewLazy();
        }
        // Resetting isInit makes a recreated view run onCreateViewLazy again.
        isInit = false;
        layout = null;
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }
}
