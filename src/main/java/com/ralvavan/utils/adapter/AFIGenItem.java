package com.ralvavan.utils.adapter;

import com.ralvavan.utils.observer.AFIObserver;

/**
 * {@link AFIGenItem} is used like an {@link AFIObserver} to observe an object representation.
 * You must implement {@link AFIGenItem} if you use with {@link AFGenAdapter} or {@link AFGenSeparatorAdapter}.
 * 
 *
 * @param <T> The object representation.
 */
public interface AFIGenItem<T> extends AFIObserver<T>
{

}
