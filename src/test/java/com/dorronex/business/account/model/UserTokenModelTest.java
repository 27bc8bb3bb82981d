/*
 * Checks that saving a WeiXinAuthModel makes isLogin true and that its token, access id and type
 * read back, then that clear removes the login.
 */
package com.dorronex.business.account.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved login: the same three keys on save, read and clear. */
@RunWith(RobolectricTestRunner.class)
public class UserTokenModelTest {

    @Test
    public void saveReadAndClear() {
        UserTokenModel.Companion.clear();
        assertFalse(UserTokenModel.Companion.isLogin());
        // The first argument is not read back here; tok, 12 and user come back through token,
        // accessId and type.
        UserTokenModel.Companion.save(new WeiXinAuthModel("open-1", "tok", 12, "user"));

        assertTrue(UserTokenModel.Companion.isLogin());
        assertEquals("tok", UserTokenModel.Companion.token());
        assertEquals(12, UserTokenModel.Companion.accessId());
        assertEquals("user", UserTokenModel.Companion.type());

        UserTokenModel.Companion.clear();
        assertFalse(UserTokenModel.Companion.isLogin());
        // After clear, the access id reads as 0.
        assertEquals(0, UserTokenModel.Companion.accessId());
    }
}
