/*
 * Lets a fragment ask its host to collect the files again.
 */
package com.zenderex.onefivexduplicatexapp.listeners;

public interface CollectRequiredDataListener {
    void collectRequiredData();
}
