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
    private static SharedPreferences prefsOf(SafeStorage storage) throws ReflectiveOperationException {
        Field prefs = SafeStorage.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        return (SharedPreferences) prefs.get(storage);
    }

    @Test
    public void storesEncryptedThroughTheKeystoreAndRemoves() throws Exception {
        AndroidKeyStoreStandIn.install();
        SafeStorage storage = SafeStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.storeString("j4-text", "s3cret");
        storage.storeByteArray("j4-bytes", new byte[] {1, 2, 3});

        assertNotNull("ciphertext under the bare key", prefsOf(storage).getString("j4-text", null));
        assertFalse("nothing in plain", prefsOf(storage).getAll().containsValue("s3cret"));
        assertEquals("s3cret", storage.retrieveString("j4-text"));
        assertArrayEquals(new byte[] {1, 2, 3}, storage.retrieveByteArray("j4-bytes"));

        assertTrue(storage.removeValue("j4-text"));
        assertNull(storage.retrieveString("j4-text"));
        assertFalse("nothing left to remove", storage.removeValue("j4-text"));
    }

    @Test
    public void fallsBackToPlainWithoutTheKeystore() throws Exception {
        Security.removeProvider("AndroidKeyStore");
        SafeStorage storage = SafeStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.storeString("j4-plain", "open");
        storage.storeByteArray("j4-plain-bytes", new byte[] {9});
        assertNull("no ciphertext", prefsOf(storage).getString("j4-plain", null));
        assertTrue(prefsOf(storage).getAll().containsValue("open"));
        assertEquals("open", storage.retrieveString("j4-plain"));
        assertArrayEquals(new byte[] {9}, storage.retrieveByteArray("j4-plain-bytes"));
        assertTrue(storage.removeValue("j4-plain"));
        assertNull(storage.retrieveString("j4-plain"));
    }

    @Test
    public void aValueOnceStoredPlainReadsAsItsNewValueOnceEncryptionWorksAgain() throws Exception {
        Security.removeProvider("AndroidKeyStore");
        SafeStorage storage = SafeStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.storeString("j4-again", "old");
        storage.storeByteArray("j4-again-bytes", new byte[] {1});
        AndroidKeyStoreStandIn.install();
        storage.storeString("j4-again", "new");
        storage.storeByteArray("j4-again-bytes", new byte[] {2});
        assertEquals("new", storage.retrieveString("j4-again"));
        assertArrayEquals(new byte[] {2}, storage.retrieveByteArray("j4-again-bytes"));
        assertFalse("no plain copy left", prefsOf(storage).getAll().containsValue("old"));
    }

    @Test
    public void emptyValuesReadAsAbsent() {
        AndroidKeyStoreStandIn.install();
        SafeStorage storage = SafeStorage.getInstance(RuntimeEnvironment.getApplication());
        storage.storeString("j4-empty", "");
        storage.storeByteArray("j4-empty-bytes", new byte[0]);
        assertNull(storage.retrieveString("j4-empty"));
        assertNull(storage.retrieveByteArray("j4-empty-bytes"));
        assertNull(storage.retrieveString("j4-never-stored"));
    }
}
