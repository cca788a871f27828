/*
 * Lets a view decide which part of its window receives touches by reaching
 * ViewTreeObserver.OnComputeInternalInsetsListener only through reflection. registerInsetsListener
 * builds a dynamic proxy for that interface, backed by InsetsListenerHandler, and adds it to the
 * view's ViewTreeObserver. The returned object is the handle the caller keeps and later passes to
 * unregisterInsetsListener. On each inset computation the handler copies the adapter's rectangle
 * into touchableRegion and sets the insets mode held in touchableInsetsMode. Reflection failures
 * are logged and become an empty result or a no-op.
 */
package com.huawei.android.hwshare.utils;

import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Optional;

public class FloatBallViewUtil {
    private static final String TAG = "FloatBallViewUtil";

    /**
     * registerOnComputeInternalInsetsListener
     *
     * @param view view
     * @param adapter touchable region adapter
     * @return Optional listener object
     */
    public static Optional<Object> registerInsetsListener(View view, TouchableRegionAdapter adapter) {
        // A null view or adapter returns an empty Optional without touching the observer.
        if (view == null) {
            HwShareLog.logDetail(TAG, "registerOnComputeInternalInsetsListener , params view is null");
            return Optional.empty();
        }
        if (adapter == null) {
            HwShareLog.logDetail(TAG, "registerOnComputeInternalInsetsListener , params adapter is null");
            return Optional.empty();
        }
        Object listener;
        try {
            HwShareLog.logDetail(TAG, "registerOnComputeInternalInsetsListener");
            // The interface is looked up by name at runtime, so there is no compile-time
            // dependency on it.
            Class<?> listenerClass = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            // The proxy routes every interface call to an InsetsListenerHandler that holds the
            // adapter.
            listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    new Class[] { listenerClass }, new InsetsListenerHandler(adapter));

            ViewTreeObserver observer = view.getViewTreeObserver();
            // getMethod finds the public adder on the observer's runtime class, with a parameter
            // typed by the proxied interface.
            final Method addListener = observer.getClass().getMethod("addOnComputeInternalInsetsListener",
                    listenerClass);
            // If this throws, the catch returns empty, so a listener is returned only after it has
            // been added.
            addListener.invoke(observer, listener);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            HwShareLog.logError(TAG, "registerOnComputeInternalInsetsListener error");
            return Optional.empty();
        }
        // Callers must keep this instance for removal, because the proxy compares equal only to
        // itself.
        return Optional.of(listener);
    }

    /**
     * unRegisterOnComputeInternalInsetsListener
     *
     * @param view view
     * @param listener Object
     */
    public static void unregisterInsetsListener(View view, Object listener) {
        HwShareLog.logDetail(TAG, "unRegisterOnComputeInternalInsetsListener::listener=" + listener);
        if (view == null) {
            HwShareLog.logError(TAG, "unRegisterOnComputeInternalInsetsListener , params view is null");
            return;
        }
        // A null listener, such as the unwrapped value of an empty register result, is logged and
        // ignored.
        if (listener == null) {
            HwShareLog.logError(TAG, "unRegisterOnComputeInternalInsetsListener , params listener is null");
            return;
        }

        try {
            Class<?> listenerClass = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            ViewTreeObserver observer = view.getViewTreeObserver();
            // Removal uses reflection as registration does; any failure is only logged.
            final Method removeListener = observer.getClass().getDeclaredMethod(
                    "removeOnComputeInternalInsetsListener", listenerClass);
            removeListener.invoke(observer, listener);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            HwShareLog.logError(TAG, "unRegisterOnComputeInternalInsetsListener error");
        }
    }

    public interface TouchableRegionAdapter {
        /**
         * get current view's touchable region
         *
         * @return touchable rect
         */
        Rect getTouchableRegion();
    }

    /**
     * Handles calls on the proxy listener. It acts on onComputeInternalInsets, answers equals by
     * identity, and returns null for every other method.
     */
    static class InsetsListenerHandler implements InvocationHandler {
        // touchable insets mode that uses the touchable region
        private static final Object touchableInsetsMode = 3;

        /**
         * Set once at construction; a null adapter turns inset callbacks into a no-op.
         */
        private TouchableRegionAdapter adapter;

        private InsetsListenerHandler(TouchableRegionAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // equals is answered before the other checks, so the proxy compares equal only to
            // itself.
            if (method != null && "equals".equals(method.getName()) && args != null && args.length == 1) {
                return proxy == args[0];
            }
            if (method == null || args == null) {
                HwShareLog.logError(TAG, "MyInvocationHandler invoke, method or args is null");
                return null;
            }
            if (!"onComputeInternalInsets".equals(method.getName())) {
                return null;
            }
            if (args.length < 1 || adapter == null) {
                HwShareLog.logError(TAG, "MyInvocationHandler invoke, mAdapter is null or args.length < 1");
                return null;
            }
            try {
                // args[0] is the insets info object, and its field and setter are looked up on its
                // runtime class.
                Object component = args[0];
                Field touchableRegion = component.getClass().getField("touchableRegion");
                Object region = touchableRegion.get(component);
                // The region is overwritten only when the field holds a Region, but the mode below
                // is set either way.
                if (region instanceof Region) {
                    ((Region) region).set(adapter.getTouchableRegion());
                }
                final Method setInsetsMethod = component.getClass().getMethod("setTouchableInsets", int.class);
                // Passing the boxed constant works because Method.invoke unboxes it for the int
                // parameter.
                return setInsetsMethod.invoke(component, touchableInsetsMode);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                    | NoSuchFieldException e) {
                HwShareLog.logError(TAG, "MyInvocationHandler invoke error");
            }
            // After a reflection failure, or once the setter has run, null is returned as for a
            // void method.
            return null;
        }
    }
}
