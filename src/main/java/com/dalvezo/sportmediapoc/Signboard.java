package com.dalvezo.sportmediapoc;

import android.view.View;

/**
 * The scoreboard over the main view (tvNYMScore8, tvNYMR, tvNYMH). It stays hidden until the live
 * clip has a second to show, then follows that second.
 */
public class Signboard {
    private static final int[] BOARD_IDS = {R.id.tvNYMScore8, R.id.tvNYMR, R.id.tvNYMH};

    private View mainView;
    private int second = -1;

    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    /**
     * Brings the board to the given second of the live clip; the same second is drawn once.
     */
    public void draw(int second) {
        if (second == this.second) {
            return;
        }
        this.second = second;
        for (int id : BOARD_IDS) {
            View view = mainView.findViewById(id);
            view.setVisibility(View.VISIBLE);
            view.invalidate();
        }
    }
}
