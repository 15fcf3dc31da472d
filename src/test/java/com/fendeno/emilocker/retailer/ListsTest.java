package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fendeno.emilocker.retailer.ui.activities.LicenseHistoryActivity;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;
import com.fendeno.emilocker.retailer.ui.activities.SoldDeviceActivity;

import org.junit.Test;

/** Jobs 10, 11 and 12's list: licence history, sold devices and notifications. */
public class ListsTest extends AppTest {

    private static RecyclerView loaded(android.app.Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void licenceHistoryListsUsersWithUsedAndAvailableKeys() {
        logIn(MOBILE, PASSWORD);
        LicenseHistoryActivity history = start(LicenseHistoryActivity.class);
        RecyclerView list = loaded(history, R.id.recLicenseHistory);
        await(() -> text(history, R.id.txtAvailableKeys).equals("5"));
        assertEquals("5", text(history, R.id.txtUsedKeys));
        View first = row(list, 0);
        assertEquals("User Name: Ravi Kumar", text(first, R.id.txtUserName));
        assertEquals("Samsung Galaxy A14", text(first, R.id.txtDeviceName));
        assertEquals("Added Date: 10 January 2024, Wednesday,11:20 AM", text(first, R.id.txtAddedDate));
    }

    @Test
    public void soldDevicesShowEachDevice() {
        logIn(MOBILE, PASSWORD);
        RecyclerView list = loaded(start(SoldDeviceActivity.class), R.id.recSoldDevices);
        assertEquals(5, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Samsung Galaxy A14", text(first, R.id.txtModel));
        assertEquals("356938035643809", text(first, R.id.txtImeiNumber1));
        assertEquals("12 Months", text(first, R.id.txtEmiDuration));
        assertEquals("10 January 2024", text(first, R.id.txtAddedDate));
        assertEquals("02 March 2024", text(first, R.id.txtLastConnectedDate));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnLocked).getVisibility());
        View deleted = row(list, 4);
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.btnBlocked).getVisibility());
        assertEquals(View.GONE, deleted.findViewById(R.id.btnLocked).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btnEnabled).getVisibility());
    }

    @Test
    public void notificationsListTheShopsUsers() {
        logIn(MOBILE, PASSWORD);
        RecyclerView list = loaded(start(NotificationActivity.class), R.id.recNotification);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("User Name: Priya Verma", text(row(list, 1), R.id.txtUserName));
    }
}
