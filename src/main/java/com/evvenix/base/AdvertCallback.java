package com.evvenix.base;

/**
 * Told when a shown advert (the splash advert) has finished.
 */
public interface AdvertCallback {

    void onFinish();
}
