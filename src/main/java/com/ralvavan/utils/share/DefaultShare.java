/*
 * Launches an Android share flow for a text, a subject, an optional URL and an optional stream
 * Uri, limited to the share services registered on the instance. With no registered service it
 * sends a plain ACTION_SEND. With a single uninstalled service it opens the store page instead.
 * Otherwise it builds one targeted intent per matching installed app and offers them in a chooser;
 * launch exceptions are caught and logged.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.share.ShareServiceFactory.ShareServiceEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultShare extends AbstractShare
{

    /**
     * An empty list means no filtering at all.
     */
    private List<ShareServiceEnum> _applications;

    public DefaultShare(Activity activity)
    {
        super(activity);

        _applications = new ArrayList<ShareServiceEnum>();
    }

    /**
     * Duplicates are kept, so adding a service twice yields two identical targeted intents for
     * each matching app.
     */
    public void addShareService(ShareServiceEnum app)
    {
        _applications.add(app);
    }

    @Override
    public void post(CharSequence textToSend, CharSequence subject, String URL, Uri item, IShare.IShareCallback callback)
    {
        try
        {
            // With no service registered the system offers any app that handles text/plain, and
            // the Uri, if given, is attached as EXTRA_STREAM.
            if (_applications.size() == 0)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                if (null != item)
                {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, item);
                }
                sendIntent.setType("text/plain");
                _activity.startActivity(sendIntent);
            }
            else if (_applications.size() == 1 && !isInstalled(_applications.get(0)))
            {
                // Reached only when exactly one service is registered and isInstalled reports it
                // missing; its package name goes to startMarket.
                startMarket(_applications.get(0).getPackageName());
            }
            else
            {
                final List<Intent> targetedShareIntents = new ArrayList<Intent>();
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Querying with image/jpeg lists every activity that can receive a JPEG share;
                // each one is then matched against the registered services.
                intent.setType("image/jpeg");

                PackageManager packManager = _activity.getPackageManager();
                List<ResolveInfo> resInfo = packManager.queryIntentActivities(intent, 0);

                if (!resInfo.isEmpty())
                {
                    for (ResolveInfo info : resInfo)
                    {
                        for (ShareServiceEnum app : _applications)
                        {
                            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            targetedShareIntent.setType("image/jpeg");
                            // Matches when the lower-cased package or activity class name contains
                            // the service package, e.g. a resolved package com.twitter.android
                            // matches TWITTER.
                            if (info.activityInfo.packageName.toLowerCase().contains(app.getPackageName())
                                    || info.activityInfo.name.toLowerCase().contains(app.getPackageName()))
                            {
                                // For Facebook with a URL the intent becomes text/plain and the
                                // URL replaces the text. Because textToSend is the parameter
                                // itself, every intent built after this one also carries the URL.
                                if (app == ShareServiceEnum.FACEBOOK && !TextUtils.isEmpty(URL))
                                {
                                    targetedShareIntent.setType("text/plain");
                                    textToSend = URL;
                                }

                                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                                // Attaches a content Uri, or a file only if it exists on disk. A Uri without a
                                // path makes new File throw, which the generic catch below
                                // absorbs.
                                if (null != item && ("content".equals(item.getScheme()) || new File(item.getPath()).exists()))
                                {
                                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, item);
                                }

                                // Pins the intent to the resolved app so its chooser entry opens
                                // that app directly.
                                targetedShareIntent.setPackage(info.activityInfo.packageName);
                                targetedShareIntents.add(targetedShareIntent);
                            }
                        }
                    }

                    // The first targeted intent becomes the chooser's main target and the rest are
                    // added as extra initial entries, so all matching apps are listed.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                    _activity.startActivity(chooserIntent);
                }

            }

        }
        catch (ActivityNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            Log.v("VM", "Exception while sharing object");
        }

    }

}
