// Stand-in for afinal's FinalActivity (not served here): after setContentView it binds each
// @ViewInject field to its view and each click to the named method taking a View.
package net.tsz.afinal;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * This class extends FragmentActivity, while afinal's own FinalActivity extends the plain
 * Activity.
 */
public class FinalActivity extends FragmentActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initInjectedView(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initInjectedView(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initInjectedView(this);
    }

    public static void initInjectedView(final FinalActivity activity) {
        for (Class<?> c = activity.getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = activity.findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                // Only the click handler is bound here; afinal also binds the long-click,
                // item-click and selection handlers that its annotation can name.
                if (view != null && !inject.click().isEmpty()) {
                    view.setOnClickListener(new MethodClick(activity, inject.click()));
                }
            }
        }
    }

    private static class MethodClick implements View.OnClickListener {
        private final Object target;
        private final String name;

        MethodClick(Object target, String name) {
            this.target = target;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(name, View.class);
                    method.setAccessible(true);
                    method.invoke(target, v);
                    return;
                } catch (NoSuchMethodException e) {
                    // look in the superclass
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new IllegalStateException("no method " + name + "(View)");
        }
    }
}
