package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface KioskKitTitleListener
{

    /**
     * This method may be called after restoreTitles() call
     */
    void onTitlesUpdated(List<Title> titles, ConnectionError error);

    /**
     * Single-title variant of onTitlesUpdated; error is set on failure.
     */
    void onTitleUpdated(Title title, ConnectionError error);
}
