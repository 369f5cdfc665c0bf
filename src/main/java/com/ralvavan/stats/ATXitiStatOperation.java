/*
 * Sends one analytics hit through the ATTag library for a stat event, shaping the ATParams by
 * event type. A static ATTag and its settings are shared by every instance and rebuilt only when
 * an operation arrives with settings that do not equal the cached ones. process first ensures that
 * shared tag is ready, then fills page, order or click fields, sends the tag and flushes at once.
 * It returns true whichever branch ran.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.utils.StringUtils;
import com.at.ATParams;
import com.at.ATTag;

import java.util.HashMap;

public class ATXitiStatOperation extends StatOperation {

    /**
     * Shared across all operations, so one initialization serves many events until the settings
     * change.
     */
    private static ATTag attag;
    private static ATXitiStatSettings atXitiSettings = null;

    public ATXitiStatOperation(Context context, StatEvent event, int statType, StatSettings settings) {
        super(context, event, statType, settings);
    }

    public ATXitiStatOperation(Context context, int statType, HashMap<String, Object> restoredEvent) {
        super(context, statType, restoredEvent);
    }

    private void initialize(Context context, StatSettings settings) {
        if (attag == null || atXitiSettings == null || !atXitiSettings.equals(settings)) {
            // The cast assumes the settings for this stat type are ATXitiStatSettings; any other
            // type throws ClassCastException.
            atXitiSettings = (ATXitiStatSettings) settings;
            attag = ATTag.init(context,
                    atXitiSettings.getSubDomain(),
                    atXitiSettings.getSiteId(),
                    atXitiSettings.getSubSiteId());
        }
    }

    @Override
    protected Boolean process(String url) throws Exception {
        ATParams atp = new ATParams();
        // Must run before the branches below, which read atXitiSettings for tags and the issue id.
        initialize(_context, currentSettings);
        if (currentEvent.getType() == StatEventType.READ || currentEvent.getType() == StatEventType.SUBLAYOUT) {
            atp.setPage(currentEvent.getPageName(currentSettings.getPagePattern()));
        } else if (currentEvent.getType() == StatEventType.CONTENT_VIEW) {
            //CONTENT_VIEW
            atp.setPage(currentEvent.getPageId());
        } else if (currentEvent.getType() == StatEventType.KIOSKBUYCANCELED) {
            //KIOSKBUYCANCELED
            atp.setOrderId(currentEvent.getTransactionId());
            // A canceled purchase puts the transaction id in both the order and cart fields, with
            // status "2".
            atp.setCartId(currentEvent.getTransactionId());
            atp.setStatus("2");
        } else if (currentEvent.getType() == StatEventType.KIOSKBUYCOMPLETED) {
            //KIOSKBUYCOMPLETED
            String transactionId = StringUtils.getStringNotNull(currentEvent.getTransactionId());
            String storeName = StringUtils.getStringNotNull(currentEvent.getStoreName());
            String sku = StringUtils.getStringNotNull(currentEvent.getSku());
            String price = StringUtils.getStringNotNull(currentEvent.getPrice());

            atp.put("tp", "conf1");
            atp.setLevel2("8");
            // Here the order id carries the SKU and the cart id carries the transaction id, with
            // the store as payment method and status "3".
            atp.setOrderId(sku);
            atp.setCartId(transactionId);
            atp.setPaymentMethod(storeName);
            atp.setOrderPrice(price);
            atp.setStatus("3");
        } else if (currentEvent.getType() == StatEventType.KIOSKDOWNLOADISSUE) {
            //KIOSKDOWNLOADISSUE
            atp.xt_click("", atXitiSettings.getDowloadTag() + "::" + currentEvent.getIssueName(), ATParams.clicType.download);
        } else if (currentEvent.getType() == StatEventType.KIOSKREADISSUE) {
            //KIOSKREADISSUE
            atp.xt_click("", atXitiSettings.getReadTag() + "::" + currentEvent.getIssueName(), ATParams.clicType.action);
        } else if (currentEvent.getType() == StatEventType.KIOSKLAUNCHAPP) {
            //KIOSKLAUNCHAPP
            if (TextUtils.isEmpty(atXitiSettings.getLaunchTag())) {
                // Falls back to the event's app id when no launch tag is configured.
                atp.setPage(currentEvent.getAppId());
            } else {
                atp.setPage(atXitiSettings.getLaunchTag());
            }
        } else if (!TextUtils.isEmpty(currentEvent.getStatsInfo())) {
            //Other event
            //name = issue id;event type;stats info
            String name = atXitiSettings.getIssueId();
            // An issue id from the settings takes precedence over the event's own.
            if (TextUtils.isEmpty(name)) {
                name = currentEvent.getIssueId();
            }
            // For example issue id 42 and stats info p3 give the label "42;<type>;p3".
            String title = String.format("%s;%s;%s", name, currentEvent.getType().toString(), currentEvent.getStatsInfo());
            atp.xt_click("", title, ATParams.clicType.action);
        }

        // The tag is sent even when no branch matched, for example another type with empty stats
        // info, leaving the params unfilled.
        atp.xt_sendTag();
        ATTag.sendNow();
        return true;
    }

    @Override
    public boolean restoreIfNoService() {
        // Returns false, where RalvavanStatOperation returns true.
        return false;
    }

}
