/*
 * Static Android helpers that show themed no-title dialogs, route link taps to a Custom Tab or a
 * browser chooser, queue downloads with the system DownloadManager, check and request storage and
 * location permissions, and keep small values in the default SharedPreferences. A link tap enters
 * recyclerItemClick, which checks connectivity and then calls openCustomTab, which reuses a Custom
 * Tabs session cached in static fields, or opens an activity chooser. The static fields analytics,
 * downloadManager, mClient and mCustomTabsSession are shared by every caller. A few instance
 * methods keep a playlist as one string of XML entries under the key "playlist", reading it,
 * editing the text and writing it back in that order.
 */
package ir.cytalin.utility;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;
import ir.cytalin.ava.Ava;
import ir.cytalin.ava.Ava2;
import ir.cytalin.ava.AvaAdapter;
import ir.cytalin.ava.PlayerConstants;
import ir.cytalin.ava.PlaylistXmlBuilder;
import ir.cytalin.bazaar.Bazaar;
import ir.cytalin.browser.CustomTabActivityHelper;
import ir.cytalin.browser.SessionHelper;
import ir.cytalin.browser.WebviewFallback;
import ir.cytalin.download.Download;
import ir.cytalin.intentChooserLib.MaterialActivityChooserBuilder;
import ir.cytalin.news.News;
import ir.cytalin.staticcalass.Constant;
import ir.cytalin.web.Search;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.chromium.customtabsclient.shared.CustomTabsHelper;

/**
 * Mixes static helpers with instance methods; the playlist, autocomplete, symbol and digit helpers
 * need a Functions object, while everything else is called on the class.
 */
public class Functions {

