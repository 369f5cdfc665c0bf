package com.ralvavan.dp.kioskwidgets.presentation.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.List;

/**
 * Data listener to retrieve the entities of a search.
 *
 * @param <T> the type of the retrieved entities
 */
public interface SearchEntitiesListener<T> {

    /**
     * Called when entities have been retrieved
     *
     * @param entities        the list of Entities
     * @param outputFlags     the output flags
     * @param connectionError the final error
     */
    void retrieveEntities(@Nullable List<T> entities, int outputFlags, @NonNull ConnectionError connectionError);

}
