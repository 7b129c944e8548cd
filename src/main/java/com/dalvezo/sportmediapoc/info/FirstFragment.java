package com.dalvezo.sportmediapoc.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvezo.sportmediapoc.R;

/**
 * The info page. Its scrolling drives the collapsing toolbar, so turning it off pins the toolbar.
 * The choice is kept until the page's view exists, and the instance lives until it is destroyed.
 */
public class FirstFragment extends Fragment {
    private static FirstFragment instance;

    private boolean scrollEnabled = true;

    public static FirstFragment getInstance() {
        if (instance == null) {
            instance = new FirstFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    public void disableScroll() {
        scrollEnabled = false;
        applyScroll();
    }

    public void enableScroll() {
        scrollEnabled = true;
        applyScroll();
    }

    private void applyScroll() {
        View view = getView();
        if (view != null) {
            view.setNestedScrollingEnabled(scrollEnabled);
        }
    }
}
