package com.zenderex.onefivexduplicatexapp.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Both touch handlers return super's answer while paging is enabled, and false while it is
 * disabled, so the pager claims no gesture then.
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

            return super.onInterceptTouchEvent(event);

        }



        return false;

    }



    @Override

    public boolean onTouchEvent(MotionEvent event) {



        if (this.enabled) {

            return super.onTouchEvent(event);

        }



        return false;

    }



    public void setPagingEnabled(boolean enabled) {

        this.enabled = enabled;

    }

}
