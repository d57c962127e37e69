/*
 * Adds no methods to BaseView and serves only as a distinct type.
 */
package com.aldatro.bus.sns.contract;

public interface DetailView extends BaseView {
}
