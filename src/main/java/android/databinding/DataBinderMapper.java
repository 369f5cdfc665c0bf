package android.databinding;

import android.view.View;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.databinding.ActivityDebugBinding;

/**
 * The app's binder mapper, which the data-binding compiler generates per app: the binding class of
 * each binding layout (activity_debug), found by layout id or by the root view's tag, and the names of
 * the binding variables by id.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return layoutId == R.layout.activity_debug ? ActivityDebugBinding.bind(view, bindingComponent) : null;
    }

    /**
     * No binding layout here is built from several root views, so this always returns null.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        // This is the tag the data-binding compiler puts on the root of activity_debug; any other
        // tag gives 0, which means no binding layout.
        return "layout/activity_debug_0".equals(tag) ? R.layout.activity_debug : 0;
    }

    String convertBrIdToString(int id) {
        // The array index is the BR id, so the order must stay that of the ids; an id outside the
        // array gives null.
        String[] names = {"_all", "commonDebug", "errorEmulation"};
        return id >= 0 && id < names.length ? names[id] : null;
    }
}
