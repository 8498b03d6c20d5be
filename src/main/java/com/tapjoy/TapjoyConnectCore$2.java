/*
 * Runnable doing the same two steps as TapjoyConnectCore$1, but the fetch reports to a
 * TapjoyConnectCore$2$1 callback instead.
 */
package com.tapjoy;

final class TapjoyConnectCore$2 implements Runnable {
    final TapjoyConnectCore val$a;

    TapjoyConnectCore$2(TapjoyConnectCore tapjoyConnectCore) {
        this.val$a = tapjoyConnectCore;
    }

    @Override
    public final void run() {
        // Runs before the fetch begins.
        TapjoyConnectCore.access$3700();
        new TJAppSetId().fetch(TapjoyConnectCore.h, new TapjoyConnectCore$2$1(this));
    }
}
