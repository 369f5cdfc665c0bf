/*
 * Holds the notification settings for one task: the icons, color, titles, texts and click intents
 * for its progressing, success, cancel and exception states, plus the extra success texts used
 * when success notifications are stacked. Every constructor ends up in the 16-argument
 * constructor, which sets the defaults that the other constructors then partly override. Instances
 * can be filled through the constructors, through the grouped setters such as setSuccess or
 * setImages, or through the nested Builder, which writes the private fields directly and hands out
 * copies. An icon or small-icon value of -1 means "not set", and readers such as TaskNotifView
 * check for it.
 */
package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Task's notification info class
 *
 */
public class TaskInfo implements Cloneable{

    /**
     * The three stacked success strings are not set by any constructor, so they stay null until
     * setSuccess or the Builder fills them.
     */
    private String _stackedTitleSuccess;
    private String _stackedTextSuccess;
    private String _stackedSummarySuccess;

    private Intent _intentProgressing, _intentCompleted, _intentCancelled, _intentException;
    private int _iconResource;
    /**
     * -1 means no small icon was chosen. TaskNotifView then falls back to _iconResource.
     */
    private int _smallIconResource;
    private Bitmap _iconBitmap;
    private Uri _iconBitmapUri;
    private String _titleForTask, _txtForTask;
    private String _titleForSuccess, _txtForSuccess;
    private String _titleForCancel, _txtForCancel;
    private String _titleForException, _txtForException;
    /**
     * Suffix kept for the progressing text; only the last constructor and setTextForEllipse can
     * replace the "..." default.
     */
    private String _txtForEllipse;

    /**
     * Placed after the formatted time in a stacked notification's line, so the default gives a
     * line such as "9:05 PM - ".
     */
    private String _stackedSeparator;
    private int _color;
    
    /**
     * Null unless one of the constructors that take a notifTag is used; the Builder never sets it.
     */
    private String _notifTag;

    /**
     * Simple constructor
     */
    public TaskInfo() {
        // Icon and color start at -1, the bitmap, Uri and intents are null, and every title and
        // text is the empty string. TextUtils.isEmpty treats empty strings as unset, so
        // TaskNotifView posts no notification for a TaskInfo built this way until texts are
        // supplied.
        this(-1, -1, null, null, null, null, null, null, "", "", "", "", "", "", "", "");
    }

    /**
     * Every other constructor delegates here. Besides copying its arguments, it fixes the defaults
     * the shorter signatures cannot pass: the small icon becomes -1, the ellipsis "..." and the
     * stacked separator " - ". _notifTag and the stacked success strings are left null.
     */
    public TaskInfo(int icon, int color, Bitmap iconBitmap, Uri iconBitmapUri, 
                   Intent intentProgressing, Intent intentCompleted, Intent intentCancelled, Intent intentException,
                   String titleForTask, String txtForTask,
                   String titleForSuccess, String txtForSuccess,
                   String titleForCancel, String txtForCancel,
                   String titleForException, String txtForException) {
        this._intentProgressing = intentProgressing;
        this._intentCompleted = intentCompleted;
        this._intentCancelled = intentCancelled;
        this._intentException = intentException;
        this._iconResource = icon;
        this._smallIconResource = -1;
        this._iconBitmap = iconBitmap;
        this._iconBitmapUri = iconBitmapUri;

        this._titleForTask = titleForTask;
        this._txtForTask = txtForTask;

        this._titleForSuccess = titleForSuccess;
        this._txtForSuccess = txtForSuccess;

        this._titleForCancel = titleForCancel;
        this._txtForCancel = txtForCancel;

        this._titleForException = titleForException;
        this._txtForException = txtForException;

        this._txtForEllipse = "...";

        this._stackedSeparator = " - ";

        this._color = color;
    }
    
