/*
 * Builds the controller objects that the next-gen kiosk screens ask for, on top of the shared
 * kiosk controller factory. Callers see only the interface types, so changing an implementation
 * touches only the matching getter here.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatenextgen.controller.LastReadController;
import com.ralvavan.afdptemplatenextgen.controller.LibraryControllerImpl;
import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;
import com.ralvavan.afdptemplatenextgen.controller.NextGenIssueDetailViewController;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleController;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;
import com.ralvavan.afdptemplatenextgen.controller.RefreshIssueFragmentController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;

/**
 * Supplies the controllers used by the next-gen template. Every getter builds a new instance on
 * each call, so callers that need shared state must keep the returned object themselves; only the
 * push settings title item controller is kept here, shared by every title row.
 */
public class NextGenControllerFactory extends KioskControllerFactory implements NextGenControllerFactoryInterface
{
    /**
     * This is the cached item controller. It stays null until the first
     * getPushSettingsTitleItemController call, then holds that one instance for as long as this
     * factory lives.
     */
    private PushSettingsTitleControllerInterface _pushSettingsTitleItemController;

    /**
     * The context goes to the superclass. Getters without a context parameter, and the
     * item-controller getter, build their controllers from the inherited _context instead.
     */
    public NextGenControllerFactory(Context context) {
        super(context);
    }

    @Override
    public LastReadControllerInterface getLastReadController(Context context) {
        // Uses the context passed in by the caller, not the inherited _context. The library
        // controller getter below does the same.
        return new LastReadController(context);
    }

    @Override
    public LibraryControllerInterface getLibraryController(Context context) {
        return new LibraryControllerImpl(context);
    }

    @Override
    public RefreshIssueFragmentControllerInterface getRefreshIssueFragmentController()
    {
        // Takes no context at all, so nothing here ties the controller to the factory or to a
        // screen.
        return new RefreshIssueFragmentController();
    }

    @Override
    public LibraryInitControllerInterface getLibraryInitController()
    {
        return new LibraryInitController();
    }

    @Override
    public NextGenIssueDetailViewControllerInterface getIssueDetailViewController()
    {
        // Unlike the two context-taking getters above, this one builds from the factory's
        // inherited _context.
        return new NextGenIssueDetailViewController(_context);
    }

    @Override
    public TitlesControllerInterface getPushSettingsTitlesController()
    {
        return new PushSettingsTitleController();
    }

    @Override
    public PushSettingsTitleControllerInterface getPushSettingsTitleItemController(Context context)
    {
        // The first call creates the controller and every later call returns that same object, so
        // state one title row sets on it is seen by the others. The passed context is not read;
        // construction uses the inherited _context.
        if (_pushSettingsTitleItemController == null)
            _pushSettingsTitleItemController = new PushSettingsTitleItemController(_context);
        return _pushSettingsTitleItemController;
    }
}
