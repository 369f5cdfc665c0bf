/*
 * Backs a RecyclerView of store elements and feeds a sticky-header decoration from the same list.
 * updateItems splits the incoming list into ordinary rows, held in _dataItemList and counted by
 * getItemCount, and sticky header elements, held in _stickyItemList. It then maps each row to the
 * id of the sticky element that comes before it in the source. The header callbacks take a row
 * position, look up that row's header id in the map and resolve it back to the sticky element,
 * whose render type code picks the view from the factory. Row and header views both come from the
 * factory and are wrapped in StoreElementViewHolder.
 */
package com.ralvavan.storekit.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderAdapterInterface;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Recycler view Adapter that holds the reference of all StoreElements.
 * The StoreElements are placed on the list through RecyclerViewAdapterUtils.
 */
public class StoreElementAdapter extends RecyclerView.Adapter<StoreElementAdapter.StoreElementViewHolder>
        implements StickyHeaderAdapterInterface<StoreElementAdapter.StoreElementViewHolder>
{
    private static final String TAG = StoreElementAdapter.class.getSimpleName();

    // Factory
    protected StoreKitStoreElementFactoryInterface _storeKitStoreElementFactoryInterface;

    // List that contains all non-header StoreElements
    private ArrayList<StoreElementInterface> _dataItemList;

    /**
     * Sticky elements from the last update, in source order; header ids are resolved against this
     * list.
     */
    private ArrayList<StoreElementInterface> _stickyItemList;

    /**
     * Maps each row to the id of the nearest sticky element before it in the source list; sticky
     * elements themselves map to null, and rows before the first sticky element have no entry.
     */
    private HashMap<StoreElementInterface, String> _storeElementPreviousStickyIdMap;

    // Main context
    protected Context _context;

    /**
     * Constructor of the Recycler View Adapter.
     *
     * @param context current context
     */
    public StoreElementAdapter(Context context)
    {
        _context = context;
        // The factory is read from the application singleton once, so every holder this adapter
        // creates comes from the same factory.
        _storeKitStoreElementFactoryInterface = StoreKitApplication.getInstance().getStoreKitStoreElementFactory();
        _dataItemList = new ArrayList<>();
        _stickyItemList = new ArrayList<>();
        _storeElementPreviousStickyIdMap = new HashMap<>();
    }

    @Override
    public StoreElementViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is the render type code returned by getItemViewType, so the factory builds the
        // view that matches the element at that position.
        View view = _storeKitStoreElementFactoryInterface.createStoreElementView(parent.getContext(), viewType);
        StoreElementViewHolder storeElementViewHolder = new StoreElementViewHolder(view);
        return storeElementViewHolder;
    }

    @Override
    public void onBindViewHolder(StoreElementViewHolder holder, int position)
    {
        // Bind dataItem
        if (position < _dataItemList.size())
        {
            // The size check above skips binding when position is past the current list rather
            // than throwing.
            holder.getStoreElementView().updateModel(_dataItemList.get(position));
        }
    }

    @Override
    public int getItemCount()
    {
        return _dataItemList.size();
    }

    @Override
    public String getHeaderId(int position)
    {
        // Stays null when the row has no preceding sticky element, and also when position is
        // outside the list, since the IndexOutOfBoundsException is caught and dropped.
        String result = null;
        try
        {
            StoreElementInterface storeElement = _dataItemList.get(position);
            if (_storeElementPreviousStickyIdMap.containsKey(storeElement))
            {
                result = _storeElementPreviousStickyIdMap.get(storeElement);
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public int getHeaderItemViewType(int position)
    {
        // Indexes the sticky list, not the row list, by position and gives -1 once position passes
        // its end.
        return position < _stickyItemList.size() ? _stickyItemList.get(position).getRender().getTypeCode() : -1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Throws for a position outside the row list; the value is the same type code
        // onCreateViewHolder hands to the factory.
        return _dataItemList.get(position).getRender().getTypeCode();
    }

    @Override
    public StoreElementViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position)
    {
        // Stays -1 when the row has no header id or the id matches no sticky element, and -1 is
        // then passed to the factory as the view type.
        int headerRenderType = -1;

        StoreElementInterface dataItem = _dataItemList.get(position);
        if (dataItem != null && _storeElementPreviousStickyIdMap.containsKey(dataItem))
        {
            String headerId = _storeElementPreviousStickyIdMap.get(dataItem);
            StoreElementInterface se = getStoreElementHeaderFromId(headerId);
            if (se != null)
            {
                headerRenderType = se.getRender().getTypeCode();
            }
        }

        View view = _storeKitStoreElementFactoryInterface.createStoreElementView(parent.getContext(), headerRenderType);
        StoreElementViewHolder storeElementViewHolder = new StoreElementViewHolder(view);

        storeElementViewHolder.getStoreElementView().getStickyHeaderGestureDispatcher().setViewToIntercept(parent);

        return storeElementViewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(StoreElementViewHolder holder, int position)
    {
        StoreElementInterface dataItem = _dataItemList.get(position);
        if (dataItem != null && _storeElementPreviousStickyIdMap.containsKey(dataItem))
        {
            String headerId = _storeElementPreviousStickyIdMap.get(dataItem);
            StoreElementInterface headerElement = getStoreElementHeaderFromId(headerId);
            // headerElement is null when the id matches no sticky element, and updateModel still
            // receives it.
            holder.getStoreElementView().updateModel(headerElement);
        }
    }

    /**
     * Matches ids case-insensitively and scans the whole list, so when two sticky elements share
     * an id the later one wins; a null headerId matches nothing because equalsIgnoreCase returns
     * false for null.
     */
    private StoreElementInterface getStoreElementHeaderFromId(String headerId)
    {
        StoreElementInterface storeElement = null;
        for (StoreElementInterface headerItem : _stickyItemList)
        {
            if (headerItem.getId().equalsIgnoreCase(headerId))
            {
                storeElement = headerItem;
            }
        }
        return storeElement;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(StoreElementViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Method to load a list of items.
     *
     * @param dataItems data items to load
     */
    public void loadData(List<StoreElementInterface> dataItems)
    {
        updateItems(dataItems);
    }

    /**
     * The method that notify an update.
     * It uses the RecyclerViewAdapterUtils method to apply source to the adapter lists.
     *
     * @param source the new item list
     */
    public void updateItems(List<StoreElementInterface> source)
    {
        // Both lists start as copies of source; simpleElement loses sticky items below, and
        // stickyElement then loses everything left in simpleElement.
        List<StoreElementInterface> stickyElement = new ArrayList<>(source);
        List<StoreElementInterface> simpleElement = new ArrayList<>(source);
        int i;
        // The loop stops before the last item, so a sticky element in the last position stays an
        // ordinary row; the header-map loop below treats it the same way. remove(Object) drops the
        // first equal element.
        for (i = 0; i < source.size() - 1; i++)
        {
            StoreElementInterface current = source.get(i);
            if (current.isSticky())
            {
                simpleElement.remove(current);
            }
        }
        // _dataItemList is brought in line with simpleElement through the utility, with this
        // adapter wrapped as the observer of the changes, over the range from 0 to the current
        // size.
        RecyclerViewAdapterUtils.updateItems(new RecyclerViewAdapterUtils.DefaultAdapterObserver(this), _dataItemList, simpleElement, 0, _dataItemList.size());
        // removeAll works by equals, so what remains is every sticky element except one in last
        // position. Example: source [H1, a, b, H2, c] gives rows [a, b, c] and sticky [H1, H2].
        stickyElement.removeAll(simpleElement);
        _stickyItemList.clear();
        _stickyItemList.addAll(stickyElement);


        String previousHeaderId = null;
        _storeElementPreviousStickyIdMap.clear();

        // Walks source in order keeping the id of the latest sticky element. For [H1, a, b, H2, c]
        // it stores H1 and H2 with null, a and b with H1's id, and c with H2's id.
        for (i = 0; i < source.size(); i++)
        {
            StoreElementInterface item = source.get(i);
            if (!item.isSticky() || i == source.size() - 1)
            {
                if (previousHeaderId != null)
                {
                    _storeElementPreviousStickyIdMap.put(item, previousHeaderId);
                }
            }
            else if (item.isSticky() && i < source.size() - 1)
            {
                _storeElementPreviousStickyIdMap.put(item, null);
                previousHeaderId = item.getId();
            }
        }
    }

    /**
     * Get the current data items, set in the adapter.
     *
     * @return list of items.
     */
    public List<StoreElementInterface> getDataItemList()
    {
        // Returns the adapter's own list, not a copy, so changes made through it send no change
        // notifications.
        return _dataItemList;
    }

    /**
     * View Holder for the Adapter.
     */
    public static class StoreElementViewHolder extends RecyclerView.ViewHolder
    {
        public StoreElementViewHolder(View itemView)
        {
            super(itemView);
        }

        public AbsStoreElementView getStoreElementView()
        {
            // Casts itemView, so the factory must return an AbsStoreElementView for every type
            // code, including -1 for headers, or a ClassCastException follows.
            return (AbsStoreElementView)itemView;
        }
    }
}
