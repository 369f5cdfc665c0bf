/*
 * Models an article as a list of alternative layouts, each tagged with an orientation, and picks
 * the one to use from the device's current orientation. Most page lookups go through
 * getBestLayout, then getLayout to turn that description back into a Layout, then an index or id
 * search in its pages. The current page is stored on each layout, so it is tracked separately per
 * layout. Page counts and names read only the first layout, and the Parcelable section writes id,
 * title, resource and layouts in the order the private constructor reads them back.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

public class Article implements Parcelable
{

    private String _id;
    private String _title;
    private List<Layout> _layouts;
    private boolean _summary;
    private String _resource;

    public Article()
    {
        _layouts = new ArrayList<Layout>();
    }

    public String getID()
    {
        return _id;
    }

    public void setId(String id)
    {
        this._id = id;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

    public boolean isSummary()
    {
        return _summary;
    }

    public void setSummary(boolean summary)
    {
        this._summary = summary;
    }

    public List<Layout> getLayouts()
    {
        return _layouts;
    }

    public void setLayouts(List<Layout> layouts)
    {
        this._layouts = layouts;
    }

    public Layout getLayout(LayoutDescription layoutDesc)
    {

        // Scans the whole list without stopping, so with duplicate ids the last match wins.
        Layout result = null;
        for (Layout layout : _layouts)
        {
            if (layout.getId().equals(layoutDesc.getId()))
            {
                result = layout;
            }
        }

        // When nothing matches, this logs and falls back to the first layout, so a non-empty list
        // always yields a layout; an empty list throws IndexOutOfBoundsException from get(0).
        if (result == null)
        {
            Log.e("Article", "No layout fouded with id : " + layoutDesc.getId());
            result = _layouts.get(0);
        }

        return result;
    }

    @Deprecated
    public Layout getLayoutByDescription(LayoutDescription layoutDesc)
    {
        return getLayout(layoutDesc);
    }

    public LayoutDescription getBestLayout(Context context)
    {
        final int currentOrientation;
        // Only portrait maps to vertical; landscape and any other orientation value map to
        // horizontal.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        } else
        {
            currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
        }

        LayoutDescription layoutDesc = findLayoutByOrientation(currentOrientation);
        // Fallback order: a layout with the exact orientation, then one with undefined
        // orientation, then the first layout.
        if (layoutDesc == null)
        {
            layoutDesc = findLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }

        if (layoutDesc == null)
        {
            layoutDesc = _layouts.get(0).getLayoutDescription();
        }
        return layoutDesc;
    }

    private LayoutDescription findLayoutByOrientation(int orientation)
    {
        LayoutDescription result = null;
        // As in getLayout, the last layout with that orientation wins.
        for (Layout layout : _layouts)
        {
            if (layout.getLayoutDescription().getOrientation() == orientation)
            {
                result = layout.getLayoutDescription();
            }
        }
        return result;
    }

    public int getNbrTotalPages()
    {
        int nbrPages = 0;
        // Counts only from the first page of the first layout: a Spread of 3 pages gives 3, an
        // empty Spread gives 1 and a plain page gives 1.
        Layout layout = _layouts.get(0);

        Page page = layout.getPages().get(0);
        if (page instanceof Spread)
        {
            int incr = ((Spread) page).getPages().size();
            if (incr == 0)
            {
                incr = 1;
            }

            nbrPages += incr;
        } else
        {
            nbrPages++;
        }

        return nbrPages;
    }

    public List<String> getPagesNames()
    {
        List<String> names = new ArrayList<String>();
        Layout layout = _layouts.get(0);

        // Names come from the first page of the first layout only; an empty Spread yields an empty
        // list here, while getNbrTotalPages counts it as 1.
        Page page = layout.getPages().get(0);
        if (page instanceof Spread)
        {
            List<Page> pages = ((Spread) page).getPages();

            for (Page subPage : pages)
            {
                names.add(subPage.getName());
            }
        } else
        {
            names.add(page.getName());
        }

        return names;
    }

    public int getNbrTotalScreen()
    {
        // Counts top-level pages in the first layout, each Spread as one screen, whatever the
        // current orientation.
        Layout layout = _layouts.get(0);
        return layout.getPages().size();
    }

    @Override
    public String toString()
    {
        return "\nArticle [id=" + _id + ", title=" + _title + ", summary=" + _summary + ", layouts=" + _layouts + "]\n";
    }

    public Page getLastPage(Context context)
    {
        Page p = null;
        final LayoutDescription desc = getBestLayout(context);
        if (desc != null)
        {
            Layout layout = getLayout(desc);
            // An empty layout gives index -1, which getPage turns into null rather than an
            // exception.
            p = getPage(desc, layout.getPages().size() - 1);
        }
        return p;
    }

    public Page getFirstPage(Context context)
    {
        final LayoutDescription desc = getBestLayout(context);
        return getPage(desc, 0);
    }

    private Page getPage(LayoutDescription desc, int pageIndex)
    {
        Page res = null;
        // Negative or past-the-end indices and a null description return null.
        if (pageIndex >= 0 && desc != null)
        {
            Layout layout = getLayout(desc);
            if (layout != null)
            {
                int nbPages = layout.getPages().size();
                if (pageIndex < nbPages)
                {
                    res = layout.getPages().get(pageIndex);
                }
            }
        }
        return res;
    }

    public Page getPage(Context context, int pageIndex)
    {
        final LayoutDescription desc = getBestLayout(context);
        return getPage(desc, pageIndex);
    }

    public Page getPage(Context context, String pageId)
    {
        final LayoutDescription desc = getBestLayout(context);
        return getPage(desc, pageId);
    }

    private Page getPage(LayoutDescription desc, final String pageId)
    {
        Page res = null;
        // A null or empty id returns null without searching.
        if (!TextUtils.isEmpty(pageId) && desc != null)
        {

            Layout layout = getLayout(desc);
            if (layout != null)
            {
                // The predicate tests top-level entries, and a Spread is accepted when any of its
                // pages has the id, so the result is the Spread, not the nested page.
                res = CollectionsUtils.find(layout.getPages(), new CollectionsUtils.Predicate<Page>()
                {
                    @Override
                    public boolean apply(Page type)
                    {
                        boolean res = false;
                        if (type instanceof Spread)
                        {
                            for (Page p : ((Spread) type).getPages())
                            {
                                if (!TextUtils.isEmpty(p.getId()) && !TextUtils.isEmpty(pageId))
                                {
                                    res = p.getId().equals(pageId);
                                    if (res)
                                        break;
                                }
                            }
                        } else
                        {
                            if (!TextUtils.isEmpty(type.getId()) && !TextUtils.isEmpty(pageId))
                                res = type.getId().equals(pageId);
                        }
                        return res;
                    }
                });
            }
        }
        return res;
    }


    public void setCurrentPage(Context context, Page page)
    {
        final LayoutDescription desc = getBestLayout(context);
        if (desc != null)
        {

            Layout layout = getLayout(desc);
            if (layout != null)
            {
                // The page is stored on the layout picked for the current orientation, so after a
                // rotation getCurrentPage may read a different layout's value.
                layout.setCurrentPage(page);
            }
        }
    }

    public Page getCurrentPage(Context context)
    {
        Page res = null;
        final LayoutDescription desc = getBestLayout(context);
        if (desc != null)
        {

            Layout layout = getLayout(desc);
            if (layout != null)
            {
                res = layout.getCurrentPage();
            }
        }
        return res;
    }

    public void setResource(String value)
    {
        this._resource = value;
    }

    public String getResource()
    {
        return _resource;
    }

    /*************************/
    /** PARCELABLE SECTION ***/
    /*************************/

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The field order here must match the private constructor; _summary is not written, so
        // isSummary() is false after unparcelling.
        dest.writeString(_id);
        dest.writeString(_title);
        dest.writeString(_resource);
        dest.writeList(_layouts);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild Article instances and arrays
     * from a parcel.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>()
    {
        public Article createFromParcel(Parcel in)
        {
            return new Article(in);
        }

        public Article[] newArray(int size)
        {
            return new Article[size];
        }
    };

    private Article(Parcel in)
    {
        _id = in.readString();
        _title = in.readString();
        _resource = in.readString();
        _layouts = new ArrayList<Layout>();
        // Layout's class loader is passed so the Layout entries can be recreated from the parcel.
        in.readList(_layouts, Layout.class.getClassLoader());
    }


}
