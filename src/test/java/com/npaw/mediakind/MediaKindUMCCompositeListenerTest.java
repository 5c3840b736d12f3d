/*
 * Checks that MediaKindUMCCompositeListener passes every ImcManagerListener callback to each added
 * listener in the order they were added, and stops after removal. Recording proxies stand in for
 * the listeners, and each interface method is invoked reflectively, so a callback that is not
 * forwarded shows up as a missing entry.
 */
package com.npaw.mediakind;

import static org.junit.Assert.assertEquals;

import com.azuki.android.imc.ImcManagerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaKindUMCCompositeListenerTest {

    private final List<String> calls = new ArrayList<>();

    private ImcManagerListener recorder(String name) {
        return (ImcManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ImcManagerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        // equals is answered by identity instead of being recorded, because
                        // returning null for its boolean result would throw. It also lets removal
                        // match the listener.
                        return proxy == args[0];
                    }
                    calls.add(name + ":" + method.getName() + "/" + method.getParameterCount());
                    return null;
                });
    }

    /** Calls every callback, each with zero, null or false arguments, and lists what each listener should get. */
    private List<String> callEach(MediaKindUMCCompositeListener composite, String... names) throws Exception {
        List<String> expected = new ArrayList<>();
        for (Method method : ImcManagerListener.class.getMethods()) {
            Object[] args = new Object[method.getParameterCount()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                // Method.invoke rejects null for primitive parameters, so int, long and boolean
                // get zero or false.
                args[i] = types[i] == int.class ? 0 : types[i] == long.class ? 0L : types[i] == boolean.class ? false : null;
            }
            method.invoke(composite, args);
            for (String name : names) {
                expected.add(name + ":" + method.getName() + "/" + args.length);
            }
        }
        return expected;
    }

    @Test
    public void everyCallbackReachesEachListenerInOrderUntilRemoved() throws Exception {
        MediaKindUMCCompositeListener composite = new MediaKindUMCCompositeListener();
        ImcManagerListener first = recorder("first");
        composite.addListener(first);
        composite.addListener(recorder("second"));

        List<String> expected = callEach(composite, "first", "second");
        // 17 callbacks times two listeners gives 34, so adding or dropping an interface method
        // fails here.
        assertEquals(34, expected.size());
        assertEquals(expected, calls);

        calls.clear();
        composite.removeListener(first);
        assertEquals(callEach(composite, "second"), calls);
    }
}
