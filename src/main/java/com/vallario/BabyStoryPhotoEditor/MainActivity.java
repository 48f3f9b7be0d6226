/*
 * Hosts three swipeable pages. Two are FragmentDefFrames grids, each given a template category in
 * its arguments, and the third is a FragmentMyFrames page for the user's saved frames. Titles come
 * from PAGE_TITLES.
 */
package com.vallario.BabyStoryPhotoEditor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The launcher: the DEFAULT and FIRST templates and the user's own frames, one page each.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Its length sets the page count, so it must stay in step with the positions getItem handles.
     */
    private static final int[] PAGE_TITLES = {R.string.page_default, R.string.page_first, R.string.page_my_frames};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 2 is the user's frames and gets no arguments.
                if (position == 2) {
                    return new FragmentMyFrames();
                }
                Bundle args = new Bundle();
                // Position 0 lists DEFAULT and position 1 lists FIRST; both strings must match the
                // TEMPLATE_CATEGORY values DatabaseHandler seeds.
                args.putString("category", position == 0 ? "DEFAULT" : "FIRST");
                Fragment fragment = new FragmentDefFrames();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
    }
}
