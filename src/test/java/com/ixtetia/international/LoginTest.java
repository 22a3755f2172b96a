package com.ixtetia.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixtetia.international.ui.act.MainActivity;

import org.junit.Test;

public class LoginTest extends ShopTestBase {

    @Test
    public void logInStoresTokenAndUser() {
        launchTo(MainActivity.class);
        logIn();
        assertFalse(InternationalApp.getInstance().getToken().isEmpty());
        assertEquals(SEED_PHONE, InternationalApp.getInstance().getUserInfo().getMobile());
    }
}
