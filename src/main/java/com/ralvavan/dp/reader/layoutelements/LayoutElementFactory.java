/*
 * Turns layout element descriptions into the matching LayoutElement instances by keeping a static
 * registry that maps each description class to a small factory object. The registry is filled by
 * init. The static initializer calls init when the class loads, and getLayoutElement calls it
 * again before every lookup, so the map is rebuilt on demand after releaseInstance has emptied it.
 * A lookup uses the exact runtime class of the description, and only when the description reports
 * itself as version-managed. Otherwise, or when no entry exists, a LEDefault is built instead. The
 * description is then attached to whichever element was created. Three element types are
 * registered only on Android API level 14 and above.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.actionconcentrator.LEActionConcentrator;
import com.ralvavan.dp.reader.layoutelements.actions.LEActionFrame;
import com.ralvavan.dp.reader.layoutelements.actions.LEPageActions;
import com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage;
import com.ralvavan.dp.reader.layoutelements.draw.LEColorPicker;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.hideandseek.LEHideAndSeek;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEHighlight;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEKaraoke;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.motioncomposer.LEMotionComposer;
import com.ralvavan.dp.reader.layoutelements.multipledragdrop.LEMultipleDragDrop;
import com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.physicslight.LEPhysicsLight;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.specific.LEDefinition;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.layoutelements.specific.LEScroll;
import com.ralvavan.dp.reader.layoutelements.spotdifferences.LESpotDifferences;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.togglebutton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.translation.LEBubbleBackground;
import com.ralvavan.dp.reader.layoutelements.translation.LEImageComics;
import com.ralvavan.dp.reader.layoutelements.translation.LETranslation;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBubbleBackgroundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComicsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextResizableDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETranslationDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEScrollDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * Used only through static members; it holds no per-instance state, and callers never need to
 * create one.
 */
public class LayoutElementFactory {

    /**
     * Registry keyed by the exact Class object of a description, with each value building a fresh
     * element for a given Context. It is null before the first init and again after
     * releaseInstance. A HashMap lookup by Class does not follow inheritance, so a subclass of a
     * registered description class has no entry of its own.
     */
    private static Map<Class<? extends LayoutElementDescription>, LEFactoryRunnable> sLayoutElements;

    static {
        // Fills the registry as soon as the class is loaded, so the first call to getLayoutElement
        // normally finds the map already built.
        init();
    }

