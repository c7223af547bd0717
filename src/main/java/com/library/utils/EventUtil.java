/*
 * Thin wrapper around the default EventBus instance. A subscriber gets events only between
 * register and unregister, and post delivers an event to whoever is registered at that moment.
 */
package com.library.utils;

import org.greenrobot.eventbus.EventBus;

public class EventUtil {

    private EventUtil() {
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
