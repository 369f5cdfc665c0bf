package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.Iterator;

/**
 * Class that contains a grid of tiles for a page. Used to organize tiles rendering and drawing.
 *
 */
public class TilesGrid implements Iterable<Tile>
{
	/**
	 * The grid of tiles for this page
	 */
	protected Tile[][]			_tilesGrid;
	
	/**
	 * Tiles size
	 */
	protected int				_tileSize;
	
	/**
	 * Width of the page when scaled
	 */
	protected float				_scaledWidth;
	
	/**
	 * Height of the page when scaled
	 */
	protected float				_scaledHeight;
	
	/**
	 * Zoom level of the tiles grid
	 */
	protected float				_zoom;
	
	/**
	 * Pivot point of the grid
	 */
	protected Point				_pivot;
	
	/**
	 * DocumentPage that is the parent of this grid
	 */
	protected DocumentPage		_document;

	/**
	 * 
	 * Create an array of Tiles (tilesGrid) for a size of SceneRect= (w, h) and a tile size of S
	 * 
	 * @param document parent page
	 * @param zoom zoom level of the tiles
	 * @param w scaled width of the page
	 * @param h scaled height of the page
	 * @param s tile size
	 */
	@SuppressLint("NewApi")
	public TilesGrid(DocumentPage document, float zoom, float w, float h, int s)
	{
		_document = document;
		_zoom = zoom;
		
		_scaledWidth = w;
		_scaledHeight = h;

		_tileSize = s;
		
		// Rounds up so partial tiles cover the edge; e.g. 1000 wide with 320 tiles gives 4
		// columns.
		int numberOfTilesX = (int) Math.ceil(_scaledWidth / (1f * s));
		int numberOfTilesY = (int) Math.ceil(_scaledHeight / (1f * s));
		
		// Indexed [row][column]; a zero width or height gives empty rows or no rows.
		_tilesGrid = new Tile[numberOfTilesY][numberOfTilesX];
		
		for (int y = 0; y < _tilesGrid.length; y++)
		{
			for (int x = 0; x < _tilesGrid[y].length; x++)
			{
				Tile t = createTile(x, y, s);
				_tilesGrid[y][x] = t;
			}
		}
	}

	private Tile createTile(int col, int row, int s)
	{
		Tile tile = new Tile();
		
		tile.i = col;
		tile.j = row;
		tile._grid = this;
		tile._targetRect = new RectF();
		tile._targetRect.left = col * s;
		tile._targetRect.top = row * s;
		tile._targetRect.right = tile._targetRect.left + s;
		tile._targetRect.bottom = tile._targetRect.top + s;
		tile._zoom = _zoom;
		tile._tileSize = s;

		// Distance of the tile centre from the grid origin, used to order tiles; truncated to int.
		tile._distance = (int) Math.sqrt(Math.pow(tile._targetRect.centerX(), 2) + Math.pow(tile._targetRect.centerY(), 2));

		return tile;
	}

	/**
	 * Render each tile
	 */
	public void render()
	{
		for (int line = 0; line < _tilesGrid.length; line++)
		{
			// Uses row 0 length for every row, which holds because all rows are created with equal
			// length; with no rows the outer loop never runs.
			for (int column = 0; column < _tilesGrid[0].length; column++)
			{
				Tile tile = _tilesGrid[line][column];

				// Check if the tile is loaded, and if it is in the visible rect of the page (a scene is loaded but not shown)
				if (!tile._isLoaded && _document.isVisible(tile))
				{
					// Ask the tile to render itself if it is not loaded
					tile.render();
				}
				else if (tile._genBmp != null)
				{
					// Reset the tile while a bitmap is still being generated
					tile.reset();
				}
				else if(!_document.isVisible(tile))
				{
					// The tile is not visible, we reset it
					tile.reset();
				}
			}
		}
	}

	/**
	 * Draw each tile
	 */
	public void draw(Canvas canvas, boolean fast, float factor)
	{
		for (int line = 0; line < _tilesGrid.length; line++)
		{
			for (int column = 0; column < _tilesGrid[0].length; column++)
			{
				Tile tile = _tilesGrid[line][column];

				// Draw the tile if it is in the visible rect of the page
				if (_document.isVisible(tile))
				{
					tile.draw(canvas, fast, factor);
				}
			}
		}
	}

	/**
	 * Cancel all rendering tasks
	 */
	public void cancel()
	{
		for (int y = 0; y < _tilesGrid.length; y++)
		{
			for (int x = 0; x < _tilesGrid[0].length; x++)
			{
				Tile tile = _tilesGrid[y][x];
				tile.cancel();
			}
		}
	}

	public void reset()
	{
		for (int y = 0; y < _tilesGrid.length; y++)
		{
			for (int x = 0; x < _tilesGrid[0].length; x++)
			{
				Tile tile = _tilesGrid[y][x];
				tile.reset();
			}
		}
	}

	/**
	 * Walks rows left to right, top to bottom; next returns null instead of throwing when
	 * exhausted.
	 */
	public class GridIterator implements Iterator<Tile>
	{
		int	y	= 0;
		int	x	= 0;

		@Override
		public boolean hasNext()
		{
			boolean hasNext = false;

			if (_tilesGrid.length > 0)
			{
				// Moves to the next row only once the current one is exhausted; hasNext may change
				// the position, so calling it repeatedly is harmless but not read-only.
				if (y < _tilesGrid.length && x >= _tilesGrid[y].length)
				{
					// We have completed a line, so we pass to the next one
					x = 0;
					y++;
				}
			}

			if (y < _tilesGrid.length && x < _tilesGrid[y].length)
			{
				hasNext = true;
			}

			return hasNext;
		}

		@Override
		public Tile next()
		{
			Tile tile = null;
			if (hasNext())
			{
				tile = _tilesGrid[y][x];
				x++;
			}
			return tile;
		}

		@Override
		public void remove()
		{
		}
	}

	@Override
	public Iterator<Tile> iterator()
	{
		return new GridIterator();
	}
	
}
