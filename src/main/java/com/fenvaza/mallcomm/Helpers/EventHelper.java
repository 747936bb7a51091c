package com.fenvaza.mallcomm.Helpers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import app.util.ObjectUtils;

import core.Subscriber;

import events.ActionEvent;
import events.EventData;

import states.PostState;

public class EventHelper {

    /**
     * The states an action event reaches: every shown state of the event's source category, in
     * the order they were shown, mapped by fn; null results and those pred rejects are left out.
     */
    public static <D extends EventData, T> List<T> collectSubscribers(final ActionEvent event, final Function<D, T> fn, final Predicate<T> pred) {
        final List<T> found = new ArrayList<>();
        EventBus.getDefault().post(new Subscriber() {
            @Override
            @SuppressWarnings("unchecked")
            public void onEvent(Object target) {
                PostState state = ((EventData)target).cast(PostState.class);
                if (state != null && state.category.getId() == event.getSource().getId()) {
                    T value = fn.apply((D)target);
                    if (value != null && pred.test(value)) {
                        found.add(value);
                    }
                }
            }
        });
        return found;
    }

    /**
     * Maps each entry by fn and keeps the first limit results that pred accepts.
     */
    public static <D, R> List<R> takeMatching(List<D> items, long limit, Function<D, R> fn, Predicate<R> pred) {
        List<R> found = new ArrayList<>();
        for (D item : items) {
            if (found.size() >= limit) {
                break;
            }
            R value = fn.apply(item);
            if (pred.test(value)) {
                found.add(value);
            }
        }
        return found;
    }

    public static boolean equal(Object a, Object b) {
        return ObjectUtils.equal(a, b);
    }
}
