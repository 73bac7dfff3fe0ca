/*
 * Finds an activity's position in a string-array resource of class names, then uses that position
 * to pick its title from a second array. Both arrays must therefore list the screens in the same
 * order. getActivityIndexFromClassNamesArray supplies the index that getActivityTitleFromIndex
 * takes.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Activity;
import android.content.Context;

/**
 * Looks up a screen in the launcher's parallel class-name and title arrays.
 */
public final class ActionBarUtils {
    private ActionBarUtils() {
    }

    /**
     * The index of the context's class in the class-name array, or -1 when it is not listed.
     */
    public static int getActivityIndexFromClassNamesArray(Context context, int classNamesArrayResId) {
        String[] classNames = context.getResources().getStringArray(classNamesArrayResId);
        // Full class name, so the array must hold fully qualified names, and a subclass does not
        // match its parent's entry.
        String name = context.getClass().getName();
        for (int i = 0; i < classNames.length; i++) {
            if (name.equals(classNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The title at that index of the titles array. For an index outside it (-1: not listed) the
     * activity's own title, or the app's name for another context.
     */
    public static String getActivityTitleFromIndex(Context context, int index, int titlesArrayResId) {
        String[] titles = context.getResources().getStringArray(titlesArrayResId);
        if (index >= 0 && index < titles.length) {
            return titles[index];
        }
        // An index past the end of the titles array, as when the two arrays differ in length, also
        // falls back here.
        if (context instanceof Activity && ((Activity) context).getTitle() != null) {
            return ((Activity) context).getTitle().toString();
        }
        return context.getString(R.string.app_name);
    }
}
