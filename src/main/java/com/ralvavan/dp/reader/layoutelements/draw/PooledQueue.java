package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.LinkedList;
import java.util.Queue;

public class PooledQueue<T, P> extends LinkedList<T> {
    /**
     * Unique identifier for this class.
     */
    private static final long serialVersionUID = -3438158614314368386L;

    /**
     * Recyclables instances for this pooled queue.
     */
    private Queue<T> _recyclables = new LinkedList<T>();

    /**
     * Class to fill the queue and to recycle items from it.
     */
    private Recycler<T, P> _recycler;

    /**
     * Initializes a new instance of the {@link PooledQueue} class.
     * @param recycler
     *            recycler for this pooled queue.
     */
    PooledQueue(Recycler<T, P> recycler) {
        _recycler = recycler;
    }

    /**
     * Gets the recycler for this pooled queue.
     * @return recycler for this pooled queue.
     */
    public Recycler<T, P> getRecycler() {
        return _recycler;
    }

    public boolean implace(@SuppressWarnings("unchecked") P... params) {
        // A pooled instance is reused when one is available; otherwise the recycler receives null
        // and must create a new one.
        return _recyclables.isEmpty() ? offer(_recycler.recycle(null, params)) : offer(_recycler.recycle(_recyclables.poll(), params));
    }

    public T recycle() {
        // The head of the queue is removed and also kept in the pool for later reuse by implace.
        T t = poll();
        _recyclables.offer(t);
        return t;
    }

    public static interface Recycler<T, P> {
        public T recycle(T i, @SuppressWarnings("unchecked")P... params);

        public void debugStats();
    }
}
