/*
 * Returns the first argument unless it is null, otherwise the second, which must be non-null.
 */
package com.fenletix.core.oaid.aidl;

import java.util.Objects;

public final class ObjectsBackport {

    public static <T> T firstNonNull(T first, T second) {
        return first != null ? first : Objects.requireNonNull(second, "defaultObj");
    }
}
