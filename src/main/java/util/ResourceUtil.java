/*
 * Resolves resource IDs by name against the running app's own package with
 * Resources.getIdentifier. One private lookup serves every typed getter, and several getters are
 * plain aliases of others. A name that isn't found gives 0, not an exception, so callers must
 * check for 0.
 */
package util;

import android.content.Context;

/**
 * Looks resources up by name in the app's package, so the SDK screens need no R class of their
 * own. An unknown name gives 0.
 */
public class ResourceUtil {

    /**
     * Every public getter ends here with the package name of the given context, so a library
     * screen resolves the host app's resources.
     */
    private static int get(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getLayoutId(Context ctx, String name) {
        return get(ctx, name, "layout");
    }

    /**
     * Despite the general name, this looks only among layouts.
     */
    public static int getResourceId(Context ctx, String name) {
        return getLayoutId(ctx, name);
    }

    public static int getLayout(Context ctx, String name) {
        return getLayoutId(ctx, name);
    }

    public static int getId(Context ctx, String name) {
        return get(ctx, name, "id");
    }

    /**
     * Alias of getId for view IDs.
     */
    public static int getViewId(Context ctx, String name) {
        return getId(ctx, name);
    }

    public static int getDrawableId(Context ctx, String name) {
        return get(ctx, name, "drawable");
    }

    public static int getStringId(Context ctx, String name) {
        return get(ctx, name, "string");
    }

    public static int getDimenId(Context ctx, String name) {
        return get(ctx, name, "dimen");
    }

    /**
     * Alias of getDimenId.
     */
    public static int getDimensionId(Context ctx, String name) {
        return getDimenId(ctx, name);
    }
}
