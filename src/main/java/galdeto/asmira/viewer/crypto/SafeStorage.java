package galdeto.asmira.viewer.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import timber.log.Timber;

/**
 * This is the entry point for storing and retrieving values from the encrypted preferences.
 */
public class SafeStorage {
    /**
     * Prepended to a key to name the entry holding that value's GCM init vector; the ciphertext
     * itself sits under the bare key.
     */
    private static final String MAGIC_IV_KEY_PREFIX = "iVkEyPrEfIx2083592832@#%%2378390_";
    /**
     * Prepended to a key to name the unencrypted fallback entry, kept apart from the encrypted one
     * under the bare key.
     */
    private static final String MAGIC_SIMPLE_KEY_PREFIX = "sImPlE8240572%420SDF1823$*9232BF3_";

    // Singleton pattern
    private static SafeStorage instance;
    private SharedPreferences prefs;

    // ensures the singleton is initialised before use
    public static SafeStorage getInstance(Context context) {
        // Created once; the context passed on later calls is ignored.
        if (instance == null) {
            instance = new SafeStorage(context);
        }
        return instance;
    }

    // getInstance without parameters, usable once initialised with a context
    @Nullable
    public static SafeStorage getInstance() {
        // Returns null until getInstance(Context) has run, so callers have to check the result.
        if (instance == null) {
            Timber.e("SafeStorage isn't yet initialised, you can't call getInstance() without context yet!");
        }
        return instance;
    }

    private SafeStorage(Context context) {
        Timber.i("Setting up KeyStore service now");
        // All entries, encrypted or plain, share the app's default preferences file.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void setPreference(String key, String value) {
        // apply writes to disk in the background; the new value is readable from prefs straight
        // away.
        prefs.edit().putString(key, value).apply();
    }

    private String getPreference(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Store a String. It doesn't perform any checks on the strings input to be
     * stored.
     *
     * @param key   The key you can use to retrieve the String later.
     * @param value The secret String you want to store.
     */
    public void storeString(String key, String value) {

        boolean encryptionSucceeded = false;

        // AndroidKeyStore AES keys built with KeyGenParameterSpec need API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // we can only use the crypto stuff for Android Marshmallow or above...
            EnCryptor encryptor = new EnCryptor();
            try {
                // The keystore alias is the preference key itself, so each stored value has its
                // own key.
                byte[] encryptedBytes = encryptor.encryptText(key, value);
                Timber.d("Storing encrypted data to prefs for Android version >= 23");
                setPreference(key, Base64.encodeToString(encryptedBytes, Base64.DEFAULT));
                // We also store our init vector
                String ivKey = MAGIC_IV_KEY_PREFIX + key;
                // Ciphertext and IV live under two entries, and both are needed to read the value
                // back.
                setPreference(ivKey, Base64.encodeToString(encryptor.getIv(), Base64.DEFAULT));
                // A plain entry left by an earlier fallback would shadow the new value on reads.
                prefs.edit().remove(MAGIC_SIMPLE_KEY_PREFIX + key).apply();
                encryptionSucceeded = true;
            } catch (UnrecoverableEntryException | NoSuchAlgorithmException | KeyStoreException | NoSuchPaddingException | InvalidKeyException | IOException | SignatureException | BadPaddingException | IllegalBlockSizeException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                Timber.w("Exception encrypting data. Will store plain to keystore");
                e.printStackTrace();
            }
        }

        // Also reached after any encryption failure. An encrypted entry already under key is left
        // as it is, but reads check the plain entry first, so this value wins.
        if (!encryptionSucceeded) {
            // The fallback is to store our string in plain text with our magic keyword prefix
            // we'll only get here if we've got older than Android Marshmallow or encryption failed
            Timber.d("Storing data straight to prefs for older Android version < 23");
            String plainKey = MAGIC_SIMPLE_KEY_PREFIX + key;
            setPreference(plainKey, value);
        }
    }

    /**
     * Store raw byte array. It doesn't perform any checks on what the bytes
     * represent.
     *
     * @param key   The key you can use to retrieve the byte[] later.
     * @param value The secret byte[] you want to store.
     */
    public void storeByteArray(String key, byte[] value) {

        boolean encryptionSucceeded = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // we can only use the crypto stuff for Android Marshmallow or above...
            EnCryptor encryptor = new EnCryptor();
            try {
                byte[] encryptedBytes = encryptor.encryptByteArray(key, value);
                Timber.d("Storing encrypted data to prefs for Android version >= 23");
                setPreference(key, Base64.encodeToString(encryptedBytes, Base64.DEFAULT));
                // We also store our init vector
                String ivKey = MAGIC_IV_KEY_PREFIX + key;
                setPreference(ivKey, Base64.encodeToString(encryptor.getIv(), Base64.DEFAULT));
                // As in storeString, a stale plain entry must not shadow the new bytes.
                prefs.edit().remove(MAGIC_SIMPLE_KEY_PREFIX + key).apply();
                encryptionSucceeded = true;
            } catch (UnrecoverableEntryException | NoSuchAlgorithmException | KeyStoreException | NoSuchPaddingException | InvalidKeyException | IOException | SignatureException | BadPaddingException | IllegalBlockSizeException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                Timber.w("Exception encrypting data. Will store plain to keystore");
                e.printStackTrace();
            }
        }

