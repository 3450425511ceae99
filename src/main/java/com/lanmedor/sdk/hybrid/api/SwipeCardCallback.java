package com.lanmedor.sdk.hybrid.api;

/** The callback of a card swipe done by a host app; the host packages only ever clear it. */
public interface SwipeCardCallback {
}
