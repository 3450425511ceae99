/*
 * Part of the device service stand-in (not a host of its own): what a test gives a reader device (a card held to it,
 * a swipe, a scanned code), with the waits of the device's blocking and listening calls and their result codes.
 */
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import java.util.ArrayDeque;

class DeviceInput<T> {
    static final int OK = 0;
    static final int INVALID_ARGUMENT = -102;
    static final int TIMEOUT = -106;
    static final int FORCE_CLOSED = -109;
    static final int NOT_OPEN = -112;
    static final int IDLE = 240;
    static final int CLOSED = 242;

    interface Done {
        void result(int code) throws RemoteException;
    }

    private final ArrayDeque<T> items = new ArrayDeque<>();
    private boolean open;
    private int cancels;

    synchronized void open() {
        open = true;
    }

    /** Closes the device: a wait in progress ends with FORCE_CLOSED. */
    synchronized void close() {
        open = false;
        cancel();
    }

    synchronized boolean isOpen() {
        return open;
    }

    synchronized int status() {
        return open ? IDLE : CLOSED;
    }

    synchronized void cancel() {
        cancels++;
        notifyAll();
    }

    synchronized void give(T item) {
        items.add(item);
        notifyAll();
    }

    synchronized void clear() {
        items.clear();
    }

    synchronized T peek() {
        return items.peek();
    }

    synchronized T poll() {
        return items.poll();
    }

    /** Waits up to ms (no limit when negative) for an input: OK when there is one, else TIMEOUT or FORCE_CLOSED. */
    synchronized int await(int ms) {
        return await(ms, cancels);
    }

    private synchronized int await(int ms, int cancelled) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (items.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (cancels != cancelled) {
                    return FORCE_CLOSED;
                }
                if (ms >= 0 && left <= 0) {
                    return TIMEOUT;
                }
                wait(ms < 0 ? 0 : left);
            }
        } catch (InterruptedException e) {
            return FORCE_CLOSED;
        }
        return OK;
    }

    /** Waits as await does from now (a cancel right after counts), on a thread of its own; hands done the result. */
    synchronized void listen(int ms, Done done) {
        int cancelled = cancels;
        Thread thread = new Thread(() -> {
            try {
                done.result(await(ms, cancelled));
            } catch (RemoteException ignored) {
                // the client is gone
            }
        }, "device stand-in listener");
        thread.setDaemon(true);
        thread.start();
    }
}
