package com.garnetix.event;

import android.os.Handler;
import android.os.Looper;

import com.garnetix.event.handler.EventHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to every registered handler method annotated with Handle(EventClass),
 * including private ones and those declared in a handler's superclasses. Delivery is on the main
 * thread: a post from another thread is moved there.
 */
public class EventBus {

    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void unregister(EventHandler handler) {
        handlers.remove(handler);
    }

    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        for (EventHandler handler : handlers) {
            for (Class<?> clz = handler.getClass(); clz != EventHandler.class; clz = clz.getSuperclass()) {
                for (Method method : clz.getDeclaredMethods()) {
                    Handle handle = method.getAnnotation(Handle.class);
                    if (handle != null && handle.value().isInstance(event)) {
                        invoke(handler, method, event);
                    }
                }
            }
        }
    }

    private static void invoke(EventHandler handler, Method method, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(handler, event);
        } catch (InvocationTargetException e) {
            // A receiver's own failure surfaces as it would from a direct call.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
