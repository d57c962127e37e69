/*
 * Declares nothing beyond BaseView and serves only as a distinct type.
 */
package com.aldatro.bus.sns.contract;

public interface FeedView extends BaseView {
}
