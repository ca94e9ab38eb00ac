/*
 * SafeStorage is exercised with and without an "AndroidKeyStore" security provider, and each test
 * checks what actually lands in its SharedPreferences. Each test first installs or removes the
 * provider and then obtains the storage. prefsOf exposes the raw preferences, so a test can tell
 * ciphertext, plain text and absence apart. The third test installs the provider after the storage
 * was obtained, which shows the choice to encrypt is made when a value is stored.
 */
package galdeto.asmira.viewer.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Security;

import stubkeystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class SafeStorageTest {
    /**
     * Reads the private field named prefs by reflection, so tests can see the stored form;
     * renaming that field in SafeStorage makes every test here fail with NoSuchFieldException.
     */
    private static SharedPreferences prefsOf(SafeStorage storage) throws ReflectiveOperationException {
        Field prefs = SafeStorage.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        return (SharedPreferences) prefs.get(storage);
    }

    @Test
    public void storesEncryptedThroughTheKeystoreAndRemoves() throws Exception {
        // Puts the in-memory keystore provider in place, so values are stored encrypted.
        AndroidKeyStoreStandIn.install();
        SafeStorage storage = SafeStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.storeString("text", "s3cret");
        storage.storeByteArray("bytes", new byte[] {1, 2, 3});

        // The ciphertext is kept under the caller's own key, and the plain value appears nowhere
        // in the map.
        assertNotNull("ciphertext under the bare key", prefsOf(storage).getString("text", null));
        assertFalse("nothing in plain", prefsOf(storage).getAll().containsValue("s3cret"));
        assertEquals("s3cret", storage.retrieveString("text"));
        assertArrayEquals(new byte[] {1, 2, 3}, storage.retrieveByteArray("bytes"));

        assertTrue(storage.removeValue("text"));
        assertNull(storage.retrieveString("text"));
        // A second removal of the same key gives false, so removeValue reports whether anything
        // was there to remove.
        assertFalse("nothing left to remove", storage.removeValue("text"));
    }

    @Test
    public void fallsBackToPlainWithoutTheKeystore() throws Exception {
        // With no provider, no key can be made, so storage falls back to writing values as they
        // are.
        Security.removeProvider("AndroidKeyStore");
        SafeStorage storage = SafeStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.storeString("plain", "open");
        storage.storeByteArray("plain-bytes", new byte[] {9});
        // Plain values are not kept under the bare key, yet the map still holds "open" under some
        // other key.
        assertNull("no ciphertext", prefsOf(storage).getString("plain", null));
        assertTrue(prefsOf(storage).getAll().containsValue("open"));
        assertEquals("open", storage.retrieveString("plain"));
        assertArrayEquals(new byte[] {9}, storage.retrieveByteArray("plain-bytes"));
        assertTrue(storage.removeValue("plain"));
        assertNull(storage.retrieveString("plain"));
    }

    @Test
    public void aValueOnceStoredPlainReadsAsItsNewValueOnceEncryptionWorksAgain() throws Exception {
        Security.removeProvider("AndroidKeyStore");
        SafeStorage storage = SafeStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.storeString("again", "old");
        storage.storeByteArray("again-bytes", new byte[] {1});
        // The same keys are written again, now with encryption available.
        AndroidKeyStoreStandIn.install();
        storage.storeString("again", "new");
        storage.storeByteArray("again-bytes", new byte[] {2});
        assertEquals("new", storage.retrieveString("again"));
        assertArrayEquals(new byte[] {2}, storage.retrieveByteArray("again-bytes"));
        // The encrypted write must also drop the earlier plain copy under its other key, or "old"
        // would stay in the file.
        assertFalse("no plain copy left", prefsOf(storage).getAll().containsValue("old"));
    }

    @Test
    public void emptyValuesReadAsAbsent() {
        AndroidKeyStoreStandIn.install();
        SafeStorage storage = SafeStorage.getInstance(RuntimeEnvironment.getApplication());
        // An empty string and an empty array read back as null, the same as a key never stored.
        storage.storeString("empty", "");
        storage.storeByteArray("empty-bytes", new byte[0]);
        assertNull(storage.retrieveString("empty"));
        assertNull(storage.retrieveByteArray("empty-bytes"));
        assertNull(storage.retrieveString("never-stored"));
    }
}
