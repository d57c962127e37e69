package com.evvenix.support.component.volley;

/**
 * A screen that listens to its DAO requests.
 */
public interface IVolleyListener extends AdvertDataListener {
}
