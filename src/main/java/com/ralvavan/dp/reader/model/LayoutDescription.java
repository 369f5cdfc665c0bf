package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;

/**
 * The LayoutDescription contains general information such as the default size of
 * a layout or its identifier
 */
public class LayoutDescription implements Parcelable
{
    public static int LAYOUT_ORIENTATION_VERTICAL = 0;
    public static int LAYOUT_ORIENTATION_HORIZONTAL = 1;
    /**
     * The value 2 is not used by any of these constants. UNDERLINE's value is 3 and is the default
     * orientation.
     */
    public static int LAYOUT_ORIENTATION_UNDEFINED = 3;

    public static final Parcelable.Creator<LayoutDescription> CREATOR = new Parcelable.Creator<LayoutDescription>() {

        @Override
        public LayoutDescription createFromParcel(Parcel in)
        {
            return new LayoutDescription(in);
        }

        @Override
        public LayoutDescription[] newArray(int size)
        {
            return new LayoutDescription[size];
        }
    };

    private String _id;

    private Constants.Size _size;

    private BrowseBarDescription _browseBar;

    private int _orientation = LAYOUT_ORIENTATION_UNDEFINED;

    /**
     * Constructor of LayoutDescription from a parcel
     * 
     * @param in,
     *            the parcel containing the LayoutDescription object
     */
    private LayoutDescription(Parcel in)
    {
        // Reads id, orientation, then size, mirroring writeToParcel. The browse bar is not
        // parcelled, so it is always null after unparcelling.
        this._id = in.readString();
        this._orientation = in.readInt();
        this._size = in.readParcelable(Constants.Size.class.getClassLoader());
    }

    /**
     * @param id
     *            the id of this layoutDescription
     */
    public LayoutDescription(String id)
    {
        this._id = id;
        this._size = new Constants.Size(0.0, 0.0);
        // A zero size is used here; LayoutElementDescription.setAbsoluteFrame treats a zero width
        // as empty.
        this._browseBar = null;
    }

    public LayoutDescription(String id, Constants.Size size)
    {
        this._id = id;
        this._size = size;

    }

    /**
     * 
     * @return layoutDescription's id
     */
    public String getId()
    {
        return this._id;
    }

    /**
     * Assign this layoutDescription an id
     * 
     * @param id
     */
    public void setId(String id)
    {
        this._id = id;
    }

    public Constants.Size getSize()
    {
        return _size;
    }

    public void setSize(Constants.Size size)
    {
        this._size = size;
    }

    /**
     * @return the LayoutDescription's BrowseBarDescription if any, or null
     *          otherwise
     * @see BrowseBarDescription
     */
    public BrowseBarDescription getBrowseBar()
    {
        return this._browseBar;
    }

    /**
     * Sets the LayoutDescription's BrowseBarDescription
     * 
     * @param browseBar
     *            the browseBarDescription assigned to this LayoutDescription
     * @see BrowseBarDescription
     */
    public void setBrowseBar(BrowseBarDescription browseBar)
    {
        this._browseBar = browseBar;
    }

    /**
     * Checks if this layout has to display a stackBar.
     * 
     * @return true if the browse bar is a StackBarDescription
     */
    public boolean isStackBarEnabled()
    {
        // The instanceof test is already false for null, so the null check only makes the intent
        // explicit.
        return this._browseBar != null && this._browseBar instanceof StackBarDescription;
    }

    public void setOrientation(int orientation)
    {
        this._orientation = orientation;
    }

    public int getOrientation()
    {
        return _orientation;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this._id);
        dest.writeInt(this._orientation);
        // Keep this field order in step with the Parcel constructor; adding a field requires
        // changing both.
        dest.writeParcelable(this._size, flags);
    }
}
