/*
 * Opens the kioskkit SQLite database through the OrmLite open helper and builds all twelve model
 * tables when the database is first created. When the stored version is lower than the version
 * passed here, it drops every table and rebuilds them, so no stored rows survive an upgrade.
 * Callers reach each table through a getter that builds its SuperDao on the helper's connection
 * source on the first call and returns the same instance afterwards. The source DAO getter also
 * reinstalls a database trigger when it first builds its DAO.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.dp.kioskkit.model.enums.TitleProduct;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Class used to manage the database
 */
class KioskKitDataController extends OrmLiteSqliteOpenHelper {
	
	public static final boolean CHECK_UI_THREAD = false;
	
	private static final String KioskKitDataBaseName = "kioskkit.db";

// ///////////////// WARNING /////////////////////////////////
// ///////////////// WARNING /////////////////////////////////
// ///////////////// WARNING /////////////////////////////////
    // Whenever you edit the structure of a table, make sure to increase the
    // version_number so that the database will be updated
    // ///////////////////////////////////
    private static final int KioskKitDatabaseVersion = 58;

    /**
     * Each DAO stays null until its getter first runs, then is reused for the lifetime of this
     * helper instance.
     */
    private SuperDao<Title,String>          titleDao;
    private SuperDao<Source,String>         sourceDao;
    private SuperDao<Product,String>        productDao;
    private SuperDao<UserSource,String>     userSourceDao;
    private SuperDao<Issue,String>          issueDao;
    private SuperDao<FeaturedItem,String>   featuredItemDao;
    private SuperDao<Category,String>       categoryDao;
    private SuperDao<CategoryTitle,String>  categoryTitleDao;
    private SuperDao<CategoryIssue,String>  categoryIssueDao;
    private SuperDao<TitleProduct,String>   titleProductDao;
    private SuperDao<RemoteUserData,String> remoteUserDataDao;
    private SuperDao<Sku,String>            skuDao;

	public KioskKitDataController(Context context)
	{
		// A null cursor factory makes SQLite use its default cursors.
		super(context, KioskKitDataBaseName, null, KioskKitDatabaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		// Tables are created one at a time. If any createTable throws, the remaining ones are
		// skipped and the error is only printed, so onCreate still returns normally with whichever
		// tables were made.
		try
		{
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, Source.class);
			TableUtils.createTable(connectionSource, Issue.class);
			TableUtils.createTable(connectionSource, Title.class);
            TableUtils.createTable(connectionSource, UserSource.class);
			TableUtils.createTable(connectionSource, FeaturedItem.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, CategoryTitle.class);
            TableUtils.createTable(connectionSource, CategoryIssue.class);
            TableUtils.createTable(connectionSource, TitleProduct.class);
            TableUtils.createTable(connectionSource, RemoteUserData.class);
            TableUtils.createTable(connectionSource, Sku.class);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		// All twelve tables are dropped with errors ignored, so a table missing from an older
		// schema does not stop the rest. oldVersion and newVersion are never consulted, so every
		// upgrade takes this full drop and rebuild.
		try
		{
            // Drop and Create so any modifications to a table structure is always updated right
            TableUtils.dropTable(connectionSource,RemoteUserData.class, true);
            TableUtils.dropTable(connectionSource,TitleProduct.class, true);
			TableUtils.dropTable(connectionSource, CategoryIssue.class, true);
			TableUtils.dropTable(connectionSource, CategoryTitle.class, true);
			TableUtils.dropTable(connectionSource, Category.class, true);
			TableUtils.dropTable(connectionSource, FeaturedItem.class, true);
			TableUtils.dropTable(connectionSource, Source.class, true);
            TableUtils.dropTable(connectionSource,Product.class, true);
			TableUtils.dropTable(connectionSource,Issue.class, true);
            TableUtils.dropTable(connectionSource,UserSource.class, true);
			TableUtils.dropTable(connectionSource,Title.class, true);
            TableUtils.dropTable(connectionSource,Sku.class, true);

            // The OrmLite helper's one-argument onCreate obtains the connection source and ends in
            // the two-argument onCreate above, recreating all twelve tables.
            onCreate(database);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Same lazy pattern as every getter below: build from getConnectionSource on the first call,
     * then return the cached DAO.
     */
    public SuperDao<UserSource,String> getUserSourceDAO()
    {
        if (userSourceDao==null){
            userSourceDao = new SuperDao<UserSource,String>(getConnectionSource(),UserSource.class);
        }
        return userSourceDao;
    }

	public SuperDao<Issue, String> getIssueDao()
	{
		if (issueDao==null){
            issueDao = new SuperDao<Issue, String>(getConnectionSource(), Issue.class);
        }
		return issueDao;
	}
	
	public SuperDao<Title, String> getTitleDao()
	{
        if (titleDao==null){
            titleDao = new SuperDao<Title, String>(getConnectionSource(), Title.class);
        }
		return titleDao;
	}

    public SuperDao<Product,String> getProductDao()
    {
        if (productDao==null){
            productDao = new SuperDao<Product,String>(getConnectionSource(),Product.class);
        }
        return productDao;
    }

    public SuperDao<Sku,String> getSkuDao()
    {
        if (skuDao==null){
            skuDao = new SuperDao<Sku,String>(getConnectionSource(),Sku.class);
        }
        return skuDao;
    }

	public SuperDao<Source, String> getSourceDao()
	{
		if (sourceDao == null){
			sourceDao = new SuperDao<Source, String>(getConnectionSource(), Source.class);
			// The trigger's drop statement runs before its create statement. Both run only when
			// this DAO is first built, so each controller instance reinstalls the trigger once.
			KeepSourceOldValuesTrigger trigger = new KeepSourceOldValuesTrigger();
			sourceDao.execRaw(trigger.getTriggerDrop());
			sourceDao.execRaw(trigger.getTriggerCreate());
		}
		return sourceDao;
	}


	public SuperDao<FeaturedItem, String> getFeaturedItemDao()
	{
		if (featuredItemDao==null){
            featuredItemDao = new SuperDao<FeaturedItem, String>(getConnectionSource(), FeaturedItem.class);
        }
		return featuredItemDao;
	}


	public SuperDao<Category, String> getCategoryDao()
	{
		if (categoryDao == null){
			categoryDao = new SuperDao<Category, String>(getConnectionSource(), Category.class);
		}
		return categoryDao;
	}

	public SuperDao<CategoryTitle, String> getCategoryTitleDao()
	{
		if (categoryTitleDao == null){
			categoryTitleDao = new SuperDao<CategoryTitle, String>(getConnectionSource(), CategoryTitle.class);
		}
		return categoryTitleDao;
	}

	public SuperDao<CategoryIssue, String> getCategoryIssueDao()
	{
		if (categoryIssueDao == null){
			categoryIssueDao = new SuperDao<CategoryIssue, String>(getConnectionSource(), CategoryIssue.class);
		}
		return categoryIssueDao;
	}


    public SuperDao<TitleProduct, String> getTitleProductDao()
    {
        if (titleProductDao == null){
            titleProductDao = new SuperDao<TitleProduct, String>(getConnectionSource(), TitleProduct.class);
        }
        return titleProductDao;
    }


    public SuperDao<RemoteUserData,String> getRemoteUserDataDao()
    {
        if(remoteUserDataDao ==null) remoteUserDataDao =new SuperDao<RemoteUserData,String>(getConnectionSource(),RemoteUserData.class);
        return remoteUserDataDao;
    }
}
