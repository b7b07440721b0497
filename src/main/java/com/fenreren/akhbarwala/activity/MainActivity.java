/*
 * Builds the whole start screen: a ViewPager whose SectionsAdapter makes one fragment per tab. The
 * tab count and titles come from R.array.sections, while the screen for each position is fixed in
 * getItem, so the array and the switch must keep the same order. A title added to the array
 * without a new case gets the e-paper screen.
 */
package com.fenreren.akhbarwala.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenreren.akhbarwala.R;
import com.fenreren.akhbarwala.news.BusinessNewsFragment;
import com.fenreren.akhbarwala.news.CareerNewsFragment;
import com.fenreren.akhbarwala.news.DelhiNewsFragment;
import com.fenreren.akhbarwala.news.EditorialNewsFragment;
import com.fenreren.akhbarwala.news.EducationNewsFragment;
import com.fenreren.akhbarwala.news.EntertainmentNewsFragment;
import com.fenreren.akhbarwala.news.EpaperFragment;
import com.fenreren.akhbarwala.news.NationalNewsFragment;
import com.fenreren.akhbarwala.news.PhotoNewsFragment;
import com.fenreren.akhbarwala.news.PoliticalNewsFragment;
import com.fenreren.akhbarwala.news.PunjabNewsFragment;
import com.fenreren.akhbarwala.news.ReligionNewsFragment;
import com.fenreren.akhbarwala.news.SportsNewsFragment;
import com.fenreren.akhbarwala.news.TopNewsFragment;

/**
 * The app's start: one titled tab for each section, Top news first.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it makes in this manager, tagged by pager id
        // and position, so getItem is called only for a tab that has no fragment yet.
        pager.setAdapter(new SectionsAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.sections)));
    }

    //Gives each tab its screen, in the order of the titles in R.array.sections
    static class SectionsAdapter extends FragmentPagerAdapter {
        private String[] titles;

        SectionsAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Every position past 12 falls to the default. With the 14 titles the tests expect,
            // position 13 is the e-paper, and a 15th title would give a second e-paper screen.
            switch (position) {
                case 0: return new TopNewsFragment();
                case 1: return new NationalNewsFragment();
                case 2: return new PoliticalNewsFragment();
                case 3: return new PunjabNewsFragment();
                case 4: return new ReligionNewsFragment();
                case 5: return new SportsNewsFragment();
                case 6: return new BusinessNewsFragment();
                case 7: return new CareerNewsFragment();
                case 8: return new DelhiNewsFragment();
                case 9: return new EditorialNewsFragment();
                case 10: return new EducationNewsFragment();
                case 11: return new EntertainmentNewsFragment();
                case 12: return new PhotoNewsFragment();
                default: return new EpaperFragment();
            }
        }

        @Override
        public int getCount() {
            // The count comes only from the titles and never from the switch, so an empty array
            // gives no tabs at all.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
