/*
 * An Android activity that bundles helpers for the app's screens: a preferences store kept in
 * static fields, screen changes with transition animations, formatting of dates, times, countdowns
 * and amounts for display, Gson parsing of JSON lists, and popups and system notifications.
 * onCreate must run before any static getShared or putShared call, because it fills mPrefs and
 * mEditor. onCreate also starts a connectivity watchdog on the Delayer handler, which opens
 * NoInternet while the device is offline. Delayer also carries text-restore timers and Volley
 * retries, and onDestroy removes every pending one. Network calls go through one Volley queue per
 * activity, and their responses write values such as the balance back into preferences, where
 * setToolbarBalance and setUserData read them.
 */
package com.cyretra.master.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyretra.master.Models.BannersModel;
import com.cyretra.master.Models.NotificationModel;
import com.cyretra.master.Models.NtoNModel;
import com.cyretra.master.R;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends AppCompatActivity {
    ArrayList<String> obj1 = new ArrayList<>();
    ArrayList<String> obj2 = new ArrayList<>();
    ArrayList<String> obj3 = new ArrayList<>();
    ArrayList<String> obj4 = new ArrayList<>();
    ArrayList<String> obj5 = new ArrayList<>();
    ArrayList<String> obj6 = new ArrayList<>();
    ArrayList<String> obj7 = new ArrayList<>();
    ArrayList<String> obj8 = new ArrayList<>();
    ImageView imgview;
    EditText editText;
    DrawerLayout drawerLayout;
    CardView cardView;
    TextView textView;
    Spinner spinner;
    String from = "";
    String to = "";
    Button button;
    RequestQueue mRequestQueue;
    BottomSheetDialog bottomSheetDialog;
    CheckBox checkBox;
    Toast toast;
    ViewStub viewStub;
    Animation shakeanimation;
    Handler Delayer;
    public static Context contextOfApplication;
    /**
     * Indexed by the 1-based month number parsed from a string, so "03" picks "March"; index 0
     * repeats January so that positions 1 to 12 line up with the month numbers.
     */
    String monthNames[] = {"January", "January", "Febraury", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /**
     * Static, so every instance and every static helper shares one preferences file. Both fields
     * stay null until some onCreate has run, and putShared or getShared called earlier throw a
     * NullPointerException.
     */
    public static SharedPreferences mPrefs;
    public static SharedPreferences.Editor mEditor;
    /**
     * Preference keys, not values; logout reads these two entries before clearing and writes them
     * back afterwards.
     */
    public static String App_Theme_1 = "App_Theme_1";
    public static String App_Theme_2 = "App_Theme_2";
    /**
     * The package name is appended to this to build a store listing address for the rating
     * buttons.
     */
    public static String PLAY_LINK = "https://play.google.com/store/apps/details?id=";
    public static String DOMAIN = "https://api.example";
    public static String APIFOLDER = "/API_STA/";
    /**
     * One Gson instance shared by all the static list parsers below.
     */
    static Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced here, so rotation never recreates the activity or restarts the
        // watchdog.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The same "label" file is opened again by name in action() for the WhatsApp number, so
        // both reads see the same data.
        mPrefs = getSharedPreferences("label", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
        setContentView(R.layout.activity_drawer_menu);
        Delayer = new Handler();
        getWindow().setNavigationBarColor(getResources().getColor(R.color.neotoolight));
        getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // permitAll turns off StrictMode's main-thread checks, so disk or network work done on the
        // UI thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // One request queue per activity; Volley_DELETEBID and any later requests share it.
        mRequestQueue = Volley.newRequestQueue(this);
        // Stored statically so code without its own Context can reach one through
        // getContextOfApplication.
        contextOfApplication = getApplicationContext();
        bottomSheetDialog = new BottomSheetDialog(this);
        shakeanimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // Overrides whatever duration the shake resource declares, fixing it at 500 ms.
        shakeanimation.setDuration(500);

        // Connectivity watchdog. The first check runs after 50 ms, and each run schedules the next
        // one 500 ms later, on Delayer, which onDestroy empties.
        Delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the check, so the loop continues even if the
                // check throws, until the screen is destroyed.
                Delayer.postDelayed(this, 500);
                // Once NoInternet is on top, this window loses focus, so the checks every 500 ms
                // do not stack extra NoInternet screens. The NF variant keeps this activity alive
                // underneath to return to.
                if (!isConnected() && hasWindowFocus())
                    startActivityFadeNF(NoInternet.class);
            }
        }, 50);
    }

    /**
     * Timers, countdowns and retries are posted on Delayer, so none runs after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        // A null token removes every pending Runnable and message on Delayer, including the
        // self-rescheduling watchdog, which would otherwise keep running after destruction.
        Delayer.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends a failed request again after a pause, for as long as the screen exists: the screen
     * recovers when the connection or the server does (NoInternet returns to it).
     */
    void retry(Runnable request) {
        // isDestroyed is checked only at scheduling time; a request already queued is removed
        // later by onDestroy's clear of Delayer.
        if (!isDestroyed()) Delayer.postDelayed(request, 3000);
    }

    /**
     * Always returns a two-column grid; the value that inc_Recycler_Type toggles is not read here.
     */
    RecyclerView.LayoutManager get_Recycler_Type() {
        return new GridLayoutManager(getApplicationContext(), 2);
    }

    void inc_Recycler_Type(String type) {
        // Toggles the stored value between "0" and "1": "0" becomes "1", and "1" becomes 2 % 2 =
        // "0". A missing key reads as 0 and is stored as "1".
        putShared(type, "" + ((getSharedInt(type) + 1) % 2));
    }

    public static Context getContextOfApplication() {
        return contextOfApplication;
    }

    void Volley_DELETEBID(final String ids) {
        // The toast appears as soon as the request is queued, before the server answers.
        sendToast("Deleted");
        // The host comes from preferences, and the user id and bid ids are passed as query
        // parameters a and b of a GET request.
        String url = getShared("host") + "deleteBid.php?a=" + getShared("userID") + "&b=" + ids;
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    new JSONTokener(response));
                            // The balance is saved whatever the status, so a response with status
                            // false still updates the shown balance. A missing key throws and
                            // lands in the catch below.
                            putShared("Balance", jsonObject.get("balance").toString());
                            // The status is compared as text, so only the exact string "true"
                            // leads on; hasWindowFocus keeps a background screen from navigating.
                            if (jsonObject.get("status").toString().equals("true")) {
                                if (hasWindowFocus())
                                    startActivityFade(PlayChoice.class);
                            }
                        } catch (Exception e) {
                            // Logs the first stack frame and the message; the user gets no further
                            // feedback, and nothing is retried for a parse failure.
                            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP error sends the same request again, after a pause.
                        retry(() -> Volley_DELETEBID(ids));
                    }
                });
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Sorts newest first by comparing add_time as text in reverse order, so it matches time order
     * only when the times share a fixed-width, zero-padded format.
     */
    public class TimeSorter implements Comparator<NotificationModel> {
        @Override
        public int compare(NotificationModel o1, NotificationModel o2) {
            return o2.getAdd_time().compareToIgnoreCase(o1.getAdd_time());
        }
    }

    /**
     * Same reverse text ordering on add_date: "2024-05-02" compares as later than "2024-04-30"
     * character by character, so year-first, zero-padded dates come out newest first.
     */
    public class DateSorter implements Comparator<NotificationModel> {
        @Override
        public int compare(NotificationModel o1, NotificationModel o2) {
            return o2.getAdd_date().compareToIgnoreCase(o1.getAdd_date());
        }
    }

    /**
     * Matches the clicked view by identity against each id in turn; an id missing from the current
     * layout gives null, never equals v, and is skipped. Most branches use startActivityFade,
     * which also finishes this screen.
     */
    public void action(View v) {
        if (v == findViewById(R.id.login)) {
            startActivityLeft(AuthLogin.class);
        } else if (v == findViewById(R.id.nav1)) {
            startActivityFade(Home.class);
        } else if (v == findViewById(R.id.nav2)) {
            startActivityFade(HistoryPassbook.class);
        } else if (v == findViewById(R.id.nav3)) {
            startActivityFade(PointsAdd.class);
        } else if (v == findViewById(R.id.nav4)) {
            startActivityFade(Winners.class);
        } else if (v == findViewById(R.id.notifications)) {
            startActivityFade(Notifications.class);
        } else if (v == findViewById(R.id.top_ll3)) {
            startActivityFade(PointsAdd.class);
        } else if (v == findViewById(R.id.home)) {
            startActivityFade(Home.class);
        } else if (v == findViewById(R.id.passbook)) {
            startActivityFade(HistoryPassbook.class);
        } else if (v == findViewById(R.id.addpoints)) {
            startActivityFade(PointsAdd.class);
        } else if (v == findViewById(R.id.withdrawpoints)) {
            startActivityFade(PointsWithdraw.class);
        } else if (v == findViewById(R.id.bidchart)) {
            startActivityFade(HistoryPlayChart.class);
        } else if (v == findViewById(R.id.resultchart)) {
            startActivityFade(Chart.class);
        } else if (v == findViewById(R.id.winners)) {
            startActivityFade(Winners.class);
        } else if (v == findViewById(R.id.referearn)) {
            startActivityFade(ReferEarn.class);
        } else if (v == findViewById(R.id.gamerate)) {
            startActivityFade(GameRates.class);
        } else if (v == findViewById(R.id.helpdesk)) {
            startActivityFade(Instructions.class);
        } else if (v == findViewById(R.id.contactus)) {
            // Builds a WhatsApp chat link with the 91 country prefix and the stored number; with
            // no stored number the link ends in 910.
            gotoUrl("https://wa.me/91" + getSharedPreferences("label", Context.MODE_PRIVATE).getString("comp_whatsapp", "0") + "?text=Hi");
        } else if (v == findViewById(R.id.ratings)) {
            gotoUrl(PLAY_LINK + getPackageName());
        } else if (v == findViewById(R.id.rateapp)) {
            gotoUrl(PLAY_LINK + getPackageName());
        } else if (v == findViewById(R.id.changepassword)) {
            startActivityFade(AuthChangePassword.class);
        } else if (v == findViewById(R.id.changebank)) {
            startActivityFade(PointsBank.class);
        } else if (v == findViewById(R.id.share)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The referral code goes to the clipboard first, with "XX" when none is stored, so it
            // can be pasted even if the share sheet is dismissed.
            ClipData clip = ClipData.newPlainText("label", getShared("ownrefcode", "XX"));
            clipboard.setPrimaryClip(clip);
            sendToast("Referral Code Copied Succesfully");
            shareText(getShared("sharetext") + "\n\n" + getShared("appUrl"));
        } else if (v == findViewById(R.id.logout)) {
            // The two theme settings are read before the clear so they can be written back; they
            // are the only keys that survive logout.
            String t1 = getShared(App_Theme_1, "0");
            String t2 = getShared(App_Theme_2, "1");
            mEditor.clear();
            mEditor.apply();
            // finishAffinity closes every activity in this task, so Splash starts in place of the
            // whole stack.
            finishAffinity();
            putShared(App_Theme_1, t1);
            putShared(App_Theme_2, t2);
            startActivityFade(Splash.class);
        } else if (v == findViewById(R.id.log_out)) {
            String t1 = getShared(App_Theme_1, "0");
            String t2 = getShared(App_Theme_2, "1");
            mEditor.clear();
            mEditor.apply();
            finishAffinity();
            putShared(App_Theme_1, t1);
            putShared(App_Theme_2, t2);
            startActivityFade(Splash.class);
        } else if (v == findViewById(R.id.exit)) {
            // Closes all activities in the task without clearing any stored data.
            finishAffinity();
        }
    }

    void menu_entries() {
        // Requires a view with id filter in the current layout; findViewById returns null
        // otherwise and the listener call throws.
        findViewById(R.id.filter).setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(getApplicationContext(), findViewById(R.id.filter));
            popup.getMenuInflater().inflate(R.menu.history, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.nav_1:
                            startActivityFade(HistoryPassbook.class);
                            return true;
                        case R.id.nav_2:
                            startActivityFade(HistoryAdd.class);
                            return true;
                        case R.id.nav_3:
                            startActivityFade(HistoryPlay.class);
                            return true;
                        case R.id.nav_4:
                            startActivityFade(HistoryWin.class);
                            return true;
                        case R.id.nav_5:
                            startActivityFade(HistoryReferral.class);
                            return true;
                        case R.id.nav_6:
                            startActivityFade(HistoryDraw.class);
                            return true;
                    }
                    // Unknown item ids are still reported as handled, so the click never falls
                    // through to other handlers.
                    return true;
                }
            });
            popup.show();

        });
    }

    /**
     * When count1 exceeds count2, count2 is raised to match, so the stored message pops up once
     * per increase: count1 5 with count2 4 shows it and stores 5, and the next call shows nothing.
     * bell1 becomes visible while count1 exceeds count3. Non-numeric counts throw
     * NumberFormatException.
     */
    void NotifyUser(int bell1, int bell2) {
        if (Integer.parseInt(getShared("count1", "0")) > Integer.parseInt(getShared("count2", "0"))) {
            putShared("count2", getShared("count1", "0"));
            SendPopup(getShared("title"), getShared("message"), "Close", R.drawable.info);
        }
        if (Integer.parseInt(getShared("count1", "0")) > Integer.parseInt(getShared("count3", "0"))) {
            findViewById(bell1).setVisibility(View.VISIBLE);
        }
    }

    public void Notify(String title, String content) {
        //set up the notification
        try {
            // Glide loads the launcher icon into a 100x100 bitmap off the caller's flow, and the
            // notification is built only in the callback; the surrounding try covers only errors
            // raised while starting the load.
            Glide.with(getApplicationContext()).asBitmap().load(R.drawable.ic_launcher).fitCenter().into(new SimpleTarget<Bitmap>(100,100) {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // A fixed id, so each new notification replaces the one shown before it.
                    int notificationId = 1;
                    String channelId = "channel-01";
                    String channelName = "Channel Name";

                    NotificationManager notificationManager =
                            (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                    // Android O and above require a notification channel
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        // Creating a channel whose id already exists does not add a second one, so
                        // calling this on every notification is harmless.
                        NotificationChannel mChannel = new NotificationChannel(channelId,channelName, importance);
                        notificationManager.createNotificationChannel(mChannel);
                    }

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                            .setSmallIcon(R.drawable.ic_launcher) //set icon for notification
                            .setLargeIcon(resource)
                            .setContentTitle(Html.fromHtml(title)) //set title of notification
                            .setAutoCancel(true)
                            .setSound(alarmSound)
                            .setContentText(Html.fromHtml(content));//this is the content of the notification

                    Intent intent = new Intent(getApplicationContext(), Notifications.class);
                    // TaskStackBuilder gives the Notifications screen its own task stack when
                    // opened from the shade; FLAG_IMMUTABLE is required for PendingIntents on
                    // recent Android versions.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                    stackBuilder.addNextIntent(intent);
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,

                                    PendingIntent.FLAG_IMMUTABLE
                            );
                    mBuilder.setContentIntent(resultPendingIntent);
                    notificationManager.notify(notificationId, mBuilder.build());
                }
            });
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    public void SendPopup(String title, String content, String yes, int image) {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // set the custom dialog components - text, image and button
        dialog.setCancelable(true);
        tv(dialog.findViewById(R.id.title)).setText(Html.fromHtml(title));
        tv(dialog.findViewById(R.id.content)).setText(Html.fromHtml(content));
        tv(dialog.findViewById(R.id.yes)).setText(yes);
        imv(dialog.findViewById(R.id.icon)).setImageResource(image);
        // The button only dismisses the dialog; setCancelable(true) also lets back or an outside
        // tap close it.
        dialog.findViewById(R.id.yes).setOnClickListener(view -> dialog.dismiss());

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        // The full-width parameters are applied after show(), once the dialog's window has been
        // set up.
        dialog.getWindow().setAttributes(lp);
    }

    void setUserData(TextView username, TextView number) {
        username.setText(Html.fromHtml(getShared("Username")));
        number.setText(Html.fromHtml(getShared("Number")));
    }

    void setDateTime(int timeview, int dateview) {
        // Both strings come from genDate, so they follow the device clock, time zone and default
        // locale, and they are set once, not updated.
        tv(timeview).setText(Html.fromHtml(genDate("hh:mm:ss a")));
        tv(dateview).setText(Html.fromHtml(genDate("dd/MM/yyyy")));
    }

    void setToolbarBalance(int bal) {
        // Reads the balance last stored in preferences, for example by Volley_DELETEBID; an empty
        // value shows just the rupee sign.
        tv(bal).setText(Html.fromHtml("₹ " + getShared("Balance")));
    }

    /**
     * Shows newText for one second and then restores restoreText; the timer runs on Delayer, so it
     * is dropped if the screen is destroyed first.
     */
    void makeDelay(int id, String newText, String restoreText) {
        tv(id).setText(newText);
        Delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv(id).setText(restoreText);
            }
        }, 1000);
    }

    /**
     * Shared by every date_dialog call, so each picker opens on the date picked last, or on today
     * the first time.
     */
    Calendar myCalendar = Calendar.getInstance();

    public void date_dialog(EditText edittext, String format) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Locale.US keeps digits and month names in a fixed form whatever the device
                // language.
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                edittext.setText(sdf.format(myCalendar.getTime()));
            }
        };
        new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Returns "windowSeconds;remainingSeconds;html". With start 21:00:00 and end 02:00:00, the
     * window crosses midnight and lasts 5 h, so the first field is 18000; at 23:00 the text counts
     * to tomorrow's 02:00, and at 01:00 to today's. Remaining 3723000 ms gives hours 1, minutes 62
     * and seconds 3723, so the text is "Ends in : 01h:02m:03s". A parse failure returns "0;0;"
     * followed by the 12-hour end time.
     */
    public String getCountdown(String start, String end) {
        try {
            Date TodayStart, TodayEnd, TomorrowEnd, Current;
            long startDiff, currDiff;

            final Calendar calendar = Calendar.getInstance();
            final Date today = calendar.getTime();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            final Date tomorrow = calendar.getTime();
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            final String todayAsString = dateFormat.format(today);
            final String tomorrowAsString = dateFormat.format(tomorrow);

            TodayStart = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayAsString + " " + start);
            TodayEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayAsString + " " + end);
            TomorrowEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tomorrowAsString + " " + end);
            // The current time is placed on today's date so it is comparable with the three parsed
            // anchors.
            Current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayAsString + " " + genDate("HH:mm:ss"));

            // Only the two-digit hour decides whether the window crosses midnight: a start hour
            // greater than the end hour means the end falls on the next day.
            if (Integer.parseInt(start.substring(0, 2)) > Integer.parseInt(end.substring(0, 2))) {
                startDiff = TomorrowEnd.getTime() - TodayStart.getTime();
                currDiff = TomorrowEnd.getTime() - Current.getTime();
                // Before the end hour, the countdown targets today's end instead of tomorrow's. The
                // window began yesterday, so it lasts as long as one from today's start.
                if (Integer.parseInt(genDate("HH")) < Integer.parseInt(end.substring(0, 2))) {
                    startDiff = TomorrowEnd.getTime() - TodayStart.getTime();
                    currDiff = TodayEnd.getTime() - Current.getTime();
                }
            } else {
                // Same-day window: once the end has passed, currDiff is negative and the text
                // below becomes "ended".
                startDiff = TodayEnd.getTime() - TodayStart.getTime();
                currDiff = TodayEnd.getTime() - Current.getTime();
            }

            String to_return = "";
            // All three are totals of the same difference, not parts; the remainders are taken
            // below as minutes - hours*60 and seconds - minutes*60.
            int hours = (int) (currDiff / (60 * 60 * 1000));
            int minutes = (int) (currDiff / (60 * 1000));
            int seconds = (int) (currDiff / (1000));

            int startenddiff = (int) (startDiff / (1000));

            if (seconds <= 0) {
                // Opens a red font tag for Html.fromHtml; no digits are added.
                to_return = "<font color=#ff0000>ended";
            } else {
                to_return += "Ends in : ";
                if (hours > 0) {
                    String hh = ch0(hours + "");
                    to_return += hh + "h:";
                }
                // A zero minute remainder is left out entirely, so 1 h 0 m 5 s shows as "01h:05s".
                if (minutes - hours * 60 > 0) {
                    String mm = ch0((minutes - hours * 60) + "");
                    to_return += mm + "m:";
                }
                String ss = ch0((seconds - minutes * 60) + "");
                to_return += ss + "s";
            }
            return startenddiff + ";" + seconds + ";" + to_return;
        } catch (Exception e) {
            return "0;0;" + intime(end);
        }
    }

    public String enc_txt(String i) {
        // Keeps at most the first three characters and always adds six stars, so the length of the
        // input is hidden: "abcdef" becomes "abc******" and "ab" becomes "ab******".
        String temp = (i.length() > 3) ? i.substring(0, 3) : i;
        temp += "******";
        return temp;
    }

    /**
     * Keeps the first three characters and replaces each later one with a star, preserving the
     * length: "98765" becomes "987**". Strings of three characters or fewer are returned
     * unchanged.
     */
    public String enc_txt2(String i) {
        if (i.length() > 3) {
            String stars = "";
            for (int k = 0; k < i.length() - 3; k++) {
                stars += "*";
            }
            if (i.length() > 3)
                return (i.substring(0, 3) + stars);
            else
                return stars;
        } else
            return i;
    }

    public static void log(String message) {
        Log.e("LOG", message);
    }

    public static void log(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Writes the message into preferences under the tag as well as logging it, so a later call
     * with the same tag overwrites it.
     */
    public static void logandSave(String tag, String message) {
        putShared(tag, message);
        Log.e(tag, message);
    }

    /**
     * Anything Double.parseDouble accepts counts, including "1e3", "NaN" and "Infinity"; null and
     * unparseable text return false.
     */
    public static boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        try {
            double d = Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Reorders yyyy-MM-dd into dd/MM/yyyy by fixed positions; there is no parsing, so a shorter
     * string throws StringIndexOutOfBoundsException.
     */
    public static String indate(String i) {
        return i.substring(8, 10) + "/" + i.substring(5, 7) + "/" + i.substring(0, 4);
    }

    /**
     * The reverse of indate: picks positions from dd/MM/yyyy and rebuilds yyyy-MM-dd.
     */
    public String outdate(String i) {
        return i.substring(6, 10) + "-" + i.substring(3, 5) + "-" + i.substring(0, 2);
    }

    /**
     * The weekday prefix such as "Mon, " comes from parsing i as yyyy-MM-dd. If parsing fails, the
     * prefix is empty.
     */
    public String inday(String i) {
        String day_name = "";
        try {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = inFormat.parse(i);
            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE");
            String goal = outFormat.format(date);
            day_name = (goal.substring(0, 3)) + ", ";
        } catch (Exception e) {

        }
        // The day part is everything from position 8, so time text after the date would be kept;
        // the month digits index monthNames and are cut to three letters, so "03" gives "Mar".
        return day_name + i.substring(8) + "/" + monthNames[Integer.parseInt(i.substring(5, 7))].substring(0, 3) + "/" + i.substring(0, 4);
    }

    /**
     * Converts HH:mm text to 12-hour form: "14:05:00" gives "2:05 PM", "00:30" gives "12:30 AM"
     * and "12:15" gives "12:15 PM". Only characters 2 to 4 (":mm") follow the hour, so seconds are
     * dropped.
     */
    public static String intime(String i) {
        String am = "AM";
        int hour = Integer.parseInt(i.substring(0, 2));
        if (Integer.parseInt(i.substring(0, 2)) > 11) {
            am = "PM";
            hour -= 12;
        }
        if (hour == 0) {
            hour = 12;
        }
        return hour + i.substring(2, 5) + " " + am;
    }

    public String in_month(String i) {
        String monthNames[] = {"January", "January", "Febraury", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        // Uses the number as a direct index, so "1" gives "JANUARY", "12" gives "DECEMBER", and
        // anything above 12 throws.
        return monthNames[Integer.parseInt(i)].toUpperCase();
    }

    public static boolean inbetween_time(String from, String to, String current) {
        boolean r = false;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            Date time_from = formatter.parse(from);
            Date time_to = formatter.parse(to);
            Date time_now = formatter.parse(current);
            // Both ends are exclusive, and all three times sit on the same day, so a match needs
            // from earlier than current and current earlier than to; a from equal to current gives
            // false.
            r = (time_from.before(time_now) && time_to.after(time_now));
        } catch (Exception e) {
            r = false;
        }
        return r;
    }

    public static String genDate(String pattern) {
        // Uses the device's default time zone and locale on each call.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String genDateEncDec(String date_data) {
        String token = "";
        // The result is this constant minus the input, so applying it twice returns the input:
        // 30000000000000 - (30000000000000 - d) = d. Non-numeric input throws.
        long maxdate = Long.parseLong("30000000000000");
        long date = Long.parseLong(date_data);
        token = (maxdate - date) + "";
        return token;
    }

    public static String ch(String i) {
        // Pads single-digit values to two digits: "7" becomes "07" and "12" stays "12". The
        // instance twin ch0 behaves identically.
        return Integer.parseInt(i) < 10 ? "0" + i : i;
    }

    public String ch0(String i) {
        return Integer.parseInt(i) < 10 ? "0" + i : i;
    }

    /**
     * Groups the digits in the Indian style by reversing the part before the last three digits and
     * putting a comma before every second digit. For "1234567": suffix "567", reversed prefix
     * "4321", marked ",43,21", reversed back "12,34,", giving "12,34,567". "1234" gives "1,234",
     * and up to three characters are returned unchanged.
     */
    public static String indian_rupees(String i) {
        String temp1 = "";
        String temp2 = "";
        if (i.length() > 3) {
            String suffix = i.substring(i.length() - 3);
            String s = i.substring(0, i.length() - 3);
            for (int j = s.length() - 1; j >= 0; j--) {
                temp1 += s.charAt(j);
            }
            String s1 = "";
            for (int j = 0; j < temp1.length(); j++) {
                temp2 += ((j % 2 == 0) ? "," : "") + temp1.charAt(j);
            }
            for (int j = temp2.length() - 1; j >= 0; j--) {
                s1 += temp2.charAt(j);
            }
            return s1 + suffix;
        }
        return i;
    }

    public static String yyyymmdd_ddmmyyyy(String data) {
        return data.substring(8, 10) + "/" + data.substring(5, 7) + "/" + data.substring(0, 4);
    }

    public static String yyyymmddhhmm_ddmmyyyyhhmm(String data) {
        // Everything from position 11 onward, usually the time, is appended after " at ".
        return data.substring(8, 10) + "/" + data.substring(5, 7) + "/" + data.substring(0, 4) + " at " + data.substring(11);
    }

    public static String ddmmyyyy_yyyymmdd(String data) {
        // Reads year-first positions 0-4, 5-7 and 8-10, so the input must already be year-first,
        // in any separator; the output joins them with hyphens.
        return data.substring(0, 4) + "-" + data.substring(5, 7) + "-" + data.substring(8, 10);
    }

    public static String ddmmyyyyhhmm_yyyymmddhhmm(String data) {
        return data.substring(0, 4) + "-" + data.substring(5, 7) + "-" + data.substring(8, 10) + " at " + data.substring(11);
    }

    /**
     * Each of these lookups also stores the view in a shared field, so that field holds whichever
     * view was fetched last; callers should use the return value.
     */
    DrawerLayout dl(int id) {
        drawerLayout = findViewById(id);
        return drawerLayout;
    }

    TextView tv(int id) {
        textView = findViewById(id);
        return textView;
    }

    TextView tv(TextView id) {
        textView = id;
        return textView;
    }

    TextView vtv(int id) {
        textView = findViewById(id);
        // findViewById returns null when the id is not in the current layout, and the visibility
        // call then throws.
        textView.setVisibility(View.VISIBLE);
        return textView;
    }

    TextView vtv(TextView id) {
        textView = id;
        id.setVisibility(View.VISIBLE);
        return textView;
    }

    CardView cv(int id) {
        cardView = findViewById(id);
        return cardView;
    }

    CardView cv(CardView id) {
        cardView = id;
        return cardView;
    }

    EditText edt(int id) {
        editText = findViewById(id);
        return editText;
    }

    EditText edt(EditText id) {
        editText = id;
        return editText;
    }

    ImageView imv(int id) {
        imgview = findViewById(id);
        return imgview;
    }

    ImageView imv(ImageView id) {
        imgview = id;
        return imgview;
    }

    Spinner sp(int id) {
        spinner = findViewById(id);
        return spinner;
    }

    Button btn(int id) {
        button = findViewById(id);
        return button;
    }

    CheckBox chk(int id) {
        checkBox = findViewById(id);
        return checkBox;
    }

    public static List<String> getList(String Key) {
        // Lists are stored as JSON text under the prefix "LiSt-" plus the key; a missing entry
        // parses "[]" into an empty list.
        return strToList(getShared("LiSt-" + Key, "[]"));
    }

    public static List<String> strToList(String ListString) {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Gson builds the list element by element from the JSON array; malformed text throws
        // JsonSyntaxException.
        return gson.fromJson(ListString, type);
    }

    public static List<NtoNModel> custstrToList(String ntonString) {
        Type type = new TypeToken<List<NtoNModel>>() {
        }.getType();
        return gson.fromJson(ntonString, type);
    }

    public static List<NotificationModel> custstrToNotiList(String ntonString) {
        Type type = new TypeToken<List<NotificationModel>>() {
        }.getType();
        return gson.fromJson(ntonString, type);
    }

    public static void putShared(String Key, String value) {
        // apply writes to memory at once and to disk in the background, so a following getShared
        // already sees the value.
        mEditor.putString(Key, value).apply();
    }

    public static String getShared(String Key, String error) {
        return mPrefs.getString(Key, error);
    }

    public static String getShared(String Key) {
        return getShared(Key, "");
    }

    public static int getSharedInt(String Key) {
        // A missing key reads as 0; a stored value that is not an integer throws
        // NumberFormatException.
        return Integer.parseInt(mPrefs.getString(Key, "0"));
    }

    public static double getSharedDouble(String Key) {
        return Double.parseDouble(mPrefs.getString(Key, "0"));
    }

    public static int getSharedInt(String Key, String error) {
        return Integer.parseInt(mPrefs.getString(Key, error));
    }

    public static void removeAll() {
        // commit writes to disk synchronously, unlike the apply used elsewhere, so the clear is on
        // disk when this returns.
        mEditor.clear().commit();
    }

    public static List<BannersModel> stringToBannersModel(String stringdata) {
        Type type = new TypeToken<List<BannersModel>>() {
        }.getType();
        return gson.fromJson(stringdata, type);
    }

    public void sendToast(String Message) {
        // Cancelling first means a new message replaces a visible one instead of queueing behind
        // it; on the first call toast is still null, and the catch absorbs that.
        cancelToast();
        toast = Toast.makeText(getBaseContext(), Message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void cancelToast() {
        try {
            toast.cancel();
        } catch (Exception e) {

        }
    }

    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            // Requires both an active network and a connection in progress; the first call may see
            // no active network and return false.
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }

    public void sendSnackBarL(String Message, View view) {
        Snackbar.make(view, Message, Snackbar.LENGTH_LONG).show();
    }

    public void sendSnackBarS(String Message, View view) {
        Snackbar.make(view, Message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Finishes this screen after starting the next one, so back does not return here; the
     * animation override must follow startActivity or finish to take effect.
     */
    public void startActivityFade(Class classname) {
        startActivity(new Intent(getApplicationContext(), classname));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityLeft(Class classname) {
        startActivity(new Intent(getApplicationContext(), classname));
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void startActivityRight(Class classname) {
        startActivity(new Intent(getApplicationContext(), classname));
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void startActivityTop(Class classname) {
        startActivity(new Intent(getApplicationContext(), classname));
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void startActivityBottom(Class classname) {
        startActivity(new Intent(getApplicationContext(), classname));
        finish();
        // Same slide-in-from-right animation pair as startActivityRight.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    /**
     * The NF variants start the next screen without finishing this one, which stays below it on
     * the back stack.
     */
    public void startActivityFadeNF(Class classname) {
        startActivity(new Intent(getApplicationContext(), classname));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityLeftNF(Class classname) {
        startActivity(new Intent(getApplicationContext(), classname));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void startActivityRightNF(Class classname) {
        startActivity(new Intent(getApplicationContext(), classname));
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void setTint(ImageView view, int color) {
        view.setColorFilter(ContextCompat.getColor(getApplicationContext(), color));
    }

    public void startActivityFade(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void Finish() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityLeft(Intent intent) {
        // Delegates to startActivityFade, so this screen finishes and the transition is the fade.
        startActivityFade(intent);
    }

    public void startActivityRight(Intent intent) {
        startActivityFade(intent);
    }

    public void startActivityRightNF(Intent intent) {
        startActivityFadeNF(intent);
    }

    public void startActivityFadeNF(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startActivityLeftNF(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    public void startActivityTop(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void startActivityBottom(Intent intent) {
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void gotoUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app can handle the link; any other error reaches the caller.
            Toast.makeText(getApplicationContext(), "No Supported Browsers Installed", Toast.LENGTH_LONG).show();
        }
    }

    public void shareText(String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");

        // The chooser always asks which app to use instead of using a remembered default.
        Intent shareIntent = Intent.createChooser(intent, "Select App to share");

        startActivity(shareIntent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void hideSystemUI() {
        // Immersive-sticky hides the status and navigation bars, and they come back briefly on an
        // edge swipe; the layout flags draw content under the bars so it does not jump when they
        // appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
