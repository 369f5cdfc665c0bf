package com.zaltero.gsdk.pdf;

import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.layer.Layer;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;

import java.lang.reflect.Constructor;

/**
 * Selected text information. 
 */
public class PDFTextSelection
{
	/**
	 * Zero means released or empty; every method throws 9999 when it is zero.
	 */
	private long mSelectionHandle = 0L;
	
	protected PDFTextSelection()
	{
		mSelectionHandle = 0L; 
	}
	
	protected PDFTextSelection(long handle)
	{
		mSelectionHandle = handle;
	}
	
	/**
	 * Count selected text pieces. 
	 * @return	The selected text pieces count.
	 * @throws PDFException
	 */
	public int countPieces() throws PDFException 
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer count = new Integer(0); 
		int ret = Na_countPieces(mSelectionHandle, count);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		return count;
	}
	
	/**
	 * Get the selected text bounding rectangle.
	 * @param pieceIndex	[in] Piece Index, zero-based. 
	 * @return The selected text bounding rectangle, in pixel.
	 * @throws PDFException
	 */
	public RectF getPieceRect(int pieceIndex) throws PDFException 
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}
		
		if (pieceIndex < 0)
		{
			// A negative index returns null without a native call; an out-of-range index surfaces
			// as -14, also giving null.
			return null;
		}
		
		RectF rect = new RectF();
		int ret = Na_getPieceRect(mSelectionHandle, pieceIndex, rect);
		
		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		
		if (ret == -14)
		{
			rect = null;
		}
		
		return rect;
	}
	
	/**
	 * Release the selected text object and reset the handle to zero. 
	 * @throws PDFException
	 */
	public void release() throws PDFException
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}

		int ret = Na_release(mSelectionHandle);
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		mSelectionHandle = 0L;

	}
	
	/**
	 * Get the selected text's bounding rectangle.
	 * @return The selected text's bounding rectangle.
	 * @throws PDFException
	 */
	public RectF getBBox() throws PDFException 
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}
		
		RectF rect = new RectF();
		int ret = Na_getBBox(mSelectionHandle, rect);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		return rect;
	}
	
	/**
	 * Get selected characters text.
	 * @return The text characters string.
	 * @throws PDFException
	 */
	public String getChars() throws PDFException 
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}
		
		Integer ret = new Integer(0);
		String chars = Na_getChars(mSelectionHandle, ret);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		return chars;
	}
	
	/**
	 * Get the char range of the specified piece.
	 * @param pieceIndex 	[in] Piece Index, zero-based.
	 * @param start			[out] Receives the start index of the piece's char range.
	 * @return The selected characters count in this seletion,-1 means invalid param.
	 * @throws PDFException
	 */
	public int getPieceCharRange(int pieceIndex, Integer start ) throws PDFException 
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}
		
		if (pieceIndex < 0)
		{
			return -1;
		}
		
		Integer count = new Integer(-1);
		
		int ret = Na_getPieceCharRange(mSelectionHandle, pieceIndex, start, count);
		
		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		
		// On -14 count stays -1, the same value as the negative-index result.
		return count;
	}
	
	/**
	 * Get the rotation of the specified piece. 
	 * @param pieceIndex	[in] Piece Index, zero-based.
	 * @return Piece rotation, -1 means get rotation fail. 
	 * @throws PDFException
	 */
	public int getPieceRotation(int pieceIndex) throws PDFException
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}
		
		if (pieceIndex < 0)
		{
			return -1;
		}
		
		Integer rotation = new Integer(-1);
		
		int ret = Na_getPieceRotation(mSelectionHandle, pieceIndex, rotation);
		
		if (0 != ret && -14 != ret)
		{
			throw new PDFException(ret);
		}
		
		// -1 is returned both for a negative index and when the native side reports -14.
		return rotation;
		
	}
	
	/**
	 * Get the highlighted annot's layerArrays which influenced by the highlight color.
	 * @param layerNode		[in] A layer node must be content node.
	 * @return The layer array.
	 * @throws PDFException 
	 */
	public Layer[] getLayerArray(LayerNode layerNode) throws PDFException, Exception
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}
		
		if (layerNode == null || layerNode.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		
		Integer ret = new Integer(-1);
		
		long[] layerHandle = Na_getLayerArray(mSelectionHandle, layerNode.getHandle(), ret);
		
		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		// Length comes from the native array; a null array here would throw NullPointerException.
		int length = layerHandle.length;
		Layer[] result = new Layer[length];
		for (int i = 0; i < length; i++) {
			// Each handle becomes a new Layer through reflection, since Layer's handle constructor
			// is not public.
			result[i] = create(layerHandle[i]);
		}
		
		return result;
	}
	
	// Builds a Layer through its non-public handle constructor.
	private Layer create(long layerHanlde) throws Exception {
		Class<Layer> c = Layer.class;
		// getDeclaredConstructor throws if Layer has no (long) constructor; that exception
		// propagates through getLayerArray's Exception clause.
		Constructor<Layer> cons = c.getDeclaredConstructor(long.class);
		cons.setAccessible(true);
		Object[] o = new Object[] { layerHanlde };
		Layer layer = cons.newInstance(o);
		// Restores accessibility so the flag does not stay enabled on the shared Constructor
		// object.
		cons.setAccessible(false);
		return layer;
	}
	
	/**
	 * Get selected visible text.
	 * @param context		[in] LayerContext object.
	 * @return Visible selection object.
	 * @throws PDFException
	 */
	public PDFTextSelection getVisibleSelection(LayerContext context) throws PDFException
	{
		if (0L == mSelectionHandle)
		{
			throw new PDFException(9999);
		}
		
		if (context == null || context.getHandle() == 0)
		{
			throw new PDFException(-9);
		}
		
		Long visibleSlectionHandle = new Long(0);
		
		int ret = Na_getVisibleSelection(mSelectionHandle, context.getHandle(), visibleSlectionHandle);

		if (0 != ret)
		{
			throw new PDFException(ret);
		}
		
		// Returns a distinct native selection; releasing it does not release this one.
		PDFTextSelection visibleSelection = new PDFTextSelection(visibleSlectionHandle);
		
		return visibleSelection; 
	}

	protected native int Na_countPieces(long selectionHandle, Integer count);
	
	protected native int Na_getPieceRect(long selectionHandle, int pieceIndex, RectF rect);
	
	protected native int Na_release(long selectionHandle );
	
	protected native int Na_getBBox(long selectionHandle, RectF rect);
	
	protected native String Na_getChars(long selectionHandle, Integer ret);
	
	protected native int Na_getPieceCharRange(long selectionHandle, int pieceIndex, Integer start, Integer count);
	
	protected native int Na_getPieceRotation(long selectionHandle, int pieceIndex, Integer rotation);
	
	protected native long[] Na_getLayerArray(long selectionHandle, long layerNodeHandle, Integer ret);
	
	protected native int Na_getVisibleSelection(long selectionHandle, long contextHandle, Long visibleSlectionHandle);
}
