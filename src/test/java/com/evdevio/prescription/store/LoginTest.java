package com.evdevio.prescription.store;

import com.evdevio.prescription.store.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class LoginTest extends StoreTestBase {
    @Test
    public void loginReachesMain() {
        MainActivity main = login();
        assertNotNull(main);
    }
}