    public TaskInfo(int icon, int color, Bitmap iconBitmap, Uri iconBitmapUri, 
                   Intent intentProgressing, Intent intentCompleted, Intent intentCancelled,
                   String titleForTask, String txtForTask,
                   String titleForSuccess, String txtForSuccess,
                   String titleForCancel, String txtForCancel,
                   String titleForException, String txtForException) {
    	// There is no exception-intent parameter in this signature, so null is passed in that
    	// slot, and clicks on an exception notification start nothing unless setIntentException or
    	// setException supplies one later.
    	this(icon, color, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled,
    			null, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel, txtForCancel,
    			titleForException, txtForException);
    }

    /**
     * Constructor with on all task notif. states
     *
     * @param notifTag the tag used when creating the notification.
     * @param icon  Icon for notification
     * @param iconBitmap Large bitmap for notification
     * @param iconBitmapUri Large bitmap uri for notification
     * @param intentProgressing intent to start when clicked on loading notif.
     * @param intentCompleted   intent to start when clicked on complete notif.
     * @param intentCancelled   intent to start when clicked on cancel notif.
     * @param titleForTask  Title for loading item
     * @param txtForTask    Text for loading item
     * @param titleForSuccess   Title for complete item
     * @param txtForSuccess Text for complete item
     * @param titleForCancel Title for cancel item
     * @param txtForCancel  Text for cancel item
     */
    public TaskInfo(String notifTag, int icon, int color, Bitmap iconBitmap, Uri iconBitmapUri, 
                   Intent intentProgressing, Intent intentCompleted, Intent intentCancelled,
                   String titleForTask, String txtForTask,
                   String titleForSuccess, String txtForSuccess,
                   String titleForCancel, String txtForCancel,
                   String titleForException, String txtForException) {
    	// The delegating this(...) call has to come first in a Java constructor, so the tag can
    	// only be assigned after it. The exception intent is passed as null here as well.
    	this(icon, color, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled,
       			null, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel, txtForCancel,
       			titleForException, txtForException);
        this._notifTag = notifTag;
    }

    /**
     *  @param notifTag the tag used when creating the notification.
     * @param icon  Icon for notification
     * @param iconBitmap Large bitmap for notification
     * @param iconBitmapUri Large bitmap uri for notification
     * @param intentProgressing intent to start when clicked on loading notif.
     * @param intentCompleted   intent to start when clicked on complete notif.
     * @param intentCancelled   intent to start when clicked on cancel notif.
     * @param titleForTask  Title for loading item
     * @param txtForTask    Text for loading item
     * @param titleForSuccess   Title for complete item
     * @param txtForSuccess Text for complete item
     * @param titleForCancel Title for cancel item
     * @param txtForCancel  Text for cancel item
     * @param txtForEllipse the elipse to add to the txtForTask (loading) so it looks nicer
     */
    public TaskInfo(String notifTag, int icon, int color, Bitmap iconBitmap, Uri iconBitmapUri, 
                   Intent intentProgressing, Intent intentCompleted, Intent intentCancelled,
                   String titleForTask, String txtForTask,
                   String titleForSuccess, String txtForSuccess,
                   String titleForCancel, String txtForCancel,
                   String titleForException, String txtForException,
                   String txtForEllipse) {
    	this(icon, color, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled, 
    			null, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel,
    			txtForCancel, titleForException, txtForException);
        this._notifTag = notifTag;
        // Assigned after delegation so it replaces the "..." default that the 16-argument
        // constructor has already set.
        this._txtForEllipse = txtForEllipse;
    }

    public Intent getIntentProgressing() {
        return this._intentProgressing;
    }

    public Intent getIntentCompleted() {
        return this._intentCompleted;
    }

    public Intent getIntentCancelled() {
        return this._intentCancelled;
    }

    /**
     * sets the intent to be executed when the task is cancelled and user clicks on the notification
     */
    public void setIntentCancelled(Intent intentCancelled) {
        this._intentCancelled = intentCancelled;
    }

