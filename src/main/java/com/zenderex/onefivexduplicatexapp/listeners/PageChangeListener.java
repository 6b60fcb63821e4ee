/*
 * Lets fragments ask their host to switch pages or toggle the action bar.
 */
package com.zenderex.onefivexduplicatexapp.listeners;

import java.util.ArrayList;

public interface PageChangeListener {
    void onPageChanged(int page, ArrayList typeList);

    void hideToolbar(boolean hide);
}
