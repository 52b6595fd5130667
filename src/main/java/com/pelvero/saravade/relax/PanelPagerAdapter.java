/*
 * Maps ViewPager positions to new panel fragments: position 0 gives Panel1Fragment, 1 gives
 * Panel2Fragment, and every other position gives Panel3Fragment, while getCount limits the pager
 * to three pages.
 */
package com.pelvero.saravade.relax;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Supplies the three home panels to the ViewPager, in page order.
 */
public class PanelPagerAdapter extends FragmentPagerAdapter {

    public PanelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Panel1Fragment();
            case 1:
                return new Panel2Fragment();
            // Position 2 lands here, and so would any larger or negative index.
            default:
                return new Panel3Fragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
