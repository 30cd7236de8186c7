/*
 * Groups stateless static helpers: network, permission and hardware checks, text parsing, dialogs
 * and toasts, image sizes and url widths, and files under external storage. Most helpers that use
 * a Context return a neutral value for null instead of throwing, while view and file helpers
 * expect non-null arguments. The only shared state is the App constants they read. Calls need no
 * order: createDefaultDirectories makes the image folder, and deleteRedundantFiles simply returns
 * when that folder is missing.
 */
package com.alrevik.kitapyurdulibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrevik.kitapyurdulibrary.main.App;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MylibraryUtils {

    /**
     * The query parameter that getNewImageSizeByScreen replaces with the requested width.
     */
    private static final String IMAGE_WIDTH_PARAMETER = "width";

    private MylibraryUtils() {
    }

    public static boolean checkInternetConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, which reads as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The context is unused and only the running SDK level is compared; version 24 on an SDK 23
     * device gives false.
     */
    public static boolean isOsVersionBiggerOrEqual(Context context, int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Returns true when the permission is already granted. Otherwise the fragment asks for it with
     * the given request code and false is returned, so the answer comes to the fragment's
     * onRequestPermissionsResult.
     */
    public static boolean checkPermissionAccesable(Fragment fragment, String permission, int requestCode) {
        // requireContext throws IllegalStateException when the fragment is not attached, so this
        // must be called from an attached fragment.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    public static boolean checkHardwareCompatibility(Context context, String feature) {
        // Feature names are the PackageManager FEATURE_ constants, such as FEATURE_CAMERA; a null
        // context gives false.
        return context != null && context.getPackageManager().hasSystemFeature(feature);
    }

    public static boolean isNumeric(String text) {
        // Both null and "" give false, so an empty string is not a number.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII digits pass, so "12a" stops at 'a', and signs, decimal points or other
            // digits give false. Any length passes, so the value may not fit in an int or long.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns "&key=value&key2=value2" into a map of its keys and values. Empty pieces are skipped.
     */
    public static HashMap<String, String> parseParameter(String parameters) {
        HashMap<String, String> map = new HashMap<>();
        if (parameters == null) {
            return map;
        }
        // "&filter_name=a=b c&&sort=" splits into "", "filter_name=a=b c", "" and "sort="; the
        // first '=' then splits each piece, giving filter_name "a=b c" and sort "".
        for (String piece : parameters.split("&")) {
            if (piece.isEmpty()) {
                continue;
            }
            int index = piece.indexOf('=');
            // A piece with no '=' becomes a key with an empty value, and a piece starting with '='
            // has an empty key and is dropped. A repeated key keeps its last value, and values are
            // not URL-decoded.
            if (index < 0) {
                map.put(piece, "");
            } else if (index > 0) {
                map.put(piece.substring(0, index), piece.substring(index + 1));
            }
        }
        return map;
    }

    public static void showSimpleAlertDialog(String title, String message, Context context) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty or null title is left unset, so the dialog shows only the message and the OK
        // button.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show both builds and displays the dialog, so the context must be one that can host a
        // window, such as an Activity.
        builder.show();
    }

    /**
     * The four toast overloads differ only in message type and length, and a null context makes
     * each one do nothing.
     */
    public static void showLongToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLongToast(Context context, int messageId) {
        if (context != null) {
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortToast(Context context, int messageId) {
        if (context != null) {
            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void setTypeFaces(Typeface typeface, TextView[] textViews) {
        for (TextView textView : textViews) {
            // Null entries are skipped, but the array itself must not be null.
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    public static PackageInfo getAppVersionInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Flag 0 asks only for the basic package info, such as versionName and versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail, but callers still get null here
            // and must check for it.
            return null;
        }
    }

    public static int[] getLocationOnScreenOfView(View view) {
        // Index 0 holds x and index 1 holds y, in screen pixels.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static void configureRecylerView(RecyclerView recyclerView, Context context) {
        recyclerView.scrollToPosition(0);
        // setHasFixedSize lets adapter changes skip re-measuring the list itself, which holds only
        // while the list's size does not depend on its contents.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The server resizes an image to the width given in its query. An empty url gives null, since
     * Picasso refuses an empty path but shows nothing for null.
     */
    public static String getNewImageSizeByScreen(String url, int width) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A url ending in "img.jpg?width=100&q=1", with width 300, becomes
        // "img.jpg?q=1&width=300": the old width is dropped and the new one is appended last.
        Uri uri = Uri.parse(url);
        // clearQuery keeps the scheme, host, path and fragment, and only the query is rebuilt
        // below.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (IMAGE_WIDTH_PARAMETER.equals(name)) {
                continue;
            }
            // Repeated parameters keep every value in order, so only width is replaced.
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        builder.appendQueryParameter(IMAGE_WIDTH_PARAMETER, String.valueOf(width));
        return builder.build().toString();
    }

    public static LinearLayout.LayoutParams resizeImageSize(int width) {
        // Integer math, multiplying first: if IMAGE_HEIGHT_RATIO were 3 and IMAGE_WIDTH_RATIO 2,
        // width 300 gives 300*3/2 = 450.
        return new LinearLayout.LayoutParams(width, width * App.IMAGE_HEIGHT_RATIO / App.IMAGE_WIDTH_RATIO);
    }

    public static int calculatedImageHeight(Bitmap bitmap) {
        // Scales the bitmap's height to App.MAX_IMAGE_WIDTH while keeping its aspect; with a width
        // of 800, a 400x600 bitmap gives 800*600/400 = 1200.
        return App.MAX_IMAGE_WIDTH * bitmap.getHeight() / bitmap.getWidth();
    }

    private static File getImageDirectory() {
        // The folder is App.KY_APP_PACKAGE_NAME/App.KY_IMAGE_FOLDER_NAME under the external
        // storage root, and both folder helpers use it.
        return new File(Environment.getExternalStorageDirectory(), App.KY_APP_PACKAGE_NAME + File.separator + App.KY_IMAGE_FOLDER_NAME);
    }

    public static void createDefaultDirectories() {
        File directory = getImageDirectory();
        if (!directory.exists()) {
            // mkdirs also creates missing parents; its result is not checked here.
            directory.mkdirs();
        }
    }

    /**
     * Creates a new empty file at the path under external storage. Returns null when it cannot be
     * created.
     */
    public static File createFile(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // An existing file is returned as it is, contents included, so the file is new and
            // empty only when the path was free.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException | SecurityException e) {
            Log.i("createFile", e.toString());
        }
        return null;
    }

    public static boolean deleteFile(File file) {
        // Short-circuits, so a null or missing file gives false without calling delete.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Removes the images left in the image folder by earlier forms.
     */
    public static void deleteRedundantFiles() {
        File[] files = getImageDirectory().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files are removed; subfolders stay, and a failed delete is ignored.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY on API 24 and later matches the one-argument form used below it,
        // so the output is the same on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
