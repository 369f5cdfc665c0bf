/*
 * Fetches all titles through the title manager for the push settings screen and forwards each
 * callback answer, with its output flags and error, to the listener. The flags are passed on
 * unchanged, so the listener decides whether an answer is final.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;

import java.util.List;

public class PushSettingsTitleController implements TitlesControllerInterface
{
    private TitleManagerInterface _titleManager;

    public PushSettingsTitleController()
    {
        _titleManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public void getAllTitles(final TitleControllerListener listener)
    {
        // A null listener does not stop the request; its answers are simply dropped.
        _titleManager.retrieveTitles(Callback.REQUEST_DEFAULT, new Callback<List<Title>>()
        {
            @Override
            public void callback(@Nullable List<Title> titles, int outputFlags, @NonNull ConnectionError error)
            {
                if (listener != null)
                {
                    listener.onAllTitlesGot(titles, outputFlags, error);
                }
            }
        });
    }
}
