/*
 * Keeps one process-wide, thread-safe queue of reusable square ARGB_8888 bitmaps for tile
 * rendering. init fills it on a background executor, poll takes a bitmap out, add hands one back,
 * and release empties the queue. Because the queue is concurrent, polls from other threads can run
 * while init is still filling it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.utils.os.Task;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Pool of Tiles bitmaps that can be reused by TileRendering tasks
 *
 */
public class TileBitmapPool
{
	private final ConcurrentLinkedQueue<Bitmap> _bitmapPool = new ConcurrentLinkedQueue<Bitmap>();

	/**
	 * Holder idiom: the JVM creates sInstance only when getInstance first touches this class, and
	 * class initialisation makes that creation happen once across threads.
	 */
	private static class TileBitmapPoolHolder
	{
		/** Unique instance */
		private static TileBitmapPool sInstance = new TileBitmapPool();
	}

	/**
	 * Private constructor for singleton pattern
	 */
	private TileBitmapPool()
	{
		Runtime.getRuntime().maxMemory();
	}

	/**
	 * Get the unique instance of the pool
	 * 
	 * @return instance
	 */
	public static TileBitmapPool getInstance()
	{
		return TileBitmapPoolHolder.sInstance;
	}

	/**
	 * Creates nbTiles bitmaps of tileSize × tileSize, pausing 10 ms between each. An interruption
	 * stops the loop but keeps the bitmaps already queued.
	 */
	public void init(final int nbTiles, final int tileSize)
	{
		Task<Object, List<Bitmap>> task = new Task<Object, List<Bitmap>>(null)
		{

			@Override
			public List<Bitmap> doInBackground()
			{
				try
				{
					for (int i = 0; i < nbTiles; i++)
					{
						_bitmapPool.add(Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888));
						Thread.sleep(10);
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				return null;
			}

			@Override
			public void postExecute(List<Bitmap> result)
			{
			}
		};
		task.executeOnExecutor(Executors.getShortTaskExecutor());
	}

	public void add(Bitmap bm)
	{
		_bitmapPool.add(bm);
	}

	/**
	 * Returns null when the queue is empty, so callers must handle that case.
	 */
	public Bitmap poll()
	{		
		return _bitmapPool.poll();
	}

	/**
	 * Only removes the queue's references; recycle is not called on the bitmaps.
	 */
	public void release()
	{
		_bitmapPool.clear();
	}
}
