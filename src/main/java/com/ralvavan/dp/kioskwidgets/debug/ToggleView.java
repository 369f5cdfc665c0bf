/*
 * Shows or hides child views of a parent, keyed by enum header. A subclass fills _headerToViewId
 * in bindHeaderToView, and toggleView makes the listed headers visible and the rest gone. Views
 * are looked up on each toggle from a weakly held parent.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ToggleView<T extends Enum<?>>
{
    protected Map<T, Integer> _headerToViewId = new HashMap<T, Integer>();
    protected WeakReference<View> _view;

    public ToggleView(View view)
    {
        super();

        _view = new WeakReference<View>(view);

        // This runs during construction, before the subclass's field initializers, so an
        // implementation can use only this class's fields.
        bindHeaderToView();
    }

    protected abstract void bindHeaderToView();

    public void toggleView(List<T> headersToShow)
    {
        for (T header : _headerToViewId.keySet())
        {
            View v = getView(header);
            if (v != null)
            {
                if (headersToShow.contains(header))
                {
                    v.setVisibility(View.VISIBLE);
                }
                else
                {
                    v.setVisibility(View.GONE);
                }
            }
        }

    }

    private View getView(T header)
    {
        View found = null;
        if (_headerToViewId.containsKey(header))
        {
            // Once the parent is collected, lookups return null and toggleView changes nothing.
            View parent = _view.get();
            if (parent != null)
            {
                found = parent.findViewById(_headerToViewId.get(header));
            }
        }

        return found;
    }

}
