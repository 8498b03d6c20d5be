/*
 * Runnable that first runs a static TapjoyConnectCore step, then starts a TJAppSetId fetch that
 * reports to a TapjoyConnectCore$1$1 callback built around this runnable.
 */
package com.tapjoy;

final class TapjoyConnectCore$1 implements Runnable {
    final TapjoyConnectCore val$a;

    TapjoyConnectCore$1(TapjoyConnectCore tapjoyConnectCore) {
        this.val$a = tapjoyConnectCore;
    }

    @Override
    public final void run() {
        // Runs before the fetch begins.
        TapjoyConnectCore.access$3700();
        new TJAppSetId().fetch(TapjoyConnectCore.h, new TapjoyConnectCore$1$1(this));
    }
}
