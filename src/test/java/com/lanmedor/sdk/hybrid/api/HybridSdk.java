package com.lanmedor.sdk.hybrid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calsadex.sdk.device.server.TerminalApplication;
import com.lanmedor.payment.host.PaymentHostApps;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: the hybrid SDK started afresh on each test's terminal, and callbacks that record their calls. */
public final class HybridSdk {
    /** What the recorders and data callbacks were called with: the method's name, then its arguments. */
    public final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<>());

    /** SDKManager.init on this test's terminal, readied for it, and its device thread run to its end. */
    public static HostApp init() throws InterruptedException {
        // Resets the terminal before init, so each test's init starts anew and does not reuse an
        // earlier test's SDK state.
        TerminalApplication.startHybridSdkAfresh();
        HostApp host = SDKManager.init(RuntimeEnvironment.getApplication());
        // Read after init, so this is the thread that this init started.
        Thread deviceThread = ReflectionHelpers.getStaticField(SDKManager.class, "singleton");
        TerminalApplication.settle(() -> !deviceThread.isAlive());
        // Fails the test if settle returned while the thread was still running.
        assertFalse("the SDK's device thread is still running", deviceThread.isAlive());
        return host;
    }

    /**
     * The one call recorded once the payment host app that the call started (if it started one) answered, or, with
     * cancel, answered that its user cancelled.
     */
    public static List<Object> answered(boolean cancel, Consumer<HybridSdk> call) {
        // A fresh recorder, so the single call counted below can only come from this call.
        HybridSdk got = new HybridSdk();
        call.accept(got);
        if (cancel) {
            PaymentHostApps.cancel();
        } else {
            PaymentHostApps.answer();
        }
        // No settling happens between the answer and this check, so the callback must have run by
        // the time answer() or cancel() returns.
        assertEquals(1, got.calls.size());
        return got.calls.get(0);
    }

    /** A callback of the given interface that records each call. */
    public <T> T recorder(Class<T> type) {
        // Methods without arguments get null args from the proxy. The handler returns null, so
        // this suits only interfaces whose methods return void or an object. A primitive return
        // would throw. equals, hashCode and toString also go through this handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> call = new ArrayList<>(List.of(method.getName()));
            call.addAll(args == null ? List.of() : Arrays.asList(args));
            calls.add(call);
            return null;
        }));
    }

    /** A data callback that records its values under the name given. */
    DataCallback data(String name) {
        return params -> {
            List<Object> call = new ArrayList<>(List.of(name));
            call.addAll(Arrays.asList(params));
            calls.add(call);
        };
    }

    /** Settles until a call was recorded under the name given, and returns the last such. */
    List<Object> awaitCall(String name) throws InterruptedException {
        // Earlier matching calls may also be in the list. This returns null if settle gives up
        // before any call arrives.
        TerminalApplication.settle(() -> last(name) != null);
        return last(name);
    }

    private List<Object> last(String name) {
        // Holds the list's own lock so that a clear or add from another thread cannot change it
        // between size() and get().
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).get(0).equals(name)) {
                    return calls.get(i);
                }
            }
            return null;
        }
    }
}