    /**
     * Used as the log tag and as the prefix of every crash-report label in this class; it is
     * public and not final, so other code can change it.
     */
    public static String TAG = "Functions";
    /**
     * Assigned on each call to the float overload of addItemsToFlowLayout and read later by that
     * overload's click listeners, so those listeners use whichever instance was fetched most
     * recently.
     */
    static FirebaseAnalytics analytics;
    /**
     * Set by downloadFile just before a background thread reads it to enqueue the request.
     */
    public static DownloadManager downloadManager;
    /**
     * getSession returns no session while this is null, so Custom Tabs then open without a
     * session.
     */
    private static CustomTabsClient mClient;
    /**
     * Created once by getSession and reused, which keeps every Custom Tab on the same session.
     */
    private static CustomTabsSession mCustomTabsSession;
    /**
     * Both readPermissions and writePermissions send this request code, so a permission result
     * cannot tell the two requests apart by code alone.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Passed as the array to ActivityCompat.requestPermissions by writePermissions.
     */
    private static String[] WRITE_PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Passed as the array to ActivityCompat.requestPermissions by readPermissions.
     */
    private static String[] READ_PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * locationPermissions requires both entries to be granted and stops checking at the first one
     * that is missing.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Polls this process's importance once a second on the main looper and logs only when it
     * changes. A direct call to run() replaces the pending check, so one cycle runs at a time.
     */
    private static Runnable mLogImportance = new Runnable() {

        // Starts at -1, which matches none of the importance constants the platform reports, so
        // the first run always logs.
        private int mPreviousImportance = -1;
        private boolean mPreviousServiceInUse = false;

        // Bound to the main looper, so each later check runs on the main thread whichever thread
        // first called run().
        private Handler mHandler = new Handler(Looper.getMainLooper());

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run() {
            ActivityManager.RunningAppProcessInfo myProcessInfo = new ActivityManager.RunningAppProcessInfo();
            // Fills the passed object in place with the calling process's current state, which is
            // why an empty instance is built first.
            ActivityManager.getMyMemoryState(myProcessInfo);
            int importance = myProcessInfo.importance;

            boolean serviceInUse = (myProcessInfo.importanceReasonCode ==
                    ActivityManager.RunningAppProcessInfo.REASON_SERVICE_IN_USE);

            // Logs only when the importance or the service-in-use flag differs from the last
            // logged pair, so a steady state produces one line rather than one per second.
            if ((importance != mPreviousImportance) || (serviceInUse != mPreviousServiceInUse)) {
                mPreviousImportance = importance;
                mPreviousServiceInUse = serviceInUse;

                String text = "New importance = " + importance;
                if (serviceInUse) {
                    text += " (Reason: Service in use)";
                }
                Log.w(TAG, text);
            }

            // Check again after 1 second
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Both app buttons go through recyclerItemClick with a fixed download link, so the
     * connectivity check and the choice between browser and Custom Tab apply to them as well; each
     * button dismisses the dialog after the call.
     */
    public static void MakeDialogAnotherApp(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_another_app);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame; every dialog builder in this class does the same.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout btnKhabarjo, btnTranslate, cancel;
        btnKhabarjo = (LinearLayout) dialog.findViewById(R.id.getKhabajoo);
        btnTranslate = (LinearLayout) dialog.findViewById(R.id.getTranslate);
        cancel = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        btnKhabarjo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.recyclerItemClick(context, "https://content.app-portal.example/news/NewsApp.apk");
                dialog.dismiss();
            }
        });
        btnTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.recyclerItemClick(context, "https://content.app-portal.example/translate/TranslateApp.apk");
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a dialog whose only control is a close button; recyclerItemClick uses it when no
     * activity can open a link.
     */
    public static void MakeDialogAnyBrowserInstalled(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_any_browser_installed);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout cancel;
        cancel = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Used whenever a network action is attempted while isOnline is false; the network button
     * opens the system Wi-Fi picker.
     */
    public static void MakeDialogDisconnect(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout wifi, cancel;
        wifi = (LinearLayout) dialog.findViewById(R.id.networkSetting);
        cancel = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the picker starts, so it is already gone when the
                // user comes back.
                dialog.dismiss();
                context.startActivity(new Intent(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Unlike most builders here, this one wires the close listener before calling show(); the
     * result for the user is the same.
     */
    public static void MakeDialogError(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout  cancel;
        cancel = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same close-only pattern as MakeDialogError, using the half-price layout.
     */
    public static void MakeDialogHalfPrice(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_half_price);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout  cancel;
        cancel = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows txtMessage, and its accept button opens the system details page for packageName so the
     * user can re-enable that app; checkDownloadManager passes the downloads provider here.
     */
    public static void MakeDialogOffDownloadManager(final Context context, String txtMessage, final String packageName) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_off_download_manager);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView txtAlarm;
        final LinearLayout accept, iAccept, normal;
        accept = (LinearLayout) dialog.findViewById(R.id.layoutAccept);
        iAccept = (LinearLayout) dialog.findViewById(R.id.layoutCancel);
        normal = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        txtAlarm = (TextView) dialog.findViewById(R.id.txtAlarm);
        // The caller's text replaces the layout's default message.
        txtAlarm.setText(txtMessage);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + packageName);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });
        iAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown when a storage permission needs a rationale. Accept opens this app's details settings
     * with request code 101, so the context must be an Activity.
     */
    public static void MakeDialogPermission(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_denied);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout accept, iAccept, normal;
        accept = (LinearLayout) dialog.findViewById(R.id.layoutUpdate);
        iAccept = (LinearLayout) dialog.findViewById(R.id.layoutLater);
        normal = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                ((Activity) context).startActivityForResult(intent, 101);
                dialog.dismiss();
            }
        });
        iAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a header and message taken from the caller and an optional link button.
     */
    public static void MakeDialogServerMessage(final Context context, String header, String message, final String url) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView txtHeader, txtMessage;
        txtHeader = (TextView) dialog.findViewById(R.id.lblHeader);
        txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtHeader.setText(header);
        txtMessage.setText(message);
        LinearLayout accept, normal;
        accept = (LinearLayout) dialog.findViewById(R.id.layoutAccept);
        normal = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        // The accept button is made visible only for a real link; both a null url and the literal
        // text "null" leave it as the layout defines it.
        if (url != null && !url.equals("null")) {
            accept.setVisibility(View.VISIBLE);
        }
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bad URL or no activity able to view it triggers a long toast and a crash
                // report instead of a crash; the dialog closes in either case.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u06cc \u0627\u0631\u062a\u0628\u0627\u0637!", Toast.LENGTH_LONG).show();
                    FirebaseCrash.log(TAG + ":MakeDialogServerMessage");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":MakeDialogServerMessage", e + "");
                    FirebaseCrash.report(e);
                }
                dialog.dismiss();
            }
        });
        normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The update button sends url through recyclerItemClick, so an offline device gets the
     * disconnect dialog instead.
     */
    public static void MakeDialogUpdateApp(final Context context, final String url) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_app);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout btnUpdate, btnLater, cancel;
        btnUpdate = (LinearLayout) dialog.findViewById(R.id.layoutUpdate);
        btnLater = (LinearLayout) dialog.findViewById(R.id.layoutLater);
        cancel = (LinearLayout) dialog.findViewById(R.id.layoutClose);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.recyclerItemClick(context, url);
                dialog.dismiss();
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Adds one tappable "#tag" text view per item, 20dp tall with the given text size. A tap
     * clears the Download search text and searches for the tag, or shows the disconnect dialog
     * when offline.
     */
    public static void addItemsToFlowLayout(final Context context, FlowLayout flowLayout, List<String> items, float size) {
        // Stored in the static field, which the click listeners read when they fire.
        analytics = FirebaseAnalytics.getInstance(context);
        for (int x = 0; x < items.size(); x++) {
            // dip2px converts to pixels for the current density; at density 2.0, 20dp becomes 40
            // pixels.
            int height = Functions.dip2px(context, 20);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height);
            final PJTextView tx = new PJTextView(context);
            tx.setPadding(0, 0, Functions.dip2px(context, 10), 0);
            tx.setTextColor(Color.parseColor("#FFDF5054"));
            tx.setText("#" + items.get(x));
            tx.setGravity(Gravity.LEFT);
            tx.setTextSize(size);
            tx.setLines(1);
            flowLayout.addView(tx, lp);
            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isOnline(context)) {
                        MakeDialogDisconnect(context);
                    } else {
                        // Removes every '#', including any that were part of the item itself, so
                        // "#c#" searches for "c".
                        String text = tx.getText().toString().replaceAll("#", "");
                        Download.updateText("");
                        Download.searchClick(text);
                        Bundle bundle = new Bundle();
                        bundle.putString("service_name", "download service");
                        // The event name is suffixed with Constant.param_source, so each source
                        // value logs under its own event name.
                        analytics.logEvent("clickOnInnerTagDownload_" + Constant.param_source, bundle);
                    }
                }
            });
        }
    }

    /**
     * Adds 40dp-tall chips with 10dp side margins. The type "stores" gives green "@" chips; any
     * other type gives red "#" chips. A tap with a connection searches News for "news" and Bazaar
     * for "bazaar" or "stores"; other types do nothing.
     */
    public static void addItemsToFlowLayout(final Context context, FlowLayout flowLayout, List<String> items, final String type) {
        for (int x = 0; x < items.size(); x++) {
            int height = Functions.dip2px(context, 40);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, height);
            // Horizontal margins only, so chips sit 20dp apart side by side and touch vertically.
            lp.setMargins(dip2px(context, 10), 0, dip2px(context, 10), 0);

            final PJTextView tx = new PJTextView(context);
            tx.setPadding(Functions.dip2px(context, 15), 0, Functions.dip2px(context, 15), 0);
            if (!type.equals("stores")) {
                tx.setTextColor(Color.parseColor("#FFDF5054"));
                tx.setText("#" + items.get(x));
            } else if (type.equals("stores")) {
                tx.setTextColor(Color.parseColor("#006621"));
                tx.setText("@" + items.get(x));
            }
            tx.setGravity(Gravity.CENTER_VERTICAL);
            tx.setTextSize(19);
            tx.setLines(1);
            flowLayout.addView(tx, lp);
            tx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isOnline(context)) {
                        MakeDialogDisconnect(context);
                    } else {
                        if (type.equals("news")) {
                            String text = tx.getText().toString().replaceAll("#", "");
                            News.updateText("");
                            News.searchClick(text);
                        } else if (type.equals("bazaar") || type.equals("stores")) {
                            // Both markers are stripped, because "stores" chips carry '@' and
                            // "bazaar" chips carry '#'.
                            String text = tx.getText().toString().replaceAll("#", "").replaceAll("@", "");
                            Bazaar.updateText("");
                            Bazaar.searchClick(text);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the enabled setting of the system downloads provider. All three disabled states show
     * the re-enable dialog and return false; the default and enabled states return true.
     */
    public static boolean checkDownloadManager(Context context) {
        int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            Functions.MakeDialogOffDownloadManager(context, "\u0645\u062f\u06cc\u0631\u06cc\u062a \u062f\u0627\u0646\u0644\u0648\u062f \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a. \u0645\u0627\u06cc\u0644 \u0628\u0647 \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc \u0622\u0646 \u0647\u0633\u062a\u06cc\u062f\u061f (\u0644\u0637\u0641\u0627 \u067e\u0633 \u0627\u0632 \u0641\u0639\u0627\u0644 \u0633\u0627\u0632\u06cc\u060c \u062f\u0631\u0635\u0648\u0631\u062a \u0639\u062f\u0645 \u062f\u0627\u0646\u0644\u0648\u062f\u060c \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0648\u062f \u0631\u0627 \u0631\u06cc\u0633\u062a \u06a9\u0646\u06cc\u062f)", "com.android.providers.downloads");
            return false;
        } else
            return true;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the cast truncates: at density 1.5, 15dp
     * gives 22.5 + 0.5 = 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Does nothing beyond the dialog when the download provider is disabled. Otherwise it queues
     * the URL over Wi-Fi or mobile data, not while roaming, into the public Download folder.
     */
    public static void downloadFile(final Context context, String url) {
        if (Functions.checkDownloadManager(context)) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            final DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            // If the guess comes back null or empty, FilenameUtils.getName uses the text after the
            // URL's last separator as the name.
            String filename = URLUtil.guessFileName(url, null, null);
            if (filename == null || filename.equals("")) {
                filename = FilenameUtils.getName(url);
            }
            request.setTitle(filename);
            // The file title and the file name on disk are the same string.
            request.setDestinationInExternalPublicDir("Download", filename);
            final DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterByStatus(DownloadManager.STATUS_FAILED |
                    DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
            // enqueue runs on a new thread; a failure there is only printed, and the caller gets
            // no signal either way.
            new Thread() {
                @Override
                public void run() {
                    try {
                        downloadManager.enqueue(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Linear scan with equals; returns false for an empty list and true at the first exact match.
     */
    public static boolean find(List<String> visitHistory, String url) {
        boolean found = false;
        for (int i = 0; i < visitHistory.size(); i++) {
            if (visitHistory.get(i).equals(url)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the index of the first entry whose URL equals the currently playing
     * PlayerConstants.SONG_URL, or -1 when none matches; removePlayListAva uses it to resync the
     * selection.
     */
    public static int findPosition(List<Ava2> avaList) {
        String url = PlayerConstants.SONG_URL;
        int position = -1;
        for (int i = 0; i < avaList.size(); i++) {
            if (url.equals(avaList.get(i).getUrl())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns only the first match's locality, and the empty string when the geocoder finds no
     * address or throws IOException.
     */
    public static String getAddress(Context context, double lat, double lng) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String address = "";
        try {
            // Asks for at most one match, so only the closest address is considered.
            List<Address> list = geocoder.getFromLocation(lat, lng, 1);
            if (list != null && !list.isEmpty())
                address = list.get(0).getLocality();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * A plain VIEW intent; recyclerItemClick hands it to the activity chooser.
     */
    public static Intent getBrowserIntent(String url) {
        Uri parseUri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, parseUri);
    }

    /**
     * Title and text are set as empty strings, so the caller is expected to fill them in.
     */
    public static Intent getDefaultShareIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TITLE, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        return intent;
    }

    /**
     * setDataAndType sets the URI and the MIME type together, so the player sees both.
     */
    public static Intent getPlayerIntent(String typePlayer, String path) {
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, typePlayer);
        return intent;
    }

    public static Intent getSecondaryShareIntent(String type, Uri path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.setData(path);
        return intent;
    }

    public static Intent getSendEmailIntent(String type, String[] to, Uri path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.setData(path);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Builds the session lazily on first use once a client exists and then keeps returning the
     * same one. While there is no client it clears the cache and returns null.
     */
    private static CustomTabsSession getSession() {
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            // NavigationCallback only logs the event codes the browser reports.
            mCustomTabsSession = mClient.newSession(new NavigationCallback());
            // This can be null.
            SessionHelper.setCurrentSession(mCustomTabsSession);
        }
        return mCustomTabsSession;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this intent start from a non-Activity context.
     */
    public static Intent getShareTextIntent(String type, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Blocking network read, bounded by the Constant connect and read timeouts. Each line is
     * appended with "\n", so line endings become "\n" and a trailing newline is added. Any
     * exception, including a main-thread network error, is printed and whatever was read so far is
     * returned, possibly "".
     */
    public static String getUrlContents(String theUrl) {
        StringBuilder content = new StringBuilder();
        try {
            URL url = new URL(theUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(Constant.CONTIMEOUT);
            urlConnection.setReadTimeout(Constant.SOCTIMEOUT);
            // Decodes with the platform default charset, not one taken from the response headers.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line + "\n");
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * Based on the launch intent, so an installed package with no launcher activity counts as not
     * installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return mIntent != null;
    }

    /**
     * A network that is still connecting counts as online; no active network returns false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Each line, split on runs of CR/LF, must be non-empty and start with "http". For example, two
     * link lines return true. An empty string splits to [""] and returns false, and a leading
     * newline yields an empty first item, which also returns false.
     */
    public static boolean isValidUrlText(String msg) {
        String[] items = msg.split("[\\r\\n]+");
        for (String item : items) {
            if (item.length() == 0 || !item.startsWith("http")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Defaults to false when the key was never saved; saveHalfPrice writes the same preferences.
     */
    public static boolean loadHalfPrice(Context context, String key) {
        SharedPreferences dataPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return dataPreferences.getBoolean(key, false);
    }

    public static boolean locationPermissions(final Context context) {
        // Checking permission.
        boolean locationPermission = true;
        // Below Android M, or with a null context, no check runs and the result stays true,
        // because permissions are granted at install time there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (String permission : LOCATION_PERMISSIONS) {
                locationPermission = ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (!locationPermission)
                    break;
            }
        }
        return locationPermission;
    }

    /**
     * Starts or restarts the importance-logging loop, then opens url in a Custom Tab with a blue
     * toolbar, the page title and a share item. WebviewFallback handles the case where no Custom
     * Tabs provider is available.
     */
    public static void openCustomTab(Activity activity, String url) {
        mLogImportance.run();
        // getSession may return null, and the builder then creates an intent with no session
        // attached.
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(getSession());
        intentBuilder.setToolbarColor(ContextCompat.getColor(activity, R.color.blue))
                .setShowTitle(true)
                .addDefaultShareMenuItem();

        CustomTabsHelper.addKeepAliveExtra(activity, intentBuilder.build().intent);
        CustomTabActivityHelper.openCustomTab(activity, intentBuilder.build(), Uri.parse(url), new WebviewFallback());
    }

    /**
     * Results of the request arrive under REQUEST_EXTERNAL_STORAGE. When a rationale is due, the
     * settings dialog is shown instead of the system prompt.
     */
    public static void readPermissions(Activity activity) {
        // Read permission has not been granted.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Does nothing when the permission is already granted.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale returns false both before the first request and
            // after "don't ask again", so both of those cases go to the system prompt.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, READ_PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                Functions.MakeDialogPermission(activity);
            }
        }
    }

    /**
     * Reports the grant state after a request; below Android M it is always true because the
     * permission comes from the manifest.
     */
    public static boolean readPermissionsResult(Activity activity) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            return true;
        } else return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When offline, shows the disconnect dialog. Otherwise it opens the link in a Custom Tab only
     * when Constant.installChrome is true and Constant.turnOnChrome is non-null; in any other case
     * it offers a chooser of activities that can view the link.
     */
    public static void recyclerItemClick(final Context context, String link) {
        if (!isOnline(context)) {
            MakeDialogDisconnect(context);
        } else {
            if (!Constant.installChrome || Constant.turnOnChrome == null)//Can't display CustomTabs
            {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    Uri parseUri = Uri.parse(link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, parseUri);
                    // Counts the activities that can view this link; with none, the no-browser
                    // dialog is shown instead of an empty chooser.
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() != 0) {
                        new MaterialActivityChooserBuilder(context).withIntent(getBrowserIntent(link)).withTitle("\u0627\u0646\u062a\u062e\u0627\u0628 \u0645\u0631\u0648\u0631\u06af\u0631:").show();
                    } else if (list.size() == 0) {
                        MakeDialogAnyBrowserInstalled(context);
                    }
                } catch (Exception e) {
                    FirebaseCrash.log(TAG + ":recyclerItemClick");
                    FirebaseCrash.logcat(Log.ERROR, TAG + ":recyclerItemClick", e + "");
                    FirebaseCrash.report(e);
                }
            } else {
                // This path casts to Activity, so a non-Activity context fails here.
                openCustomTab((Activity) context, link);
            }
        }
    }

    /**
     * Returns the host part of url. Text that java.net.URL cannot parse, such as a bare host with
     * no scheme, is reported and returned unchanged.
     */
    public static String resultSubString(String url) {
        try {
            URL newUrl = new URL(url);
            return newUrl.getHost();
        } catch (Exception e) {
            FirebaseCrash.log(TAG + ":resultSubString");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":resultSubString", e + "");
            FirebaseCrash.report(e);
            return url;
        }
    }

    /**
     * commit() writes synchronously and blocks until the value is stored, so loadHalfPrice sees it
     * right away.
     */
    public static void saveHalfPrice(String key, boolean enable, Context context) {
        SharedPreferences dataPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = dataPreferences.edit();
        edit.putBoolean(key, enable);
        edit.commit();
    }

    /**
     * Same flow as readPermissions for write access, with the same request code and the same
     * rationale dialog.
     */
    public static void writePermissions(Activity activity) {
        // Write permission has not been granted.
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, WRITE_PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                Functions.MakeDialogPermission(activity);
            }
        }
    }

    /**
     * Below Android M this is always true; otherwise it reflects the current grant.
     */
    public static boolean writePermissionsResult(Activity activity) {
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            return true;
        } else return ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Appends the XML entry for avaList[position] to the stored playlist unless that song's URL
     * already appears anywhere in the stored text, and shows a toast either way. An index outside
     * the list lands in the catch and is reported.
     */
    public void addToPlaylistAva(Context context, List<Ava2> avaList, int position) {
        try {
            String playlist = loadPlaylist(context);
            // loadPlaylist returns the literal "null" when nothing has been saved, which is
            // treated as an empty playlist.
            playlist = playlist.equals("null") ? "" : playlist;
            // The duplicate check is a plain substring test on the URL across the whole stored XML
            // text.
            boolean contains = playlist.contains(avaList.get(position).getUrl());
            if (contains) {
                Toast.makeText(context, "\u0627\u06cc\u0646 \u0622\u0647\u0646\u06af \u0647\u0645 \u0627\u06a9\u0646\u0648\u0646 \u062f\u0631 \u0644\u06cc\u0633\u062a \u067e\u062e\u0634 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
            } else {
                String xml = new PlaylistXmlBuilder().writeXml(avaList.get(position));
                // Only the first entry keeps the XML declaration, so the stored string has exactly
                // one declaration at its head.
                xml = playlist.equals("") ? xml : xml.replace("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>", "");
                playlist += xml;
                Toast.makeText(context, "\u0622\u0647\u0646\u06af \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0628\u0647 \u0644\u06cc\u0633\u062a \u067e\u062e\u0634 \u0627\u0636\u0627\u0641\u0647 \u0634\u062f", Toast.LENGTH_SHORT).show();
                // Written under "playlist", the key loadPlaylist reads.
                savePlaylist("playlist", playlist, context);
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG + "addPlayListAva");
            FirebaseCrash.logcat(Log.ERROR, TAG + "addPlaylistAva", e + "");
            FirebaseCrash.report(e);
        }
    }

    /**
     * Shares the file at path as a stream; FLAG_ACTIVITY_NEW_TASK allows starting it from a
     * non-Activity context.
     */
    public Intent getShareFileIntent(String type, Uri path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Returns the literal "null" when no playlist has been saved; the add and remove methods map
     * that to "".
     */
    public String loadPlaylist(Context context) {
        SharedPreferences dataPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return dataPreferences.getString("playlist", "null");
    }

    /**
     * Removes the song at position from both avaList and the stored playlist, then keeps the
     * adapter selection pointing at the song that is playing. Nothing happens when the song's URL
     * is not in the stored text.
     */
    public void removePlayListAva(Context context, List<Ava2> avaList, int position) {
        try {
            String playlist = loadPlaylist(context);
            playlist = playlist.equals("null") ? "" : playlist;
            boolean contains = playlist.contains(avaList.get(position).getUrl());
            if (contains) {
                PlaylistXmlBuilder dataset = new PlaylistXmlBuilder();
                for (int i = 0; i < avaList.size(); i++) {
                    try {
                        // Matches on URL, so the first entry with the same URL as the target is
                        // the one removed.
                        if (avaList.get(i).getUrl().equals(avaList.get(position).getUrl())) {
                            // The entry is rebuilt with writeXml, so it is found in the stored
                            // text only if writeXml produces exactly the same text that
                            // addToPlaylistAva saved.
                            String xml = dataset.writeXml(avaList.get(i));
                            // Modifies the caller's list in place and publishes it to Ava.avaList,
                            // so the screen and this method share one list.
                            avaList.remove(i);
                            Ava.avaList = avaList;
                            String entry = xml.replace("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>", "");
                            if (playlist.contains(entry)) {
                                playlist = playlist.replace(entry, "");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrash.log(TAG + ":like click");
                        FirebaseCrash.logcat(Log.ERROR, TAG + ":like click", e + "");
                        FirebaseCrash.report(e);
                        break;
                    }
                }
                // The toast and the save happen even when no stored entry matched.
                Toast.makeText(context, "\u0622\u0647\u0646\u06af \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0627\u0632 \u0644\u06cc\u0633\u062a \u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062f\u06cc \u062d\u0630\u0641 \u0634\u062f", Toast.LENGTH_SHORT).show();
                savePlaylist("playlist", playlist, context);
                // Indexes shift after the removal. Say the playing song was at index 3 and index 1
                // was removed: it is found again at 2, and both the adapter and SONG_NUMBER are
                // set to 2.
                int findPosition = findPosition(avaList);
                if (Ava.adapter != null) {
                    if (findPosition != -1) {
                        Ava.adapter.setSelectedIndex(findPosition);
                        String state = AvaAdapter.getState();
                        Ava.adapter.setState(state);
                        PlayerConstants.SONG_NUMBER = findPosition;
                    } else
                        Ava.adapter.setState("");
                }
            }
        } catch (Exception e) {
            FirebaseCrash.log(TAG + "removePlayListAva");
            FirebaseCrash.logcat(Log.ERROR, TAG + "removePlaylistAva", e + "");
            FirebaseCrash.report(e);
        }
    }

    /**
     * Written with commit(), so the next loadPlaylist returns the new text.
     */
    public void savePlaylist(String key, String playlist, Context context) {
        SharedPreferences dataPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = dataPreferences.edit();
        edit.putString(key, playlist);
        edit.commit();
    }

    /**
     * Copies Search.suggest into a new HashSet before storing, so duplicate suggestions collapse
     * and order is not kept.
     */
    public void savePreferencesAutoComplete(String key, Context context) {
        SharedPreferences dataPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = dataPreferences.edit();
        Set<String> items = new HashSet<>();
        items.addAll(Search.suggest);
        edit.putStringSet(key, items);
        edit.commit();
    }

    /**
     * Adds entries to the caller's map keyed by code strings; "11" and "na" both map to the same
     * ic_na drawable.
     */
    public void setSymbol(Map<String, Integer> imgs) {
        imgs.put("1", R.drawable.ic_1);
        imgs.put("2", R.drawable.ic_2);
        imgs.put("3", R.drawable.ic_3);
        imgs.put("4", R.drawable.ic_4);
        imgs.put("5", R.drawable.ic_5);
        imgs.put("6", R.drawable.ic_6);
        imgs.put("7", R.drawable.ic_7);
        imgs.put("8", R.drawable.ic_8);
        imgs.put("9", R.drawable.ic_9);
        imgs.put("10", R.drawable.ic_10);
        imgs.put("11", R.drawable.ic_na);
        imgs.put("12", R.drawable.ic_12);
        imgs.put("38", R.drawable.ic_38);
        imgs.put("39", R.drawable.ic_39);
        imgs.put("40", R.drawable.ic_40);
        imgs.put("41", R.drawable.ic_41);
        imgs.put("42", R.drawable.ic_42);
        imgs.put("43", R.drawable.ic_43);
        imgs.put("na", R.drawable.ic_na);
    }

    /**
     * Replaces each ASCII digit 0 to 9 with the matching Extended Arabic-Indic digit, U+06F0 to
     * U+06F9, and returns null for null. The order of the replacements does not matter, because no
     * replacement character is an ASCII digit; for example, "12" becomes U+06F1 U+06F2.
     */
    public String toPersianNumber(String text) {
        return text == null ? text : text
                .replace("0", "\u06f0")
                .replace("1", "\u06f1")
                .replace("2", "\u06f2")
                .replace("3", "\u06f3")
                .replace("4", "\u06f4")
                .replace("5", "\u06f5")
                .replace("6", "\u06f6")
                .replace("7", "\u06f7")
                .replace("8", "\u06f8")
                .replace("9", "\u06f9");
    }

    /**
     * Passed to newSession in getSession; it only logs each navigation event code the browser
     * reports.
     */
    private static class NavigationCallback extends CustomTabsCallback {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            Log.w(TAG, "onNavigationEvent: Code = " + navigationEvent);
        }
    }
}
