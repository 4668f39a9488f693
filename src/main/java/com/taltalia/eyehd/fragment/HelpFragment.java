/*
 * Shows a three-page guide in a ViewPager inside the help screen. onCreateView inflates each page
 * from its own layout into mViewList, and the inner adapter serves those views to the pager. A
 * page-change listener keeps the indicator and the caption text in step with the page on screen.
 * The back image pops the child back stack of the parent ConfigFragment, which is looked up on the
 * first click and then kept.
 */
package com.taltalia.eyehd.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.eyehd.R;
import com.taltalia.eyehd.app.BaseFrg;
import com.taltalia.eyehd.widget.ButtonStart;
import com.taltalia.eyehd.widget.ViewPagerIndicatorView;

import java.util.ArrayList;

/**
 * @ClassName: HelpFragment.java
 */
public class HelpFragment extends BaseFrg implements View.OnClickListener {

    private View mView;
    private ConfigFragment parent;
    private ViewPager viewPager;

    private ViewPagerIndicatorView indicator;
    private ButtonStart btStart;
    private String passProtect;

    private EditText et;
    /**
     * Page views of the guide; built anew in each onCreateView, and their order in mViewList is
     * the page order.
     */
    ArrayList<View> mViewList = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    private ImageView mBackImg;
    private TextView textViewPagerName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_help, null);
        mLayoutInflater = getInflater();
        // onCreateView can run again when the view is recreated; without clearing, the list would
        // grow to 6, 9, … pages and the adapter count would grow with it.
        mViewList.clear();
        mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide1, null));
        mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide2, null));
        mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide3, null));
        MyPagerAdapter adapter = new MyPagerAdapter();
        viewPager = (ViewPager) mView.findViewById(R.id.view_pager);
        indicator = (ViewPagerIndicatorView) mView.findViewById(R.id.viewPagerIndicatorView1);
        viewPager.setAdapter(adapter);
        textViewPagerName = (TextView) mView.findViewById(R.id.view_pager_text);
        // onPageSelected does not fire for the page shown first, so the caption for index 0 is set
        // here. R.array.guide_test needs at least as many entries as mViewList (three) or the
        // lookup by position throws.
        textViewPagerName.setText(getResources().getStringArray(R.array.guide_test)[0]);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.setSelectedIndex(position);
                // Forces the indicator to redraw so the new selected index shows at once.
                indicator.invalidate();
                textViewPagerName.setText(getResources().getStringArray(R.array.guide_test)[position]);
            }
        });

        mBackImg = (ImageView) mView.findViewById(R.id.iv_back);
        mBackImg.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // Assumes the parent fragment is a ConfigFragment; the cast throws otherwise. The
        // reference is cached after the first click.
        if (parent == null) {
            parent = (ConfigFragment) getParentFragment();
        }
        switch (v.getId()) {
            case R.id.iv_back:
                parent.getChildFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Pages are the View objects held in mViewList, so each page's key is the view itself and
     * isViewFromObject only compares identity.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position), 0);
            // Returning the view as the key matches the identity test in isViewFromObject.
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
