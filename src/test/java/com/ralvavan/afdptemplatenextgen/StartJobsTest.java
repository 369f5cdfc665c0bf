package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertFalse;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final AppUnderTest _app = new AppUnderTest();

    @BeforeClass
    public static void startServer() throws Exception {
        AppUnderTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppUnderTest.stopServer();
    }

    @After
    public void close() {
        _app.close();
    }

    @Test
    public void splashLeadsToTheMainScreenWithTheStore() {
        NextGenKioskMainActivity main = _app.launch(NextGenKioskMainActivity.class);
        _app.waitFor(() -> AppUnderTest.texts(main.getWindow().getDecorView()).contains("The Harbor Weekly #1"));
        System.out.println(AppUnderTest.texts(main.getWindow().getDecorView()));
    }
}
