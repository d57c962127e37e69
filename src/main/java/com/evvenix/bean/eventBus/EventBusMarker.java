/*
 * Empty public class with no fields or methods, so instances carry no state.
 */
package com.evvenix.bean.eventBus;

public class EventBusMarker {
}
