package ir.torverex.irancelli.config;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ir.torverex.irancelli.callbacks.ResultCallback;
import ir.torverex.irancelli.permissions.PermissionHelper;
import ir.torverex.irancelli.services.update.UpdateHandler;
import ir.torverex.irancelli.ui.BaseActivity;
import ir.torverex.irancelli.ui.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class AppUtil {
    /**
     * Calculate the MD5 hash of the given input string and return it.
     *
     * @param sourceStr
     *            The input string.
     * @return MD5 hash of given source string.
     * @throws RuntimeException
     *             if there is a problem on computing MD5 hash
     */
    public static String computeMd5(String sourceStr) throws RuntimeException {
        if (TextUtils.isEmpty(sourceStr))
            throw new IllegalArgumentException("'sourceStr' arguments can't be null or empty.");
        // getBytes() uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset.
        String actualMd5 = (computeMd5OfStream(new ByteArrayInputStream(sourceStr.getBytes())));
        new StringBuilder().append("Calculated MD5 Hash of input string is: ").append(actualMd5);
        return actualMd5;
    }

    /**
     * Compute the MD5 hash of the given inputStream
     *
     * @param inputStream
     *            The stream that we want to compute its MD5
     * @return MD5 hash of the given stream
     * @throws RuntimeException
     *             Probably an {@link IOException}
     */
    public static String computeMd5OfStream(final InputStream inputStream) throws RuntimeException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unable to process MD5 hash of inputStream because of an error.", e);
        }

        // Create byte array to read data in chunks
        byte[] byteArray = new byte[8192];
        try {
            // Read file data and update in message digest
            int bytesCount;
            // read returns -1 at the end of the stream, and the loop stops there. A read of 0
            // bytes would also stop it early.
            while ((bytesCount = inputStream.read(byteArray)) > 0)
                digest.update(byteArray, 0, bytesCount);
            // Get the hash's bytes
            byte[] bytes = digest.digest();

            // BigInteger drops leading zero bytes, so the hex string is left-padded to 32
            // characters. For example, "abc" padded to 32 becomes 29 zeros followed by "abc".
            return String.format("%32s", new BigInteger(1, bytes).toString(16)).replace(' ', '0');

        } catch (IOException e) {
            throw new RuntimeException("Unable to process MD5 hash of inputStream because of an error.", e);
        } finally {
            try {
                // The stream is always closed here, even on failure, so callers must not reuse it.
                inputStream.close();
            } catch (IOException e) {
                Logger.logFailure("Util", "Exception on closing inputStream", e);
            }
        }
    }

    /**
     * Verify the given file by checking its hash value with {@code md5Hash}
     *
     * @param md5Hash
     *            contains confident MD5 Hash as the Hexadecimal format for verifying the
     *            filename.
     * @param file
     *            a File instance to calculate its MD5 hash and verify.
     * @return
     *            <p>
     *            {@code true} if {@code file} verified successfully.
     *            <p>
     *            {@code false} otherwise.
     * @throws FileNotFoundException when the file is not existed.
     */
    public static boolean verifyFileMd5(String md5Hash, File file) throws FileNotFoundException {
        // The comparison ignores case, so both upper- and lower-case hex digests match.
        if (TextUtils.isEmpty(md5Hash) || file == null)
            throw new IllegalArgumentException("'md5Hash' or 'file' arguments can't be null or empty.");
        String actualMd5 = computeMd5OfStream(new FileInputStream(file));
        new StringBuilder().append("Calculated MD5 Hash of file is: ").append(actualMd5).append(" The Expected MD5 Hash is: ").append(md5Hash);
        return actualMd5.equalsIgnoreCase(md5Hash);
    }

    /**
     * Stop the application and force the user to exit right now.
     */
    public static void forceExit() {
        // The process is killed before System.exit, so System.exit is normally never reached.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void exitApp(Activity activity) {
        // The task goes to the background first, so the screen leaves before the process is
        // killed.
        activity.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Create an e-mail and open it in e-mail clients such as Gmail.
     * @param recipients The recipients field specifies whom you are sending to the mail to.
     *                   (Can contain one or more e-mails)
     * @param subject Subject of the message.
     * @return {@code true} if a suitable application is found to send e-mail; {@code false} otherwise.
     */
    public static boolean sendEmail(Context context, String[] recipients, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Copy the {@code content} to the Clipboard.
     * @param content Desired Content to copy into the Clipboard.
     */
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String content) {
        final ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", content);
        clipboard.setPrimaryClip(clip);
    }



    /**
     * @return The next random positive integer.
     */
    public static int nextPositiveInt() {
        // Math.abs(Integer.MIN_VALUE) is still negative, so that value is moved up first. The
        // result lies in 0 to Integer.MAX_VALUE, and 0 is possible despite the name.
        int n = getRandom().nextInt();
        if (n == Integer.MIN_VALUE) n += 1;
        return Math.abs(n);
    }

    /**
     * Get the Android_Id of this device.
     * @return The android_id of this device or a default string if there is no exists.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context ctx) {
        String s = android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // A missing ID is returned as the literal text "null", not as a null reference.
        return (s != null && !s.isEmpty())? s : "null";
    }

    private static String getContactName(Context ctx, String phoneNumber) {
        try {
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor == null) {
                return null;
            }
            String contactName = null;
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                // The thrown exception is caught below, and the user is shown the error message.
                if (nameIndex < 0)
                    throw new RuntimeException("The Contact hasn't name.");
                contactName = cursor.getString(nameIndex);
            }

            // The cursor is not closed on the exception path.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return contactName;
        }
        catch (Exception e) {
            UiUtils.showToast(ctx, "در بارگذاری نام مخاطب خطایی رخ داد.");
            Logger.logException("Util", e);
        }
        return null;
    }

    private static Random random;

    public static Random getRandom() {
        if (random == null)
            random = new Random();
        return random;
    }

    public static void installApk(Context ctx, String filePath) {
        // When the update server is disabled, installation is skipped silently.
        if (UpdateHandler.UpdateVia.isServerDisabled())
            return;
        Intent intent;
        Uri uri;
        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri= FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", new File(filePath));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filePath));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            ctx.startActivity(intent);
        }
        catch (Exception e) {
            Logger.logError("Util", e, "Can't install apk file because of an error.");
        }
    }

    public static boolean isAirplaneModeOn(Context ctx) {
        try {
            // A missing setting defaults to off, and a read error is also treated as off.
            return (Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)) != 0;
        }
        catch (Exception e) {
            Logger.logException("Util", e);
            return false;
        }
    }

    public static boolean isXiaomi() {
        String manufactureName = Build.MANUFACTURER;
        return (manufactureName != null && manufactureName.toLowerCase(Locale.ENGLISH).contains("xiaomi"));
    }

    private static void fetchContactName(BaseActivity activity, String phoneNumber, ResultCallback<Void, Boolean, String> call, Activity activity1, boolean permGranted) {
        if (permGranted) {
            String contactName = getContactName(activity, phoneNumber);
            call.onResult(true, contactName);
        }
        else
            call.onResult(false, null);
    }

        /**
         * Opens a web page by the specified url using a browser.
         */
        public static boolean openWebPage(Context ctx, String url) {
            try {
                Uri webPage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                    ctx.startActivity(intent);
                    return true;
                }
            } catch (Exception e) {
                Logger.logError("Util", e, "The URL was sent to method Util.openWebPage has invalid format or is null. The URL is: "+url);
            } return false;
        }


    public static String getClipboardText(Context ctx) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            // Only the first clip item is read. Non-text clips yield "".
            CharSequence displayText = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (displayText != null)
                return displayText.toString();
        }
        return "";
    }

    /**
     * Sets the text of the host's OTP overlay, a TextView tagged "otp_overlay" in its window. The
     * app adds no such view (App.isOverlayMode() is false), so then nothing changes.
     */
    public static void setOverlayText(Activity host, String text) {
        View overlay = host.getWindow().getDecorView().findViewWithTag("otp_overlay");
        if (overlay instanceof TextView)
            ((TextView) overlay).setText(text);
    }

    public static PermissionHelper requestContactsPermission(
            BaseActivity activity, String phoneNumber,
            Integer reqCode, ResultCallback<Void, Boolean, String> call) {

        return activity.createPermissionRequest(Manifest.permission.READ_CONTACTS, reqCode,
                (activity1, permGranted) -> fetchContactName(activity, phoneNumber, call, activity1, permGranted));
    }

    public static String divideByTen(String value) {
        // Integer division truncates toward zero. For example, "125" becomes "12". Non-numeric
        // input throws NumberFormatException.
        return String.valueOf(Integer.parseInt(value) / 10);
    }

    public static void openActivity(Context ctx, Class activityClass) {
        Intent intent = new Intent(ctx, activityClass);
        ctx.startActivity(intent);
    }


}
