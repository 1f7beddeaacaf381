package ir.torverex.irancelli;

import java.lang.reflect.Field;

/** Clears the app's static caches, which outlive a test's files under Robolectric. */
public final class Statics {
    public static void clear(Class<?> owner, String field) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // A null target reads the field as static; an instance field would throw here.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
