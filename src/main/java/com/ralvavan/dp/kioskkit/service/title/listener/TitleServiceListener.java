/*
 * Receives the result of a title request, either as a list or as a single title, each paired with
 * an optional ConnectionError.
 */
package com.ralvavan.dp.kioskkit.service.title.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface TitleServiceListener {
    /**
     * The annotations require the list to be non-null even when an error is passed, while the
     * error may be null.
     */
    void onRequestTitlesGot(@NonNull List<Title> titleList, @Nullable ConnectionError error);

    void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error);
}