        if (!encryptionSucceeded) {
            // The fallback is to store our bytes Base64-encoded with our magic keyword prefix
            // we'll only get here if we've got older than Android Marshmallow or encryption failed
            Timber.d("Storing data straight to prefs for older Android version < 23");
            String plainKey = MAGIC_SIMPLE_KEY_PREFIX + key;
            // Preferences have no byte[] type, so the plain bytes are Base64-encoded as well.
            setPreference(plainKey, Base64.encodeToString(value, Base64.DEFAULT));
        }
    }

    /**
     * Retrieve a String value previously stored with storeString or null.
     *
     * @param key The key of the value you want to retrieve.
     * @return The String previously stored or null if nothing is stored or
     * decryption fails for example if key does not exist.
     */
    public String retrieveString(String key) {

        // first attempt to retrieve the String as plain-text with our "magic" plain-text keyword
        String decryptedString = getPreference(MAGIC_SIMPLE_KEY_PREFIX + key);

        // A plain entry under the prefixed key is there only when the last store fell back to plain,
        // and it shadows any older encrypted entry; decryption is tried only when none exists.
        if (decryptedString == null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {

            // we were probably created with one of the newer Android versions...
            String encryptedData = getPreference(key);
            String ivKey = MAGIC_IV_KEY_PREFIX + key;
            String encryptedIV = getPreference(ivKey);

            if (encryptedData != null && encryptedIV != null) {
                try {
                    DeCryptor decryptor = new DeCryptor();
                    decryptedString = decryptor.decryptDataString(key, Base64.decode(encryptedData, Base64.DEFAULT), Base64.decode(encryptedIV, Base64.DEFAULT));
                } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | InvalidKeyException | UnrecoverableEntryException | InvalidAlgorithmParameterException | BadPaddingException | NoSuchPaddingException | IllegalBlockSizeException | NoSuchProviderException e) {
                    Timber.e("Failed to decrypt stored encrypted data for key %s", key);
                    e.printStackTrace();
                    // A failed decryption, including a GCM tag mismatch, reads as absent rather
                    // than throwing.
                    decryptedString = null;
                }
            } else {
                // we couldn't find the encrypted stuff, so do nothing really
                decryptedString = null;
            }
        }

        // An empty stored string reads back as null, so null and "" can't be told apart.
        return decryptedString == null || decryptedString.length() == 0 ? null : decryptedString;
    }

    /**
     * Retrieve a byte[] value previously stored with storeByteArray or null. See
     * retrieveString for caveats around null values. As it's a byte[] a null
     * byte[] may also immediately indicate the underlying secret value being
     * null.
     *
     * @param key The key of the byte[] you want to retrieve.
     * @return The byte[] stored under key or null if nothing is stored, there
     * was an unrecoverable decryption error or the raw underlying secret
     * value is really null.
     */
    public byte[] retrieveByteArray(String key) {

        // first attempt to retrieve the byte[] as plain, with our "magic" keyword
        String decryptedData = getPreference(MAGIC_SIMPLE_KEY_PREFIX + key);

        byte[] clearTextBytes = null;

        if (decryptedData != null) {
            clearTextBytes = Base64.decode(decryptedData, Base64.DEFAULT);
            Timber.d("Retrieved data straight from prefs for older Android version < 23");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // we may have something encrypted in there from newer Android versions...
            String encryptedData = getPreference(key);
            String ivKey = MAGIC_IV_KEY_PREFIX + key;
            String encryptedIV = getPreference(ivKey);

            if (encryptedData != null && encryptedIV != null) {
                try {
                    DeCryptor decryptor = new DeCryptor();
                    clearTextBytes = decryptor.decryptDataBytes(key, Base64.decode(encryptedData, Base64.DEFAULT), Base64.decode(encryptedIV, Base64.DEFAULT));
                } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException | InvalidKeyException | UnrecoverableEntryException | InvalidAlgorithmParameterException | BadPaddingException | NoSuchPaddingException | IllegalBlockSizeException | NoSuchProviderException e) {
                    Timber.e("Failed to decrypt stored encrypted data for key %s", key);
                    e.printStackTrace();
                }
            }
        }
        // Likewise, an empty byte array reads back as null.
        return clearTextBytes == null || clearTextBytes.length == 0 ? null : clearTextBytes;
    }

    /**
     * Remove a value that is shadowed by key in the preferences.
     *
     * @param key The key of the secret to remove.
     * @return true if something was removed, false if nothing was stored
     * under key.
     */
    public boolean removeValue(String key) {

        // Removes both the plain and the encrypted form, since a key may have both.
        boolean valueRemoved = false;

        String decryptedData = getPreference(MAGIC_SIMPLE_KEY_PREFIX + key);

        // An empty stored value isn't removed and doesn't count as removed.
        if (decryptedData != null && decryptedData.length() > 0) {
            prefs.edit().remove(MAGIC_SIMPLE_KEY_PREFIX + key).apply();
            valueRemoved = true;
        }

        decryptedData = getPreference(key);

        if (decryptedData != null && decryptedData.length() > 0) {
            prefs.edit().remove(key).apply();
            // The IV entry goes together with its ciphertext; reads need both anyway.
            prefs.edit().remove(MAGIC_IV_KEY_PREFIX + key).apply();
            valueRemoved = true;
        }

        return valueRemoved;
    }

    /**
     * This class is the AES encryption class for Android 6 and newer.
     * This entry point for secret keys in these Android versions is the [android.security.keystore.KeyGenParameterSpec] class.
     */
    static class EnCryptor {

        private static final String TRANSFORMATION = "AES/GCM/NoPadding";
        private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

        private byte[] encryption;
        private byte[] iv;

        /**
         * Encrypts the UTF-8 bytes of the text. The IV is kept in this object for getIv
         * afterwards, so one instance serves one value at a time.
         */
        byte [] encryptText(final String alias, final String textToEncrypt) throws UnrecoverableEntryException,
                NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException,
                InvalidKeyException, IOException, InvalidAlgorithmParameterException, SignatureException,
                BadPaddingException, IllegalBlockSizeException {

            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(alias));
            // The cipher picks the IV during init. It has to be read after init and stored,
            // because decryption needs it.
            iv = cipher.getIV();
            encryption = cipher.doFinal(textToEncrypt.getBytes(StandardCharsets.UTF_8));
            return encryption;
        }

        byte [] encryptByteArray(final String alias, final byte[] bytesToEncrypt) throws UnrecoverableEntryException,
                NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException,
                InvalidKeyException, IOException, InvalidAlgorithmParameterException, SignatureException,
                BadPaddingException, IllegalBlockSizeException {

            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(alias));
            iv = cipher.getIV();
            encryption = cipher.doFinal(bytesToEncrypt);
            return encryption;
        }

        /**
         * Always generates a new key. AndroidKeyStore replaces any key already under alias, so
         * anything encrypted earlier under that alias can no longer be decrypted.
         */
        private SecretKey getSecretKey(final String alias) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {

            final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);

            keyGenerator.init(
                    new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build());

            return keyGenerator.generateKey();
        }

        byte[] getEncryption() {
            return encryption;
        }

        byte[] getIv() {
            return iv;
        }
    }

    /**
     * This class is the AES decryption class for Android 6 and newer.
     * This entry point for secret keys in these Android versions is the [KeyStore] class.
     */
    static class DeCryptor {

        private static final String TRANSFORMATION = "AES/GCM/NoPadding";
        private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

        private KeyStore keyStore;

        DeCryptor() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
            initKeyStore();
        }

        private void initKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // AndroidKeyStore takes no input stream; load(null) just opens it.
            keyStore.load(null);
        }

        String decryptDataString(final String alias, final byte[] encryptedData, final byte[] encryptionIv) throws UnrecoverableEntryException,
                NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException,
                InvalidKeyException, IOException, BadPaddingException, IllegalBlockSizeException,
                InvalidAlgorithmParameterException {

            final SecretKey key = getSecretKey(alias);
            // A missing key under alias yields null, which callers treat as absent.
            if (key == null) return null;
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Tag length in bits. It must match the length the tag was written with, or doFinal
            // throws and the value reads as absent.
            final GCMParameterSpec spec = new GCMParameterSpec(128, encryptionIv);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            byte[] clearTextBytes = cipher.doFinal(encryptedData);
            // UTF-8 mirrors the encoding used in encryptText.
            return new String(clearTextBytes, StandardCharsets.UTF_8);
        }

        byte[] decryptDataBytes(final String alias, final byte[] encryptedData, final byte[] encryptionIv) throws UnrecoverableEntryException,
                NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException, NoSuchPaddingException,
                InvalidKeyException, IOException, BadPaddingException, IllegalBlockSizeException,
                InvalidAlgorithmParameterException {

            final SecretKey key = getSecretKey(alias);
            if (key == null) return null;
            final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            final GCMParameterSpec spec = new GCMParameterSpec(128, encryptionIv);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            return cipher.doFinal(encryptedData);
        }

        private SecretKey getSecretKey(final String alias) throws NoSuchAlgorithmException, UnrecoverableEntryException, KeyStoreException {
            // getEntry gives null for an unknown alias.
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);
            return secretKeyEntry != null ? secretKeyEntry.getSecretKey() : null;
        }
    }
}
