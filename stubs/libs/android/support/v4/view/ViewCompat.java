// Stands in for the old support library's ViewCompat (com.android.support:support-compat, not served),
// which the served SwipyRefreshLayout AAR calls; each call goes to the platform View API.
package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Method;

public final class ViewCompat {
    private ViewCompat() {}

    public static void setChildrenDrawingOrderEnabled(ViewGroup viewGroup, boolean enabled) {
        try {
            Method method = ViewGroup.class.getDeclaredMethod("setChildrenDrawingOrderEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(viewGroup, enabled);
        } catch (ReflectiveOperationException ignored) {
            // the drawing order stays the default one
        }
    }

    public static void setElevation(View view, float elevation) { view.setElevation(elevation); }

    public static void setLayerType(View view, int layerType, Paint paint) { view.setLayerType(layerType, paint); }

    public static void setScaleX(View view, float value) { view.setScaleX(value); }

    public static void setScaleY(View view, float value) { view.setScaleY(value); }

    public static float getScaleX(View view) { return view.getScaleX(); }

    public static boolean canScrollVertically(View view, int direction) { return view.canScrollVertically(direction); }
}
