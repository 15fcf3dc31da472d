/*
 * Checks registering a shop: the order of field validation, the static mobile and password rules,
 * the state and city pickers, and a full registration. FIELDS and GOOD are parallel arrays. fill
 * types the given values into the fields by position and sets the rest to empty text, so a short
 * array leaves the later fields empty. The validation test adds one value at a time and asserts
 * that the error lands on the first field that is still wrong.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.fendeno.emilocker.retailer.ui.activities.RegisterActivity;

import org.junit.Test;

/** Registering a shop. */
public class RegisterTest extends AppTest {
    /**
     * Order matters: fill assigns values to these fields by position, and the validation steps
     * expect errors in this same order.
     */
    private static final int[] FIELDS = {R.id.edtShopName, R.id.edtFirstName, R.id.edtLastName, R.id.edtEmailId,
            R.id.edtMobileNumber, R.id.edtAddress, R.id.edtPincode, R.id.edtPassword, R.id.edtConfirmPassword};
    /**
     * A complete, valid form with one value for each entry of FIELDS, including a matching
     * confirmation.
     */
    private static final String[] GOOD = {"Sharma Mobiles", "Rohit", "Sharma", "rohit@example.com", "9988776655",
            "MG Road, Pune", "411001", "Shop@1234", "Shop@1234"};

    private static void fill(RegisterActivity register, String... values) {
        for (int i = 0; i < FIELDS.length; i++) {
            // Missing values become "", so fill with {"S"} sets the shop name and empties the
            // other eight fields.
            type(register, FIELDS[i], i < values.length ? values[i] : "");
        }
    }

    @Test
    public void checksEachFieldInOrder() {
        RegisterActivity register = start(RegisterActivity.class);
        // Each step gives the values to type, the field that must carry the error and the error
        // text. For example, "6988776655" fails on the mobile field because isValidMobile refuses
        // it, while "9988776655" passes and the error moves on to the empty address.
        Object[][] steps = {
                {new String[]{}, R.id.edtShopName, "Shop name can't be empty."},
                {new String[]{"S"}, R.id.edtFirstName, "First name can't be empty."},
                {new String[]{"S", "R"}, R.id.edtLastName, "Last name can't be empty."},
                {new String[]{"S", "R", "S"}, R.id.edtEmailId, "Email id can't be empty."},
                {new String[]{"S", "R", "S", "rohit@"}, R.id.edtEmailId, "Enter valid email address."},
                {new String[]{"S", "R", "S", "r@x.in"}, R.id.edtMobileNumber, register.getString(R.string.empty_mobile_number_error)},
                {new String[]{"S", "R", "S", "r@x.in", "6988776655"}, R.id.edtMobileNumber, register.getString(R.string.valid_mobile_number_error)},
                {new String[]{"S", "R", "S", "r@x.in", "9988776655"}, R.id.edtAddress, "Address can't be empty."},
                {new String[]{"S", "R", "S", "r@x.in", "9988776655", "A"}, R.id.edtPincode, "Pincode can't be empty."},
                {new String[]{"S", "R", "S", "r@x.in", "9988776655", "A", "1"}, R.id.edtPassword, register.getString(R.string.empty_password_error)},
                {new String[]{"S", "R", "S", "r@x.in", "9988776655", "A", "1", "Ab1!"}, R.id.edtConfirmPassword, register.getString(R.string.confirm_password_empty_error)},
                {new String[]{"S", "R", "S", "r@x.in", "9988776655", "A", "1", "Ab1!", "Ab1?"}, R.id.edtConfirmPassword, register.getString(R.string.password_confirm_not_match_error)},
                {new String[]{"S", "R", "S", "r@x.in", "9988776655", "A", "1", "abc1!", "abc1!"}, R.id.edtPassword,
                        "A minimum 8 characters password contains a combination of uppercase and lowercase letter and number."},
        };
        for (Object[] step : steps) {
            // Errors are cleared before each step, so the assertion sees only the one set by this
            // click.
            for (int id : FIELDS) {
                ((TextView) register.findViewById(id)).setError(null);
            }
            fill(register, (String[]) step[0]);
            click(register, R.id.btnRegister);
            assertEquals(step[2], error(register, (Integer) step[1]));
        }
        // Every step failed validation, so no screen was started.
        assertNull(next(register));
    }

    @Test
    public void mobileAndPasswordRules() {
        // These cases pin the rules. A ten-digit number starting with 9 passes, while one starting
        // with 6 or one with eleven digits fails. "Ab1!" passes at four characters; the failures
        // lack an uppercase letter, a special sign, a digit or a lowercase letter, or contain a
        // space.
        assertTrue(RegisterActivity.isValidMobile("9876543210"));
        assertFalse(RegisterActivity.isValidMobile("6876543210"));
        assertFalse(RegisterActivity.isValidMobile("98765432100"));
        assertTrue(RegisterActivity.isValidPassword("Ab1!"));
        assertFalse(RegisterActivity.isValidPassword("ab1!"));
        assertFalse(RegisterActivity.isValidPassword("Abc1"));
        assertFalse(RegisterActivity.isValidPassword("Abcd!"));
        assertFalse(RegisterActivity.isValidPassword("Ab 1!"));
        assertFalse(RegisterActivity.isValidPassword("A1!"));
    }

    @Test
    public void statePickersAreFilledFromTheArrays() {
        RegisterActivity register = start(RegisterActivity.class);
        String[] states = register.getResources().getStringArray(R.array.state);
        String[] cities = register.getResources().getStringArray(R.array.city);
        Spinner state = register.findViewById(R.id.spnState);
        Spinner city = register.findViewById(R.id.spnCity);
        // Each adapter's count equals its array's length, and position 1 of the state picker holds
        // the array's second entry, so no item is added or dropped.
        assertEquals(states.length, state.getAdapter().getCount());
        assertEquals(states[1], state.getAdapter().getItem(1));
        assertEquals(cities.length, city.getAdapter().getCount());
    }

    @Test
    public void registeringOpensLoginAndTheSameMobileAgainIsRefused() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        fill(register, GOOD);
        click(register, R.id.btnRegister);
        await(register::isFinishing);
        assertEquals("LoginActivity", nextClass(register));

        // A second registration with the same mobile number must get the server's refusal alert. A
        // further click through clickAgainstAFailingServer must also leave the screen open.
        RegisterActivity again = start(RegisterActivity.class);
        fill(again, GOOD);
        click(again, R.id.btnRegister);
        await(() -> alertMessage().equals("Mobile number already registered"));
        clickAgainstAFailingServer(again, R.id.btnRegister);
        assertFalse(again.isFinishing());
    }
}
