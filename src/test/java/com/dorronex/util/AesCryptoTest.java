/*
 * Round-trips a header-shaped token through AesCrypto: the encrypted text must differ from the
 * input and decrypt back to it unchanged.
 */
package com.dorronex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String token = "custom|user|7|abc";
        String secret = AesCrypto.encrypt(token);
        assertNotEquals(token, secret);
        assertEquals(token, AesCrypto.decrypt(secret));
    }
}
