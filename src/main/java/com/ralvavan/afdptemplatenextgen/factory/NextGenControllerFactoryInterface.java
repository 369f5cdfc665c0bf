/*
 * Declares the controller getters the next-gen template adds to the kiosk factory contract, so
 * screens can get controllers without naming NextGenControllerFactory.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;

public interface NextGenControllerFactoryInterface extends KioskControllerFactoryInterface
{
    /**
     * In NextGenControllerFactory, these two getters build from the context passed here.
     * getPushSettingsTitleItemController ignores its argument and returns one cached instance.
     */
    public LastReadControllerInterface getLastReadController(Context context);
    public LibraryControllerInterface getLibraryController(Context context);
    public RefreshIssueFragmentControllerInterface getRefreshIssueFragmentController();
    public LibraryInitControllerInterface getLibraryInitController();
    /**
     * This and the next getter take no parameter because the implementation supplies its own
     * context.
     */
    public NextGenIssueDetailViewControllerInterface getIssueDetailViewController();
    public TitlesControllerInterface getPushSettingsTitlesController();
    public PushSettingsTitleControllerInterface getPushSettingsTitleItemController(Context context);
}
