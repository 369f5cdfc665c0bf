/*
 * Instrumentation test for the many-to-many link between categories and issues, stored through the
 * DAOs of KioskKitDataController. It builds two categories, three issues and four join rows,
 * checking each table's row count along the way. It then queries the links through
 * KioskKitController in both directions.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.test.InstrumentationTestCase;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.Issue;

public class CategoryTest extends InstrumentationTestCase {

    private Context context;
    private KioskKitDataController _dataController;
    private KioskKitController controller;

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // The property is set before any DAO is created, so ORMLite logging runs at DEBUG level
        // for the whole test.
        System.setProperty("com.j256.ormlite.logger.level", "DEBUG");

        context = getInstrumentation().getContext();
        // Removing the database first makes every count start from zero, so rows from an earlier
        // run cannot inflate the asserted sizes.
        context.deleteDatabase("kioskkit.db");
        _dataController = new KioskKitDataController(context);
        controller = KioskKitController.getInstance(context);
    }

    public void testCategory() {

        SuperDao<Category, String> categoryDao = _dataController.getCategoryDao();
        SuperDao<Issue, String> issueDao = _dataController.getIssueDao();
        SuperDao<CategoryIssue, String> categoryIssueDao = _dataController.getCategoryIssueDao();

        Category category1 = new Category();
        category1.setId("c1");
        category1.setName("category 1");
        categoryDao.create(category1);

        Category category2 = new Category();
        category2.setId("c2");
        category2.setName("category 2");
        categoryDao.create(category2);

        assertEquals(2, categoryDao.fetchAll().size());

        Issue issue1 = new Issue();
        issue1.setId("i1");
        issue1.setName("issue 1");
        issue1.setPrice("10");
        issueDao.create(issue1);

        Issue issue2 = new Issue();
        issue2.setId("i2");
        issue2.setName("issue 2");
        issue2.setPrice("20");
        issueDao.create(issue2);

        Issue issue3 = new Issue();
        issue3.setId("i3");
        issue3.setName("issue 3");
        issue3.setPrice("30");
        issueDao.create(issue3);

        assertEquals(3, issueDao.fetchAll().size());

        // Category c1 is linked to i1, i2 and i3, while c2 is linked only to i1. That gives the
        // four join rows counted below.
        CategoryIssue categoryIssue11 = new CategoryIssue();
        categoryIssue11.setCategory(category1);
        categoryIssue11.setIssue(issue1);
        categoryIssueDao.create(categoryIssue11);

        CategoryIssue categoryIssue12 = new CategoryIssue();
        categoryIssue12.setCategory(category1);
        categoryIssue12.setIssue(issue2);
        categoryIssueDao.create(categoryIssue12);

        CategoryIssue categoryIssue13 = new CategoryIssue();
        categoryIssue13.setCategory(category1);
        categoryIssue13.setIssue(issue3);
        categoryIssueDao.create(categoryIssue13);

        CategoryIssue categoryIssue21 = new CategoryIssue();
        categoryIssue21.setCategory(category2);
        categoryIssue21.setIssue(issue1);
        categoryIssueDao.create(categoryIssue21);

        assertEquals(4, categoryIssueDao.fetchAll().size());

        // Issue i1 appears in the join rows for both c1 and c2, so 2 categories are expected.
        // Category c1 has three join rows, so 3 issues are expected.
        assertEquals(2, controller.getCategoriesForIssue(issue1).size());
        assertEquals(3, controller.getIssuesForCategoryFromDatabase(category1.getId(), -1).size());
    }

}
