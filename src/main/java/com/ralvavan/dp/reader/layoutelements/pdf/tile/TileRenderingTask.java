/*
 * Renders one PDF page tile into the bitmap already held by the tile, on a background thread, and
 * then records the outcome on the tile. doInBackground derives the page offset from the tile's
 * target rect, zoom and crop rect, then holds the page's close semaphore for the whole render. It
 * drives the renderer in short steps so cancellation is noticed between them. postExecute clears
 * the tile's generation bitmap and marks it loaded for a non-null result, or not loaded otherwise.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.os.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;

import java.util.concurrent.Semaphore;

/**
 * Rendering task used to render tiles for a page
 *
 */
public class TileRenderingTask extends Task<Tile, Bitmap>
{
	static final boolean	DEBUG	= false;

	/**
	 * Constructor
	 * 
	 * @param data tile to load
	 */
	public TileRenderingTask(Tile data)
	{
		super(data);
	}

	@Override
	public Bitmap doInBackground()
	{
		if (this.isCancelled() || _data == null)
			return null;
		
		// A tile flagged as last renders nothing and falls through to return null, so postExecute
		// marks it not loaded.
		boolean isLastTile = _data._lastTile;
		if (isLastTile)
		{
			// Render nothing on this one
		}
		else
		{
			try 
			{
				int w = (int) _data._targetRect.width();
				int h = (int) _data._targetRect.height();
				
				if (this.isCancelled())
					return null;
				
				if (isCancelled() || _data._targetRect.width() <= 0 || _data._targetRect.height() <= 0)
					return null;
				
				DocumentPage doc = _data._grid._document;
				
				// The negative offset shifts the page so this tile's region lands at the bitmap
				// origin. For example, tile left 320, zoom 2 and crop left 10 give startX = -320 -
				// 20 = -340.
				int startX = (int) (-_data._targetRect.left - (_data._zoom * doc.getCropRect().left));
				int startY = (int) (-_data._targetRect.top - (_data._zoom * doc.getCropRect().top));
				if (isCancelled() || w <= 0 || h <= 0 || doc._pageIndex <= -1)
					return null;
				
				Bitmap bmp = _data._bmp;
				DocumentPage documentPage = _data._grid._document;
				if(bmp != null)
				{
					PDFPage page = _data._grid._document._page;
					Semaphore closeSemaphore = _data._grid._document._closeSemaphore;
					
					// Blocks until a permit is free. Every path after this releases it: the early
					// return below, or the finally block.
					closeSemaphore.acquire();
					if (page == null)
					{
						closeSemaphore.release();
						return null;
					}
					
					Constants.Size size = documentPage._pageSize;
					// The matrix maps the whole page at its zoomed size, offset by startX/startY,
					// so only the tile-sized window falls inside the bitmap.
					Matrix matrix = page.getDisplayMatrix(startX, startY, (int) (size.width * _data._zoom), (int) (size.height * _data._zoom), 0);
					
					// The bitmap may be reused, so it is cleared to white before new content is
					// drawn over it.
					bmp.eraseColor(Color.WHITE);
					Renderer renderer = null;
					RenderContext renderContext = null;
					Progress progress = null;
					try
					{
						if (!isCancelled())
						{
							renderer = Renderer.create(bmp);
							renderContext = RenderContext.create();
							renderContext.setMatrix(matrix);
							renderContext.setHalftoneLimit(Integer.MAX_VALUE);
							
							progress = page.startRender(renderContext, renderer, 0);
							
							// Continue the rendering until the progress reports status 2 (finished)
							int status = 1;
							// Each continueProgress call runs a bounded step of 10. Cancellation
							// is checked after every step, and returning null here still runs the
							// finally block.
							while (status != 2) 
							{
								status = progress.continueProgress(10);
								if (isCancelled())
									return null;
							}
							
							return bmp;
						}
						else
						{
							return bmp;
						}
					}
					finally
					{
						// Progress, context and renderer are released only if they were created,
						// and the semaphore is released last so the page stays held until the SDK
						// objects are freed.
						if(progress != null)
						{
							progress.release();
						}
						if(renderContext != null)
						{
							renderContext.release();
						}
						if(renderer != null)
						{
							renderer.release();
						}
						closeSemaphore.release();
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return null;
	}

	@Override
	public void postExecute(Bitmap result)
	{
		// Stores thread CPU time, not wall-clock time, as the last render moment.
		if (result != null)
		{
			_data._genBmp = null;
			_data._lastRendered = SystemClock.currentThreadTimeMillis();
			_data.isLoaded(true);
		}
		else if (this._data != null)
		{
			_data._genBmp = null;
			_data.isLoaded(false);
		}
	}

	@Override
	public void onCancelled()
	{
		super.onCancelled();
	}
}
