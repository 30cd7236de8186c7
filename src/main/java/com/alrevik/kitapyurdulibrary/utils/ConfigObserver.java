package com.alrevik.kitapyurdulibrary.utils;

import java.util.Observable;

/**
 * Tells its observers that the remote config fetch has ended, whether it succeeded or not.
 */
public class ConfigObserver extends Observable {

    private static ConfigObserver instance;

    private ConfigObserver() {
    }

    public static synchronized ConfigObserver getInstance() {
        if (instance == null) {
            instance = new ConfigObserver();
        }
        return instance;
    }

    public void notifyConfigFetched() {
        setChanged();
        notifyObservers();
    }
}
