/*
 * Hosts a full-size layer of views drawn over the reader, each supplied by a controller class
 * named in a list of class names. The constructor creates each named class through its public
 * no-argument constructor, asks it for a view and adds that view as a child; a controller that
 * fails at any of these steps is dropped. Finish, inset and theme events that reach the layer are
 * then forwarded to every remaining controller, in construction order.
 */
package com.ralvavan.dp.reader.overlay;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class OverlayView extends FrameLayout implements GlasspaneLayout.InsetsListener, UserInterfaceService.Themeable {

    /**
     * Default list of controller class names; entries are created by name, so each listed class
     * needs a public no-argument constructor.
     */
    public final static String[] defaultFactories = new String[]{
            ActionButtonOverlayViewFactory.class.getName(),
    };

    /**
     * Contract for one overlay participant: it creates its view once and then receives inset,
     * theme and finish callbacks from the host.
     */
    public interface OverlayController extends GlasspaneLayout.InsetsListener, UserInterfaceService.Themeable {
        @NonNull
        View onCreateView(AVEReaderContext ctx, ViewGroup root);
        void onReaderFinish();
    }

    private List<OverlayController> _controllers = new ArrayList<>();

    public OverlayView(AVEReaderContext context, String[] factories) {
        super(context);
        // The overlay fills its parent in both directions.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (String factoryClassName : factories) {
            OverlayController bar = null;
            try {
                Class<?> factoryClass = Class.forName(factoryClassName);
                Constructor<?> constructor = factoryClass.getConstructor();
                // A class that is missing, has no public no-argument constructor or does not
                // implement OverlayController throws here, and that entry is skipped.
                bar = (OverlayController) constructor.newInstance();
                _controllers.add(bar);
                addView(bar.onCreateView(context, this));
            } catch (Exception e) {
                // The controller is added before its view is created, so a failure inside
                // onCreateView can undo the addition; bar is still null if creating the instance
                // failed.
                if (bar != null) {
                    _controllers.remove(bar);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the end of reading to each controller so it can release its presenters and views.
     */
    public void dispatchFinish() {
        for (OverlayController controller : _controllers) {
            controller.onReaderFinish();
        }
    }

    @Override
    public void onApplyReaderInsets(Rect insets) {
        for (OverlayController controller : _controllers) {
            controller.onApplyReaderInsets(insets);
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        for (OverlayController controller : _controllers) {
            controller.onApplyTheme(theme);
        }
    }

    /**
     * Sample controller that shows a fixed text label, turns reader insets into margins on it and
     * applies the current theme to it.
     */
    public static class DebugOverlayViewFactory implements OverlayController {

        private View _content;

        @Override
        @NonNull
        public View onCreateView(AVEReaderContext ctx, ViewGroup root) {
            return _content = new TextView(ctx) {
                {
                    setText("HELLO OVERLAYED WORLD");
                }
            };
        }

        @Override
        public void onReaderFinish() {

        }

        @Override
        public void onApplyReaderInsets(Rect insets) {
            // The cast holds because the host is a FrameLayout, which gives children added without
            // parameters FrameLayout parameters; onCreateView must already have run.
            FrameLayout.LayoutParams lp = (LayoutParams) _content.getLayoutParams();
            lp.setMargins(insets.left, insets.top, insets.right, insets.bottom);
            _content.requestLayout();
        }

        @Override
        public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
            theme.apply(_content);
        }
    }
}