    public Intent getIntentException() {
        return this._intentException;
    }

    /**
     * sets the intent to be executed when the task has an exception and user clicks on the notification
     */
    public void setIntentException(Intent intentException) {
        this._intentException = intentException;
    }

    public String getTitleForSuccess() {
        return this._titleForSuccess;
    }

    public String getTextForSuccess() {
        return this._txtForSuccess;
    }

    public int getIconResource() {
        return this._iconResource;
    }

    public String getTitleForCancel() {
        return this._titleForCancel;
    }

    public String getTextForCancel() {
        return this._txtForCancel;
    }

    public String getTitleForTask() {
        return this._titleForTask;
    }

    public String getTextForTask() {
        return this._txtForTask;
    }

    public String getTitleForException() {
        return this._titleForException;
    }

    public String getTextForException() {
        return this._txtForException;
    }

    public Bitmap getIconBitmap() {
        return this._iconBitmap;
    }

    public Uri getIconBitmapUri() {
        return this._iconBitmapUri;
    }

    public String getNotifTag() {
        return _notifTag;
    }

    /**
     * Replaces only the click intent. The success title, text and stacked strings are left
     * unchanged, unlike setSuccess.
     */
    public void setIntentCompleted(Intent intent) {
        this._intentCompleted = intent;

    }

    public String getTextForEllipse() {
        return this._txtForEllipse;
    }

    public void setTextForEllipse(String txtForEllipse) {
        this._txtForEllipse = txtForEllipse;
    }

    public String getStackedTitleSuccess() {
        return this._stackedTitleSuccess;
    }

    public String getStackedTextSuccess() {
        return this._stackedTextSuccess;
    }

    public String getStackedSummarySuccess() {
        return this._stackedSummarySuccess;
    }

    public String getStackedSeparator() {
        return _stackedSeparator;
    }

    public void setStackedSeparator(String separator) {
        this._stackedSeparator = separator;
    }

    /**
     * Returns -1 when no small icon was set through setImages or Builder.setSmallIcon.
     */
    public int getSmallIconResource() {
        return this._smallIconResource;
    }

    public int getColor() {
        return this._color;
    }

    public void setColor(int color) {
        this._color = color;
    }

    /**
     * Overwrites all four image fields together, so passing null or -1 for one of them clears a
     * value set earlier.
     */
    public void setImages(int iconResource, Bitmap iconBitmap, Uri iconBitmapUri, int smallIconResource) {
        this._iconResource = iconResource;
        this._iconBitmap = iconBitmap;
        this._iconBitmapUri = iconBitmapUri;
        this._smallIconResource = smallIconResource;
    }

    public void setProgressing(String title, String text, Intent onClickIntent) {
        this._titleForTask = title;
        this._txtForTask = text;
        this._intentProgressing = onClickIntent;
    }

    /**
     * Besides the success title, text and intent, this also sets the three stacked strings.
     * TaskNotifView reads those stacked strings when it builds the stacked line for success,
     * cancel and error notifications.
     */
    public void setSuccess(String title, String text, Intent onClickIntent, String stackedTitle, String stackedText, String stackedSummary) {
        this._titleForSuccess = title;
        this._txtForSuccess = text;

        this._intentCompleted = onClickIntent;

        this._stackedTitleSuccess = stackedTitle;
        this._stackedTextSuccess = stackedText;
        this._stackedSummarySuccess = stackedSummary;
    }

    public void setCancel(String title, String text, Intent onClickIntent) {
        this._titleForCancel = title;
        this._txtForCancel = text;
        this._intentCancelled = onClickIntent;
    }

    /**
     * Delegates with a null intent, so calling this clears any exception intent set earlier.
     */
    public void setException(String title, String text) {
        setException(title, text, null);
    }

    public void setException(String title, String text, Intent intentException) {
        this._titleForException = title;
        this._txtForException = text;
        this._intentException = intentException;
    }
    