    /**
     * Builds the registry only when it is null, so repeated calls are cheap and never register an
     * entry twice. After releaseInstance has set the field to null, the next call rebuilds the
     * full map from scratch. Each factory constructs a new element on every call, so two
     * descriptions of the same class never share an element instance.
     */
    public static void init() {
        if (null == sLayoutElements) {
            sLayoutElements = new HashMap<Class<? extends LayoutElementDescription>, LEFactoryRunnable>();

            // Each entry pairs one description class with an anonymous factory. Each key is put
            // only once here; putting the same key again would silently replace the earlier
            // factory.
            sLayoutElements.put(LEFrameDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEFrame(c);
                }
            });
            sLayoutElements.put(LEImageDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEImage(c);
                }
            });
            sLayoutElements.put(LEImageCollectionDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEImagesCollection(c);
                }
            });
            sLayoutElements.put(LEPDFDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEPDF(c);
                }
            });
            sLayoutElements.put(LEActionFrameDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEActionFrame(c);
                }
            });
            sLayoutElements.put(LEWebViewDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEWebView(c);
                }
            });
            sLayoutElements.put(LETextResizableDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LETextResizable(c);
                }
            });
            // Builds the element through a local variable before returning it. The result is the
            // same as the one-line factories around it.
            sLayoutElements.put(LEMotionComposerDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    LEMotionComposer result = new LEMotionComposer(c);
                    return result;
                }
            });
            sLayoutElements.put(LETextDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEText(c);
                }
            });
            sLayoutElements.put(LEVideoDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEVideo(c);
                }
            });
            sLayoutElements.put(LESoundDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LESound(c);
                }
            });
            sLayoutElements.put(LEAnimatedImageDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEAnimatedImage(c);
                }
            });
            sLayoutElements.put(LESubLayoutDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LESubLayout(c);
                }
            });
            sLayoutElements.put(LEKaraokeDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEKaraoke(c);
                }
            });
            sLayoutElements.put(LEHighlightDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEHighlight(c);
                }
            });
            sLayoutElements.put(LEMarkerDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEMarker(c);
                }
            });
            sLayoutElements.put(LEToggleButtonDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEToggleButton(c);
                }
            });
            sLayoutElements.put(LEMapDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEMap(c);
                }
            });
            sLayoutElements.put(LEImageComparatorDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEImageComparator(c);
                }
            });
            sLayoutElements.put(LEPhysicsLightDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEPhysicsLight(c);
                }
            });
            sLayoutElements.put(LEActionConcentratorDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEActionConcentrator(c);
                }
            });
            sLayoutElements.put(LEMultiTriggerDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEMultiTrigger(c);
                }
            });
            sLayoutElements.put(LEBackgroundPDFDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEBackgroundPDF(c);
                }
            });
            sLayoutElements.put(LEColorPickerDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEColorPicker(c);
                }
            });
            sLayoutElements.put(LEDrawDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEDraw(c);
                }
            });
            sLayoutElements.put(LEPageActionsDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEPageActions(c);
                }
            });
            sLayoutElements.put(LEElementQuizzDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEElementQuizz(c);
                }
            });
            sLayoutElements.put(LEQuizzDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEQuizz(c);
                }
            });
            // The factory parameter is named context here rather than c; the behaviour matches the
            // other entries.
            sLayoutElements.put(LEMultipleDragDropDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEMultipleDragDrop(context);
                }
            });

            // These three types are registered only when the device runs API level 14
            // (ICE_CREAM_SANDWICH) or later. On an older device, a LESliceDescription,
            // LEHideAndSeekDescription or LESpotDifferencesDescription finds no entry in
            // getLayoutElement. The factory is then null, and the description is shown through a
            // LEDefault instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                sLayoutElements.put(LESliceDescription.class, new LEFactoryRunnable() {
                    @Override
                    public LayoutElement<?> create(Context context) {
                        return new LESlice(context);
                    }
                });

                sLayoutElements.put(LEHideAndSeekDescription.class, new LEFactoryRunnable() {
                    @Override
                    public LayoutElement<?> create(Context context) {
                        return new LEHideAndSeek(context);
                    }
                });

                sLayoutElements.put(LESpotDifferencesDescription.class, new LEFactoryRunnable() {
                    @Override
                    public LayoutElement<?> create(Context context) {
                        return new LESpotDifferences(context);
                    }
                });
            }

            // From here on, the entries are again registered on every API level, whatever the
            // outcome of the version check above.
            sLayoutElements.put(LEMenuDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEMenu(c);
                }
            });

            sLayoutElements.put(LEScrollDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEScroll(c);
                }
            });

            sLayoutElements.put(LEDefinitionDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context c) {
                    return new LEDefinition(c);
                }
            });

            // The translation-related elements (translation, bubble background, comics image) come
            // last. Their order does not matter, because each key is distinct.
            sLayoutElements.put(LETranslationDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LETranslation(context);
                }
            });

            sLayoutElements.put(LEBubbleBackgroundDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEBubbleBackground(context);
                }
            });

            sLayoutElements.put(LEImageComicsDescription.class, new LEFactoryRunnable() {
                @Override
                public LayoutElement<?> create(Context context) {
                    return new LEImageComics(context);
                }
            });
        }
    }

    /**
     * Returns an element with the given description already attached. The element is built by the
     * registered factory, or it is a LEDefault when the description is not version-managed or its
     * class has no entry. Null is returned only when a factory throws while constructing the
     * element. The description must not be null, because isVersionManaged and getClass are called
     * on it without a check.
     */
    public static LayoutElement<? extends LayoutElementDescription> getLayoutElement(LayoutElementDescription layoutElementDescription, Context context) {
        // Ensures the registry exists before it is read. Without this call, a lookup made after
        // releaseInstance would dereference a null map.
        init();

        LayoutElement<? extends LayoutElementDescription> layoutElement;
        LEFactoryRunnable factory = null;

        // Descriptions that are not version-managed never reach the registry. They always fall
        // through to LEDefault, even when their class is registered.
        if (layoutElementDescription.isVersionManaged()) {
            // The lookup uses the exact runtime class of the description. For example, an
            // LEImageDescription instance finds the LEImage factory, but an instance of a subclass
            // of LEImageDescription gets null and therefore a LEDefault.
            factory = sLayoutElements.get(layoutElementDescription.getClass());
        }
        // A null factory covers two cases: the lookup was skipped, or the class had no entry,
        // including the three API-dependent types on older devices.
        if (factory == null) {
            // The fallback element is built directly and is not wrapped in the try block below.
            layoutElement = new LEDefault(context);
        } else {
            try {
                // Any Exception thrown by an element constructor is caught here. Errors are not
                // caught and still propagate to the caller.
                layoutElement = factory.create(context);
            } catch (Exception e) {
                // The log line names the description class so that the failing element type can be
                // identified. The stack trace is then printed separately.
                Log.e("LayoutElementFactory", "Can't create element for class : " + layoutElementDescription.getClass().getName());
                e.printStackTrace();
                // On failure the caller receives null, and the description is not attached to
                // anything, so callers must check for null before using the result.
                return null;
            }
        }
        // The description is attached only after construction, for both factory-built and
        // LEDefault elements. Element constructors therefore run without access to their
        // description, and anything that depends on it must happen during or after this call.
        layoutElement.setLayoutElementDescription(layoutElementDescription);
        return layoutElement;
    }

    /**
     * Clears the factories and drops the map so its memory can be reclaimed. Elements that were
     * already created are unaffected, because the map only holds factories. The next call to init
     * or getLayoutElement rebuilds the registry, so calling this method is reversible.
     */
    public static void releaseInstance() {
        // The null check makes repeated calls harmless, since a second call finds the field
        // already null and does nothing.
        if (sLayoutElements != null) {
            sLayoutElements.clear();
            sLayoutElements = null;
        }
    }
}
