package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;

import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void dashboard() {
        DashboardActivity d = logInToDashboard();
        assertEquals("2", text(d, R.id.txtLockUsers));
        assertEquals("2", text(d, R.id.txtUnlockUsers));
        assertEquals("5", text(d, R.id.txtUsedKeys));
        assertEquals("5", text(d, R.id.txtAvailableKeys));
        assertEquals("Welcome Amit Sharma", text(d, R.id.txtWelcome));
    }
}
