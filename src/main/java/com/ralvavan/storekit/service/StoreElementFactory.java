/*
 * Converts store element info objects from the connection model into storekit entity elements.
 * createStoreElementFromInfo picks the entity class from the info's render value, and for Banner
 * and Container also from the info's runtime class. It then creates that entity and hands both
 * objects to a type-specific copy method. Each copy method first calls the copy method of its more
 * general type, ending at addAttributesFromSEInfoToSE for the shared fields, then sets its own
 * fields. Container elements call createStoreElementFromInfo again for each child, so a nested
 * info tree becomes a nested element tree sharing one StoreModel.
 */
package com.ralvavan.storekit.service;

import com.ralvavan.dp.connection.model.storemodel.StoreElementBannerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementCardInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementContainerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementGridInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementListInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementMediaInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementNativeInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementPagerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementSubscriptionInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementVideoInfo;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementContainer;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementMediaBanner;
import com.ralvavan.storekit.entity.StoreElementNative;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.ralvavan.storekit.entity.StoreElementSubscription;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Factory class that generate an appropriate {@link StoreElement} from a StoreElementInfo.
 */
public class StoreElementFactory {

    /**
     * Returns null when the render is none of the handled values, or when a Container render's
     * info is not a subscription info. A null seInfo throws at the first getRender call. The casts
     * assume the info's class matches its render, so a mismatched pair throws ClassCastException.
     */
    public StoreElement createStoreElementFromInfo(StoreModel storeModel, StoreElementInfo seInfo) {
        StoreElement result = null;

        // Inside Banner the most specific info class must be tested first. The copy methods below
        // pass video infos on as media infos and media infos on as banner infos, so testing media
        // first would turn every video into a plain media banner.
        if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Banner) {
            if (seInfo instanceof StoreElementVideoInfo) {
                result = new StoreElementVideo();
                addAttributesFromSEVideoInfoToSEVideo(storeModel, (StoreElementVideoInfo) seInfo, (StoreElementVideo) result);
            } else if (seInfo instanceof StoreElementMediaInfo) {
                result = new StoreElementMediaBanner();
                addAttributesFromSEMediaInfoToSEMedia(storeModel, (StoreElementMediaInfo) seInfo, (StoreElementMediaBanner) result);
            } else {
                // Any other Banner info lands here and is cast to StoreElementBannerInfo, so an
                // info of an unrelated class throws ClassCastException.
                result = new StoreElementBanner();
                addAttributesFromSEBannerInfoToSEBanner(storeModel, (StoreElementBannerInfo) seInfo, (StoreElementBanner) result);
            }
        } else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.List) {
            result = new StoreElementList();
            addAttributesFromSEListInfoToSEList(storeModel, (StoreElementListInfo) seInfo, (StoreElementList) result);
        } else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Card) {
            result = new StoreElementCard();
            addAttributesFromSECardInfoToSECard(storeModel, (StoreElementCardInfo) seInfo, (StoreElementCard) result);
        } else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Grid) {
            result = new StoreElementGrid();
            addAttributesFromSEGridInfoToSEGrid(storeModel, (StoreElementGridInfo) seInfo, (StoreElementGrid) result);
        } else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Native) {
            result = new StoreElementNative();
            addAttributesFromSENativeInfoToSENative(storeModel, (StoreElementNativeInfo) seInfo, (StoreElementNative) result);
        } else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Pager) {
            result = new StoreElementPager();
            addAttributesFromSEPagerInfoToSEPager(storeModel, (StoreElementPagerInfo) seInfo, (StoreElementPager) result);
        } else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Container) {
            // Only subscription containers are built; any other container info leaves result null.
            if (seInfo instanceof StoreElementSubscriptionInfo) {
                result = new StoreElementSubscription();
                addAttributesFromSESubscriptionInfoToSESubscription(storeModel, (StoreElementSubscriptionInfo) seInfo, (StoreElementSubscription) result);
            }
        }

        return result;
    }

    /**
     * The null checks here and in the other copy methods make a call with a null element or info
     * do nothing. From createStoreElementFromInfo both are non-null, since the element is freshly
     * created and the info has already been dereferenced, so the checks only matter to direct
     * callers of the public methods.
     */
    private void addAttributesFromSEListInfoToSEList(StoreModel storeModel, StoreElementListInfo storeElementInfo, StoreElementList storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
            // The limit value is copied whatever hasLimit returns; nothing here ties the two
            // together.
            storeElement.setHasLimit(storeElementInfo.hasLimit());
            storeElement.setLimit(storeElementInfo.getLimit());
            storeElement.setHasSeeAllButton(storeElementInfo.hasSeeAllButton());
            storeElement.setLabel(storeElementInfo.getLabel());
        }
    }

    private void addAttributesFromSECardInfoToSECard(StoreModel storeModel, StoreElementCardInfo storeElementInfo, StoreElementCard storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
            storeElement.setLabel(storeElementInfo.getLabel());
        }
    }

    private void addAttributesFromSEGridInfoToSEGrid(StoreModel storeModel, StoreElementGridInfo storeElementInfo, StoreElementGrid storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
            storeElement.setLabel(storeElementInfo.getLabel());
            storeElement.setAutoFill(storeElementInfo.isAutofill());
            storeElement.setMinNumberOfElements(storeElementInfo.getMinNumberOfElements());
            storeElement.setHasSeeAllButton(storeElementInfo.hasSeeAllButton());
        }
    }

    private void addAttributesFromSEPagerInfoToSEPager(StoreModel storeModel, StoreElementPagerInfo storeElementInfo, StoreElementPager storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
        }
    }

    /**
     * Native, like Pager above, has no fields of its own, so only the shared attributes are
     * copied.
     */
    private void addAttributesFromSENativeInfoToSENative(StoreModel storeModel, StoreElementNativeInfo storeElementInfo, StoreElementNative storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
        }
    }

    /**
     * Base of the banner chain: the media and video copies reach the shared fields through this
     * method, so a field added here also reaches those types.
     */
    private void addAttributesFromSEBannerInfoToSEBanner(StoreModel storeModel, StoreElementBannerInfo storeElementInfo, StoreElementBanner storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
            storeElement.setHasParallax(storeElementInfo.hasParallax());
            // Parallaxed element ids are copied both as the raw string and as a list, each taken
            // from the info as given; neither is derived from the other here.
            storeElement.setParallaxElementIdsString(storeElementInfo.getParallaxedElementIdsString());
            storeElement.setParallaxElementIdList(storeElementInfo.getParallaxedElementIds());
            storeElement.setParallaxElementHtml(storeElementInfo.getParallaxedElementHtml());
        }
    }

    /**
     * Public, and also a step in the video chain. It runs the banner copy first so the shared and
     * parallax fields are in place, then adds the cache flag and a user-interaction flag taken
     * from the info's isActive.
     */
    public void addAttributesFromSEMediaInfoToSEMedia(StoreModel storeModel, StoreElementMediaInfo storeElementInfo, StoreElementMediaBanner storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEBannerInfoToSEBanner(storeModel, storeElementInfo, storeElement);
            storeElement.setCacheEnable(storeElementInfo.isCache());
            storeElement.setUserInteractionEnable(storeElementInfo.isActive());
        }
    }

    /**
     * Runs the media copy, and through it the banner and shared copies, before setting the
     * playback flags, so a video entity carries every field of the types above it.
     */
    public void addAttributesFromSEVideoInfoToSEVideo(StoreModel storeModel, StoreElementVideoInfo storeElementInfo, StoreElementVideo storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEMediaInfoToSEMedia(storeModel, storeElementInfo, storeElement);
            storeElement.setProviderPublic(storeElementInfo.isProviderPublic());
            storeElement.setAutoPlay(storeElementInfo.isAutoplay());
            storeElement.setLoop(storeElementInfo.isLoop());
            storeElement.setResizable(storeElementInfo.isResizable());
        }
    }

    /**
     * Children are built by calling createStoreElementFromInfo on each child info. That call can
     * come back here for a nested subscription container, so the recursion depth follows the
     * nesting of the infos.
     */
    public void addAttributesFromSEContainerInfoToSEContainer(StoreModel storeModel, StoreElementContainerInfo storeElementInfo, StoreElementContainer storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);

            // childIDs and children grow together, one entry per child info, so index i in both
            // refers to the same child. A child whose render is not handled still adds its id,
            // paired with a null element.
            List<StoreElement> children = new ArrayList<>();
            List<String> childIDs = new ArrayList<>();

            // A null or empty child list leaves both lists empty, so the element gets the ID
            // string [] and empty lists rather than null.
            if (storeElementInfo.getElementInfos() != null && !storeElementInfo.getElementInfos().isEmpty())
                for (StoreElementInfo childInfo : storeElementInfo.getElementInfos()) {
                    childIDs.add(childInfo.getId());
                    children.add(createStoreElementFromInfo(storeModel, childInfo));
                }

            // Ids are stored both as a JSON array string and as a list; for child ids a and b the
            // string is ["a","b"].
            storeElement.setElementIDsString(new JSONArray(childIDs).toString());
            storeElement.setElementIds(childIDs);
            storeElement.setElements(children);
        }
    }

    /**
     * Runs the container copy first, so the children are built before the subscription flags are
     * set.
     */
    public void addAttributesFromSESubscriptionInfoToSESubscription(StoreModel storeModel, StoreElementSubscriptionInfo storeElementInfo, StoreElementSubscription storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            addAttributesFromSEContainerInfoToSEContainer(storeModel, storeElementInfo, storeElement);
            storeElement.setHideSubscription(storeElementInfo.hideSubscription());
            // A subscription whose info has no child infos, whether the list is null or empty, is
            // marked automatic; one or more children makes it non-automatic.
            storeElement.setAutomatic(storeElementInfo.getElementInfos() == null || storeElementInfo.getElementInfos().isEmpty());
        }
    }

    /**
     * Copies the fields common to every element type; every other copy method reaches this one,
     * directly or through its parent's copy method.
     */
    private void addAttributesFromSEInfoToSE(StoreModel storeModel, StoreElementInfo storeElementInfo, StoreElement storeElement) {
        if (storeElement != null && storeElementInfo != null) {
            storeElement.setStoreModel(storeModel);
            storeElement.setId(storeElementInfo.getId());
            // Type, target and render are mapped from the connection-model enums to the entity
            // enums by constant name. valueOf throws IllegalArgumentException if an info constant
            // has no entity constant of the same name, and a null getter result throws
            // NullPointerException.
            storeElement.setType(StoreElementType.valueOf(storeElementInfo.getType().name()));
            storeElement.setReference(storeElementInfo.getReference());
            storeElement.setReferencesString(storeElementInfo.getReferencesString());
            storeElement.setReferences(storeElementInfo.getReferences());
            storeElement.setTarget(StoreElementTarget.valueOf(storeElementInfo.getTarget().name()));
            storeElement.setHeight(storeElementInfo.getHeight());
            storeElement.setHasBackgroundColor(storeElementInfo.hasBackgroundColor());
            storeElement.setBackgroundColor(storeElementInfo.getBackgroundColor());
            storeElement.setSticky(storeElementInfo.isSticky());
            storeElement.setHidden(storeElementInfo.isHidden());
            storeElement.setOrder(storeElementInfo.getOrder());
            storeElement.setRender(StoreElementRender.valueOf(storeElementInfo.getRender().name()));
            // Only width and height are taken from the info's content, placed into a new entity
            // Content; a null content throws here.
            storeElement.setContent(new StoreElement.Content(storeElementInfo.getContent().getWidth(), storeElementInfo.getContent().getHeight()));
            storeElement.setExtraFieldsString(storeElementInfo.getExtraFieldsString());
            storeElement.setExtraFields(storeElementInfo.getExtraFields());
            storeElement.setImageIdList(storeElementInfo.getImages());
            storeElement.setImageIdsString(storeElementInfo.getImagesString());
            // storeModel is first dereferenced here, so with a null storeModel every earlier field
            // is already set when the NullPointerException is thrown.
            storeElement.setStoreModelId(storeModel.getId());
        }
    }
}
