package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A Layout holds a list of {@link Page}s together with the {@link LayoutDescription} that describes it.
 */
public class Layout implements Parcelable
{
    public static final Parcelable.Creator<Layout> CREATOR = new Creator<Layout>() {
        public Layout createFromParcel(Parcel in)
        {
            return new Layout(in);
        }

        public Layout[] newArray(int size)
        {
            return new Layout[size];
        }
    };

    private List<Page> _pages;

    private LayoutDescription _layoutDescription;

    private Page _currentPage;

    /**
     * Basic constructor
     */
    public Layout()
    {
        this._pages = new ArrayList<Page>();
    }

    /**
     * Constructor with LayoutDescription
     * 
     * @param layoutDesc
     */
    public Layout(LayoutDescription layoutDesc)
    {
        this._pages = new ArrayList<Page>();
        this._layoutDescription = layoutDesc;
    }

    /**
     * @return this layout id
     */
    public String getId()
    {
        // Throws a NullPointerException when no LayoutDescription has been set, which is possible
        // with the no-argument constructor; getSize, getBrowseBar and toString have the same
        // precondition.
        return _layoutDescription.getId();
    }

    /**
     * @return this layout size
     */
    public Constants.Size getSize()
    {
        return _layoutDescription.getSize();
    }

    /**
     * 
     *  @return the layout's Pages
     */
    public List<Page> getPages()
    {
        // Returns the backing list itself, so callers add and remove pages directly on this
        // layout.
        return _pages;
    }

    /**
     * Assign this layout its layoutDescription
     * 
     * @param layoutDescription
     */
    public void setLayoutDescription(LayoutDescription layoutDescription)
    {
        this._layoutDescription = layoutDescription;
    }

    /**
     * @return this layout description.
     */
    public LayoutDescription getLayoutDescription()
    {
        return _layoutDescription;
    }

    /**
     * 
     * @return the layout's BrowseBarDescription
     */
    public BrowseBarDescription getBrowseBar()
    {
        return _layoutDescription.getBrowseBar();
    }

    @Override
    public String toString()
    {
        return "\nLayout [id=" + getId() + ", size=" + getSize() + ", pages=" + _pages + "]\n";
    }

    public void setCurrentPage(Page p)
    {
        this._currentPage = p;
    }

    /**
     * @return the current page, defaulting to the first page when none is set
     */
    public Page getCurrentPage()
    {
        // Lazily falls back to the first page and stores it, so later calls keep returning that
        // page even if the list is reordered. On an empty list the result stays null.
        if (this._currentPage == null && this._pages.size() > 0)
        {
            this._currentPage = this._pages.get(0);
        }

        return this._currentPage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here must match the read order in the Parcel constructor exactly.
        dest.writeList(this._pages);
        dest.writeParcelable(this._layoutDescription, flags);
        dest.writeParcelable(this._currentPage, flags);
    }

    /**
     * Any failure while reading is only printed, which leaves a partially filled Layout; _pages is
     * created first so it is never null.
     */
    private Layout(Parcel in)
    {
        try
        {
            this._pages = new ArrayList<Page>();
            in.readList(this._pages, Page.class.getClassLoader());

            this._layoutDescription = in.readParcelable(LayoutDescription.class.getClassLoader());
            // The current page is parcelled as its own object, so after unparcelling it may be a
            // separate instance from the matching entry in _pages.
            this._currentPage = in.readParcelable(Page.class.getClassLoader());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