    /**
     * Fluent builder that starts from a default TaskInfo and assigns its private fields directly,
     * which is allowed because it is nested in the same class. It has no setter for the tag,
     * ellipsis or separator, so those keep their defaults: null, "..." and " - ".
     */
    public static class Builder {

        /**
         * The single instance mutated by every setter; build() hands out copies of it, never the
         * instance itself.
         */
        private TaskInfo _taskInfo;
        public Builder() {
            _taskInfo = new TaskInfo();
        }

        public Builder setSmallIcon(int resource) {
            // Leaving this unset keeps -1, and TaskNotifView then uses the stacked icon as the
            // small icon.
            _taskInfo._smallIconResource = resource;
            return this;
        }

        public Builder setColor(int color) {
            _taskInfo._color = color;
            return this;
        }

        public Builder setLargeIcon(Bitmap bmp) {
            // The bitmap and Uri forms write separate fields, so calling both keeps both values;
            // TaskNotifView reads only the bitmap.
            _taskInfo._iconBitmap = bmp;
            return this;
        }
        
        public Builder setLargeIcon(Uri uri) {
            _taskInfo._iconBitmapUri = uri;
            return this;
        }

        public Builder setStackedIcon(int stackedIcon) {
            // Sets _iconResource, the same field the constructors' icon argument and setImages
            // write. TaskNotifView uses it as the stacked icon and as the fallback small icon.
            _taskInfo._iconResource = stackedIcon;
            return this;
        }

        public Builder setSuccessTitle(String txt) {
            _taskInfo._titleForSuccess = txt;
            return this;
        }

        public Builder setSuccessText(String t) {
            _taskInfo._txtForSuccess = t;
            return this;
        }

        public Builder setSuccessIntent(Intent intent) {
            _taskInfo._intentCompleted = intent;
            return this;
        }

        /**
         * The stacked title stored here has no getter use in TaskNotifView's shown calls; the
         * stacked line there is built from the time, separator, stacked text and summary.
         */
        public Builder setSuccessStackedTitle(String stackedTitle) {
            _taskInfo._stackedTitleSuccess = stackedTitle;
            return this;
        }

        public Builder setSuccessStackedText(String stackedText) {
            _taskInfo._stackedTextSuccess = stackedText;
            return this;
        }

        public Builder setSuccessStackedSummary(String summary) {
            _taskInfo._stackedSummarySuccess = summary;
            return this;
        }

        public Builder setProgressTitle(String title) {
            _taskInfo._titleForTask = title;
            return this;
        }

        public Builder setProgressText(String text) {
            _taskInfo._txtForTask = text;
            return this;
        }

        public Builder setProgressIntent(Intent intent) {
            _taskInfo._intentProgressing = intent;
            return this;
        }

        public Builder setCancelTitle(String title) {
            _taskInfo._titleForCancel = title;
            return this;
        }

        public Builder setCancelText(String text) {
            _taskInfo._txtForCancel = text;
            return this;
        }

        public Builder setCancelIntent(Intent intent) {
            _taskInfo._intentCancelled = intent;
            return this;
        }

        public Builder setExceptionTitle(String title) {
            _taskInfo._titleForException = title;
            return this;
        }

        public Builder setExceptionText(String text) {
            _taskInfo._txtForException = text;
            return this;
        }

        public Builder setExceptionIntent(Intent intent) {
            _taskInfo._intentException = intent;
            return this;
        }
        

        /**
         * Object.clone makes a shallow field-by-field copy, so each call returns a separate
         * TaskInfo that later setter calls on this builder do not change. The Bitmap, Uri and
         * Intent objects are shared by all copies. Because TaskInfo implements Cloneable, the
         * catch branch is not expected to run; if it did, null would be returned.
         */
        public TaskInfo build() {
        	TaskInfo taskInfo = null;
        	try {
				taskInfo = (TaskInfo) _taskInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
            return taskInfo;
        }
    }
}
