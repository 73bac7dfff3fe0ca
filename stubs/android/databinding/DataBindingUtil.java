/*
 * Stand-in for the data-binding runtime's DataBindingUtil (the runtime is served by no registry here).
 * A processed layout's root carries the tag "layout/NAME_0"; the binding class for it is the app's
 * databinding.NameBinding, found by the generator's naming rule and bound through its static bind(View,
 * DataBindingComponent).
 */
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static DataBindingComponent sDefaultComponent = null;

    /**
     * Always null: unlike the library, this stub has no setDefaultComponent.
     */
    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent, DataBindingComponent bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            // Binds only the last child and needs a parent; the library treats a null parent as
            // not attaching and binds every view a merge root adds.
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) bind(bindingComponent, view);
    }

    static ViewDataBinding bind(DataBindingComponent bindingComponent, View root) {
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            throw new IllegalArgumentException("View is not a binding layout: " + tag);
        }
        String layoutName = ((String) tag).substring("layout/".length(), ((String) tag).lastIndexOf('_'));
        StringBuilder className = new StringBuilder(root.getContext().getPackageName()).append(".databinding.");
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        className.append("Binding");
        try {
            return (ViewDataBinding) Class.forName(className.toString())
                    .getMethod("bind", View.class, DataBindingComponent.class)
                    .invoke(null, root, bindingComponent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding for layout " + layoutName, e);
        }
    }
}
