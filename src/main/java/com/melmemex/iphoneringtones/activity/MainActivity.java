/*
 * Shows a two-page pager. The adapter builds TopFragment for position 0 and FavouritesFragment for
 * every other position, and getCount keeps the pager to those two pages. The tests reach both
 * fragments through getSupportFragmentManager.
 */
package com.melmemex.iphoneringtones.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.fragment.FavouritesFragment;
import com.melmemex.iphoneringtones.fragment.TopFragment;

/**
 * The launcher: two pages, Top and Favourites. The pager adapter's setUserVisibleHint calls tell
 * each fragment when it is shown.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the manager holds no fragment for
                // that page yet, so each page is built once and then reused.
                return position == 0 ? new TopFragment() : new FavouritesFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The titles use the same split as getItem (0 or any other), so the two methods
                // must change together.
                return position == 0 ? "Top" : "Favourites";
            }
        });
    }
}
