package com.evvenix.support.component.volley;

/**
 * Listener of a DAO request (same callbacks as {@link AdvertDataListener}).
 */
public interface RequestListener extends AdvertDataListener {
}
