package com.alrevik.kitapyurdulibrary.base;

/**
 * Lifecycle callbacks a host gets from the fragment it hosts.
 */
public interface FragmentListener {
    /**
     * Called when the hosted fragment is resumed.
     */
    void onFragmentResumed();

    /**
     * Called when the hosted fragment is paused.
     */
    void onFragmentPaused();

    /**
     * Called when the hosted fragment is stopped.
     */
    void onFragmentStopped();
}
