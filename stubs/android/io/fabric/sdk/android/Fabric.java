/*
 * Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served by Maven), written from the
 * app's calls. It only records the kits it was started with.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    /** The instance passed to with(), or null before. */
    public static volatile Fabric instance;

    public final Context context;
    public final List<Object> kits;
    public final boolean debuggable;

    private Fabric(Builder b) {
        context = b.context;
        kits = b.kits;
        debuggable = b.debuggable;
    }

    public static Fabric with(Fabric fabric) {
        instance = fabric;
        if (fabric.debuggable) Log.d("Fabric", "started with " + fabric.kits);
        return fabric;
    }

    public static class Builder {
        private final Context context;
        private List<Object> kits = Arrays.asList();
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Object... kits) {
            this.kits = Arrays.asList(kits);
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            return new Fabric(this);
        }
    }
}
