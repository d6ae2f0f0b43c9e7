/*
 * Hosts a ViewPager with a sliding tab strip that has one TourListFragment page per tour service
 * passed in the "service_list" argument. onCreateView reads that list and its size, and
 * onViewCreated attaches a tabPageAdapter on the child fragment manager and links the tab strip to
 * the pager. The adapter gives each page a 1-based tabNum and its service ID, titles tabs with
 * service names, and records the tags of the first two page fragments. setTab and
 * getCurrentTabNumber use mViewPager, so they work only after onViewCreated has run.
 */
package com.garnero.consumer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnero.consumer.vo.TourServiceVo;

import java.util.ArrayList;

public class TourListSlidingFragment extends Fragment {

    static final String LOG_TAG = "TourListSlidingFragment";
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    private Activity activity;
    private int serviceCount;
    private String[] places;
    private ArrayList<TourServiceVo> serviceList;

    /**
     * Both tags stay empty until the pager instantiates pages 0 and 1.
     */
    private String currentTag = "";
    private String myOrderTag = "";

    public TourListSlidingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // serviceCount follows the list size. Without arguments it stays 0, so the pager shows no
        // pages. A bundle lacking "service_list" makes size() throw.
        Bundle bundle = getArguments();
        if (bundle != null) {
            serviceList = bundle.getParcelableArrayList("service_list");
            this.serviceCount = serviceList.size();
        }

        return inflater.inflate(R.layout.fragment_sample, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // Pages live in this fragment's child manager, so they go with its view.
        mViewPager.setAdapter(new tabPageAdapter(getChildFragmentManager()));

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Pager adapter that creates one {@link TourListFragment} per tour service.
     * {@link #getPageTitle(int)} supplies the service name shown in the
     * {@link SlidingTabLayout}.
     */
    public class tabPageAdapter extends FragmentPagerAdapter {

        public tabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already held under this position's tag or
            // creates one through getItem, so the recorded tags match fragments that are alive.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    currentTag = f.getTag();
                    break;
                case 1:
                    myOrderTag = f.getTag();
                    break;
            }
            return f;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment page;
            page = new TourListFragment();
            Bundle bundle = new Bundle();
            // Pages receive tabNum one above their pager index: index 0 becomes tab 1.
            bundle.putInt("tabNum", position + 1);
            // Each service's ID goes to its page, and an ID of 0 or below makes that page skip
            // loading its list.
            bundle.putInt("serviceID", serviceList.get(position).getServiceID());
            page.setArguments(bundle);

            return page;
        }

        @Override
        public int getCount() {
            // Fixed when onCreateView runs, so a changed list needs a new fragment or a
            // notifyDataSetChanged call.
            return serviceCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles index the same list as getItem, so titles and pages stay in step.
            return serviceList.get(position).getServiceName();
        }
    }

    public void setTab(int tabNum) {
        // Takes a zero-based pager index, unlike the 1-based tabNum given to each page.
        mViewPager.setCurrentItem(tabNum);
    }

    public int getCurrentTabNumber() {
        return mViewPager.getCurrentItem();
    }

    public String getCurrentOrderTag() {
        return currentTag;
    }

    public String getMyOrderTag() {
        return myOrderTag;
    }

}
