/*
 * Collects static helpers that the rest of the app calls directly: unit conversion, count and time
 * formatting, bit tests, bitmap shaping, file and media access, device and network facts, links to
 * outside apps, Remote Config version checks, install referrer reporting, a disk cache for videos,
 * and a few adapters from data rows to screens. No helper keeps state of its own between calls.
 * The video cache lives in files under the cache folder.
 */
package com.obnonex.www.obnonex.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers shared by the screens: units, formatting, bitmaps, files and device facts.
 */
public final class AppUtils {
    /**
     * Private, so the class is used only through its static methods.
     */
    private AppUtils() {
    }

    // ---- units

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies dp by the display density of the context's resources: 16 dp at density 2.0
        // gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Gives the same result as convertDpToPixel, which it forwards to, as does scaleByDensity.
     */
    public static float dpToPixels(float dp, Context context) {
        return convertDpToPixel(dp, context);
    }

    public static float scaleByDensity(float dp, Context context) {
        return convertDpToPixel(dp, context);
    }

    public static int dpToPxSystem(int dp) {
        // Uses the system resources' density instead of a context's, and rounds: at density 1.5, 3
        // dp is 4.5 px, rounded to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return dpToPxSystem(dp);
    }

    // ---- formatting

    /** 999 stays "999"; 1,500 is "1.5K"; 2,000,000 is "2M". */
    public static String formatCount(long count) {
        // Below 1000, negative counts included, the number is shown as it is.
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        // Divides by 1000 per unit up to B and stops there, so 5 trillion shows as 5000B.
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Truncates to one decimal instead of rounding, so 999,999 gives 999.9K rather than
        // 1000.0K. A trailing .0 is then dropped, so 2,000,000 gives 2M.
        String text = String.format(Locale.ENGLISH, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    /** How long ago, from an age in seconds: "just now", "5m ago", "3h ago", "2d ago", or the date. */
    public static String formatDuration(long seconds, Context context) {
        // Each step uses integer division: 90 s gives 1m ago, 7200 s gives 2h ago, and from 604800
        // s (seven days) on, the date is shown.
        if (seconds < 60) {
            return "just now";
        } else if (seconds < 3600) {
            return (seconds / 60) + "m ago";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "h ago";
        } else if (seconds < 7 * 86400) {
            return (seconds / 86400) + "d ago";
        }
        // Turns the age back into a moment by subtracting it from the current time, then shows the
        // day and an abbreviated month.
        long when = System.currentTimeMillis() - seconds * 1000;
        return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /** A time in epoch seconds relative to now, e.g. "2 hours ago". */
    public static String formatRelativeTime(Context context, long epochSeconds) {
        // Seconds become milliseconds, and the finest unit shown is minutes.
        return DateUtils.getRelativeTimeSpanString(epochSeconds * 1000, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** A date from epoch seconds, in the medium style of the device's locale. */
    public static String formatDate(long epochSeconds) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(epochSeconds * 1000));
    }

    public static String slugify(String text) {
        if (text == null) {
            return "";
        }
        // Lower-cases the text, drops everything except letters a to z, digits, spaces and
        // hyphens, folds each run of spaces and hyphens into one hyphen, and strips a hyphen from
        // either end. "Hello, World!" becomes hello-world. Letters outside a to z are removed, not
        // transliterated.
        return text.toLowerCase(Locale.ENGLISH).trim()
                .replaceAll("[^a-z0-9\\s-]", "")
                .replaceAll("[\\s-]+", "-")
                .replaceAll("^-|-$", "");
    }

    /** A title without surrounding white space and without a file extension. */
    public static String cleanTitle(String title) {
        if (title == null) {
            return "";
        }
        String clean = title.trim();
        // Cuts at the last dot, but only after the first character: song.mp3 gives song, a.b.c
        // gives a.b, and .hidden stays whole.
        int dot = clean.lastIndexOf('.');
        return dot > 0 ? clean.substring(0, dot) : clean;
    }

    /** The MD5 of the parts joined by "|", in hex. */
    public static String md5Hash(Object... parts) {
        // Null parts are joined as the text null.
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) joined.append('|');
            joined.append(parts[i]);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes(StandardCharsets.UTF_8));
            // %032x pads with the leading zeros that BigInteger drops, so the result is always 32
            // hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }

    // ---- bits

    public static int toggleBit(int value, int bit) {
        // Flips one bit: toggleBit(5, 1) gives 7. Java takes shift counts modulo 32, so bit 32
        // acts as bit 0.
        return value ^ (1 << bit);
    }

    public static boolean isBitClear(int value, int bit) {
        return (value & (1 << bit)) == 0;
    }

    /**
     * FLAG_IMMUTABLE is added only from API 23, where it exists.
     */
    public static int addImmutableFlag(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    // ---- bitmaps and views

    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable toRoundedDrawable(Context context, Bitmap bitmap) {
        // The circle is applied when the drawable is drawn, and the bitmap itself keeps its shape.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        return drawable;
    }

    public static Bitmap cropCircle(Bitmap bitmap) {
        // Takes the centred square of the shorter side: a 200x100 bitmap gives a 100x100 result,
        // read from x 50 to 150.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle is drawn first as a mask. SRC_IN then keeps bitmap pixels only inside it and
        // leaves the corners transparent, which is why the output is ARGB_8888.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    public static Bitmap roundCorners(Bitmap bitmap, int radiusPx) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radiusPx, radiusPx, paint);
        // Uses the same mask technique as cropCircle, with a rounded rectangle the full size of
        // the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** Leaves room under the list's last row while the loading indicator shows below it. */
    public static void applyListBottomPadding(RecyclerView recyclerView, Boolean loading) {
        // null counts as not loading. The 56 dp are converted with the system density.
        int bottom = Boolean.TRUE.equals(loading) ? dpToPxSystem(56) : 0;
        // With clipToPadding off, rows scroll into the padding instead of being clipped at its
        // edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(), bottom);
    }

    public static void startSpinAnimation(View view, long durationMs) {
        // The pivot is the view's centre. Linear interpolation and endless repeats give a steady
        // spin with no easing at each turn.
        RotateAnimation spin = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(durationMs);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        view.startAnimation(spin);
    }

    // ---- files and media

    /** A new file path under the app's files folder {@code folder}, which is made if missing. */
    public static String createUniqueFilePath(Context context, String folder) {
        File dir = new File(context.getFilesDir(), folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The random UUID name makes clashes practically impossible. The .m4a extension is fixed,
        // whatever the caller writes.
        return new File(dir, UUID.randomUUID().toString() + ".m4a").getPath();
    }

    /** Duration in milliseconds, 0 when the file can't be read. */
    public static long getMediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any runtime failure, from an unreadable path to an unparsable value, yields 0.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs whether or not the read worked. Its checked IOException and any runtime
            // errors are swallowed, so they can't replace the value being returned.
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static long getPathSize(String path) {
        // A null path counts as 0 bytes.
        return path == null ? 0 : getSizeOf(new File(path));
    }

    /** Bytes in a file, or in all files under a folder. */
    public static long getSizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for a folder that can't be read, which then adds nothing.
        // Sub-folders are summed recursively.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSizeOf(child);
            }
        }
        return size;
    }

    /** Writes the bytes and returns the file's path, or null when the write fails. */
    public static String writeBytesToFile(byte[] data, File file) {
        // try-with-resources closes the stream even when the write fails. After a failure the file
        // may hold part of the data.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        // Reads the whole file into memory, and I/O errors reach the caller.
        return Files.readAllBytes(file.toPath());
    }

    // ---- device

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The SIM's or network's country, upper case, or the locale's when neither is known. */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Tries the SIM country, then the network country, then the default locale's. The last may
        // be empty, which gives an empty string.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = tm == null ? null : tm.getNetworkCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ENGLISH);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only with an active network that reports itself connected. No network, or no
        // connectivity service, gives false.
        return info != null && info.isConnected();
    }

    /** Whether wired or Bluetooth headphones are connected. */
    public static boolean hasHeadsetOutput(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return false;
        }
        // Returns true at the first output device of a headset type: wired headset or headphones,
        // Bluetooth A2DP or SCO, or USB headset.
        for (AudioDeviceInfo device : am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    // ---- outside apps

    public static void sendFeedbackEmail(Context context) {
        // mailto: without an address leaves the recipient to the user in the mail app. When no app
        // can take it, nothing happens.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A chooser is always shown, even when only one app could take the text.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void openAppStore(Context context) {
        try {
            // Tries the store app's market link first, and falls back to the web page when no app
            // handles that link.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /** The build number the app reports (as AppEventLogger does). */
    private static final int APP_VERSION_CODE = 746;

    /** True when Remote Config names this build among those that must update at once. */
    public static boolean isInvalidAppVersion() {
        // The value is a comma-separated list of version codes, compared after trimming, so "745,
        // 746" matches this build. A missing key gives an empty string, which matches nothing.
        String invalid = FirebaseRemoteConfig.getInstance().getString("invalid_app_versions");
        for (String version : invalid.split(",")) {
            if (version.trim().equals(String.valueOf(APP_VERSION_CODE))) {
                return true;
            }
        }
        return false;
    }

    /** True when this build is older than Remote Config's "min_app_version". */
    public static boolean isBelowMinAppVersion() {
        // Remote Config returns 0 for a missing long key, so without the key this build is never
        // below the minimum.
        return APP_VERSION_CODE < FirebaseRemoteConfig.getInstance().getLong("min_app_version");
    }

    /**
     * Reads the Play install referrer once and sends it to the attribution endpoint; without the
     * Play Store service nothing is sent.
     */
    public static void fetchInstallReferrer(Context context) {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any other response code sends nothing. The connection is ended either way.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = client.getInstallReferrer();
                        Map<String, Object> referrer = new HashMap<>();
                        referrer.put("install_referrer", details.getInstallReferrer());
                        // Both timestamps are in seconds, as the referrer API reports them.
                        referrer.put("referrer_click_timestamp", details.getReferrerClickTimestampSeconds());
                        referrer.put("install_begin_timestamp", details.getInstallBeginTimestampSeconds());
                        AttributionSender.sendAttribution(context, referrer);
                    } catch (RemoteException e) {
                        Log.w(AppUtils.class.getSimpleName(), e.toString());
                    }
                }
                client.endConnection();
            }

            // A lost connection is not retried.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private static File cachedVideoFile(Context context, String url) {
        // The file name is the MD5 of the URL, so each URL maps to one fixed-length name under
        // cache/videos.
        return new File(new File(context.getCacheDir(), "videos"), md5Hash(url));
    }

    /** True when the video at url is already stored (an empty url has nothing to store). */
    public static boolean isVideoCached(Context context, String url) {
        // A null or empty URL reports as cached, so callers don't try to download it.
        return url == null || url.isEmpty() || cachedVideoFile(context, url).exists();
    }

    /** Downloads the video at url into the cache on a background thread. */
    public static void cacheVideoInBackground(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        File target = cachedVideoFile(context, url);
        new Thread(() -> {
            // The download goes to a uniquely named part file that is renamed only when complete.
            // The cache name therefore never points at a half-written video, and two downloads of
            // the same URL never write into one file.
            File partial = new File(target.getPath() + "." + UUID.randomUUID() + ".part");
            try (InputStream in = new URL(url).openStream()) {
                target.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                partial.renameTo(target);
            } catch (IOException e) {
                partial.delete();
                Log.w(AppUtils.class.getSimpleName(), e.toString());
            }
        }).start();
    }

    /**
     * True where a notification cannot carry the media style (its compact actions need Android
     * 5.0), so the plain layout stands in for it. Called by LatestTrackNotification.
     */
    public static boolean isPlaceholder() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Groups channel rows joined with their category name (app.data.Selection) into one section
     * per category, in the order the categories first appear. Called by ChannelGridFragment.
     */
    public static java.util.ArrayList<app.channels.SectionItem> groupByEntity(java.util.List selections) {
        // LinkedHashMap keeps sections in the order their categories first appear. Each section's
        // label comes from the first row of its category.
        java.util.Map<Integer, app.channels.SectionItem> sections = new java.util.LinkedHashMap<>();
        for (Object object : selections) {
            // The list is raw, so each element is cast, and every element must be an
            // app.data.Selection.
            app.data.Selection selection = (app.data.Selection) object;
            // The category key is read from getDepth of the row's item.
            int categoryId = selection.getItem().getDepth();
            app.channels.SectionItem section = sections.get(categoryId);
            if (section == null) {
                section = new app.channels.SectionItem(categoryId, selection.getLabel(),
                        new java.util.ArrayList<>());
                sections.put(categoryId, section);
            }
            section.getItems().add(selection.getItem());
        }
        return new java.util.ArrayList<>(sections.values());
    }

    /**
     * "today", "tomorrow", "in 3 days" and the like for a time (ms) relative to now; null once it
     * has passed. Called by ExpiryViewHolder.
     */
    public static String formatRelativeDay(java.util.Calendar now, long expiry) {
        // An expiry at or before the given now returns null.
        if (expiry <= now.getTimeInMillis()) {
            return null;
        }
        return DateUtils.getRelativeTimeSpanString(expiry, now.getTimeInMillis(),
                DateUtils.DAY_IN_MILLIS).toString();
    }

    /**
     * Plays one feed track on its own: a channel track (kind 2) under its channel's name and
     * cover, any other under its uploader's name and picture. Called by TrackViewHolder2.
     */
    public static void enqueueTrack(Context context, Activity activity,
                                    com.obnonex.www.obnonex.data.User user, app.data.Schedule schedule,
                                    com.obnonex.www.obnonex.data.Track track) {
        android.content.ContentValues values = com.obnonex.www.obnonex.data.Track.toContentValues(track);
        // For kind 2 the name and image come from the schedule's slug and category. Other tracks
        // use the uploader's first and last name, joined by a space, and the uploader's picture.
        if (track.getKind() == 2) {
            values.put("parent_entity_name", schedule.getSlug());
            values.put("img_url", schedule.getCategory());
        } else {
            values.put("parent_entity_name", String.format("%s %s", user.getFirstName(), user.getLastName()));
            values.put("img_url", user.getPicture());
        }
        // The class name of the calling activity travels with the track.
        values.put("activity", activity.getClass().getName());
        // A one-item queue, passed to the service together with the track id.
        java.util.Vector<android.content.ContentValues> queue = new java.util.Vector<>(1);
        queue.add(values);
        com.obnonex.www.obnonex.player.MediaPlayerService.enqueueAndLoad(context, queue, track.getTrackId(), 0);
    }
}
