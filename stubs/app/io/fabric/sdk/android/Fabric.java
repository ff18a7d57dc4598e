// Stand-in for the Fabric SDK, which can't be had here: keeps the kits of the first with() call.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private static final List<Object> kits = new ArrayList<Object>();

    public static synchronized void with(Context context, Object... newKits) {
        if (kits.isEmpty()) Collections.addAll(kits, newKits);
    }

    /**
     * Before with() this stub gives null. Fabric throws IllegalStateException when it has not been
     * initialized.
     */
    public static synchronized <T> T getKit(Class<T> type) {
        for (Object kit : kits) if (type.isInstance(kit)) return type.cast(kit);
        return null;
    }
}
