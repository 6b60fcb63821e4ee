package com.zenderex.onefivexduplicatexapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Both touch handlers return false whatever super decides, so the pager never claims a gesture.
 * The superclass only sees touches while paging is enabled.
 */
public class FixedFilesViewPager extends ViewPager {

    private boolean enabled;

    public FixedFilesViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.enabled = true;

    }



    @Override

    public boolean onInterceptTouchEvent(MotionEvent event) {



        if (this.enabled) {

            super.onInterceptTouchEvent(event);

        }



        return false;

    }



    @Override

    public boolean onTouchEvent(MotionEvent event) {



        if (this.enabled) {

            super.onTouchEvent(event);

        }



        return false;

    }



    public void setPagingEnabled(boolean enabled) {

        this.enabled = enabled;

    }

}
