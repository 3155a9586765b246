/*
 * Registers each activity in a static, insertion-ordered set of weak references on create and
 * removes it on destroy, so getActivityByClass can find a running screen by its exact class.
 * Because only weak references are stored, an entry never keeps an activity alive.
 */
package simp.iffk.tvpm.views.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class AbstractAppCompactActivity extends AppCompatActivity {

    private static LinkedHashSet<WeakReference<AbstractAppCompactActivity>> activities = new LinkedHashSet<>();

    private WeakReference<AbstractAppCompactActivity> reference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same reference object is kept in a field because removal must find this exact
        // instance in the set.
        reference = new WeakReference<AbstractAppCompactActivity>(this);
        activities.add(reference);
    }

    @Override
    protected void onDestroy() {
        try {
            if (reference != null) {
                activities.remove(reference);
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    public synchronized static AbstractAppCompactActivity getActivityByClass(Class clazz) {
        AbstractAppCompactActivity act = null;
        Iterator<WeakReference<AbstractAppCompactActivity>> iterator = activities.iterator();
        while (iterator.hasNext()) {
            try {
                act = iterator.next().get();
                // Only an exact class match counts, so a subclass instance is never returned for
                // its parent class; a cleared reference yields null, and the resulting exception
                // skips that entry.
                if (act.getClass().equals(clazz)) {
                    break;
                }
                // Reset so that leaving the loop without a match returns null rather than the last
                // activity examined.
                act = null;
            } catch (Exception e) {
                continue;
            }
        }
        return act;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
