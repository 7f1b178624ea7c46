// Stand-in for the SDK's obfuscated collection helper.

package e.d.c.a;

import java.util.Collection;

public final class q {
    private q() {
    }

    /** True when the collection is null or empty. */
    public static boolean a(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
