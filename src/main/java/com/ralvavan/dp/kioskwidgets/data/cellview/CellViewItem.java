/*
 * Holds what one cell of a cell view needs: an id, a model of type T, a media type and a click
 * listener, all set by the constructor and replaceable through setters.
 */
package com.ralvavan.dp.kioskwidgets.data.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;

public class CellViewItem<T extends CellViewModel>
{
   private String _id;
   private T _data;
   private FeaturedItemInfo.FeaturedItemMediaType _mediaType;
   private OnCellViewClick<T> _cellViewListener;

   public OnCellViewClick<T> getCellViewListener()
   {
      return _cellViewListener;
   }

   public void setCellViewListener(OnCellViewClick cellViewListener)
   {
      this._cellViewListener = cellViewListener;
   }

   public String getId()
   {
      return _id;
   }

   public void setId(String id)
   {
      this._id = id;
   }

   public T getData()
   {
      return _data;
   }

   public void setData(T data)
   {
      this._data = data;
   }

   public FeaturedItemInfo.FeaturedItemMediaType getMediaType()
   {
      return _mediaType;
   }

   public void setMediaType(FeaturedItemInfo.FeaturedItemMediaType mediaType)
   {
      this._mediaType = mediaType;
   }

   /**
    * Stores each argument exactly as given, with no checks, so a null passed here comes back
    * unchanged from the matching getter.
    */
   public CellViewItem(String id, T data, FeaturedItemInfo.FeaturedItemMediaType mediaType, OnCellViewClick cellViewListener)
   {
      this._id = id;
      this._data = data;
      this._mediaType = mediaType;
      this._cellViewListener = cellViewListener;
   }
}
