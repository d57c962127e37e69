package com.aldatro.bus.sns.event;

/**
 * Carries no data; the event type alone is the message.
 */
public class BusEvent {
}
