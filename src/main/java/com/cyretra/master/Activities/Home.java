/*
 * Builds the home dashboard inside the shared drawer layout, first from values stored in shared
 * preferences and then from a dashboard response fetched with Volley. onCreate wires navigation,
 * starts a one-second balance refresh and a ten-second banner carousel on the Delayer handler,
 * then runs the rating, version and Play in-app update checks before calling Volley_NewDashboard.
 * Volley_NewDashboard either reuses a response stored under a per-minute key or requests a new
 * one. Dashboard_Filler writes the response fields back to shared preferences, redraws the live
 * result and fills the results list; for non-Demo users it also handles low balance, notifications
 * and win alerts. onActivityResult handles the result of the update flow started with request code
 * 7.
 */
package com.cyretra.master.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyretra.master.Adapters.BannerAdapter;
import com.cyretra.master.Adapters.GameResultsAdapter;
import com.cyretra.master.Models.BannersModel;
import com.cyretra.master.Models.GameResultsModel;
import com.cyretra.master.Models.NotificationModel;
import com.cyretra.master.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Home extends MainActivity {
    /**
     * Replaced with a fresh list each time Dashboard_Filler parses results, then handed to a new
     * adapter in setuprecycler.
     */
    List<GameResultsModel> GameResults=new ArrayList<>();
    /**
     * Holds the parsed notifications from the latest fill; only element 0 and the size are copied
     * to shared preferences.
     */
    List<NotificationModel> Notifications=new ArrayList<>();
    /**
     * bannersCount is set from the adapter in onCreate; bannerCurrent is the page index shared by
     * the auto-advance runnable and the page listener, so a manual swipe changes where the next
     * automatic step starts.
     */
    int bannersCount,bannerCurrent=0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // The drawer layout's view stub is filled with this screen's own layout, and every later
        // findViewById for home views depends on that inflation having happened first.
        setContentView(R.layout.activity_drawer_menu);
        viewStub = findViewById(R.id.include_layout);
        viewStub.setLayoutResource(R.layout.activity_home);
        viewStub.inflate();


        findViewById(R.id.top_ic).setOnClickListener(v -> dl(R.id.drawer_layout).openDrawer(GravityCompat.START));

        setUserData(tv(R.id.uname),tv(R.id.unumber));

        // Tints the first drawer entry's icon and text with the accent colour.
        imv(R.id.nav_ic1).setColorFilter(getResources().getColor(R.color.colorAccent));
        tv(R.id.nav_txt1).setTextColor(getResources().getColor(R.color.colorAccent));

        setToolbarBalance(R.id.bal);


        // The runnable reposts itself before reading, so the toolbar balance is reread every
        // second until onDestroy empties Delayer.
        Delayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Delayer.postDelayed(this,1000);
                setToolbarBalance(R.id.bal);
            }
        }, 1000);



        // Shows the last stored live result at once, with "Loading..." or "TBA" when nothing is
        // stored yet; Dashboard_Filler redraws the same three views after a fill.
        tv(R.id.lrname).setText(Html.fromHtml(getShared("LiveName", "Loading...")));
        tv(R.id.lrtime).setText(Html.fromHtml(getShared("LiveTime", "Loading...")));
        tv(R.id.lrscore).setText(Html.fromHtml(getShared("LiveResult", "TBA")));

        findViewById(R.id.play).setOnClickListener(view -> startActivityRight(PlayGame.class));

        findViewById(R.id.phistory).setOnClickListener(view -> startActivityRight(HistoryPlayChart.class));

        findViewById(R.id.draw).setOnClickListener(view -> startActivityRight(PointsWithdraw.class));

        final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        // Pull-to-refresh starts Home again through startActivityFade, which reruns onCreate and
        // with it the whole fetch; the spinner stops at once because this instance does not wait
        // for any result.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            startActivityFade(Home.class);
            mSwipeRefreshLayout.setRefreshing(false);
        });


        // Any exception during banner setup, including one from parsing the stored banners string,
        // is swallowed so the rating, version, update and dashboard steps below still run.
        try {
            List<BannersModel> Banners = stringToBannersModel(getShared("banners"));
            final ViewPager bannerViewpager = findViewById(R.id.bannerViewpager);
            LinearLayout bannerDotsLL = findViewById(R.id.bannerDotsLL);
            bannerDotsLL.removeAllViews();
            final BannerAdapter bannerAdapter=new BannerAdapter(Home.this,Banners);
            bannerViewpager.setAdapter(bannerAdapter);

            bannersCount = bannerAdapter.getCount();
            // One dot view per banner page, indexed like the pages so bannerDots[i] tracks page i.
            final ImageView[] bannerDots = new ImageView[bannersCount];

            for (int i = 0; i < bannersCount; i++) {
                bannerDots[i] = new ImageView(Home.this);
                bannerDots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(8, 0, 8, 0);

                bannerDotsLL.addView(bannerDots[i], params);
            }

            // The runnable posts itself again before doing its work, so an exception inside still
            // leaves the carousel running. Each tick moves one page and wraps: with 3 banners
            // bannerCurrent goes 0, 1, 2, 0.
            final Runnable Update = new Runnable() {
                public void run() {

                    Delayer.postDelayed(this,10000);
                    try {
                        bannerCurrent = bannerCurrent + 1;
                        if (bannerCurrent == bannersCount) {
                            bannerCurrent = 0;
                        }
                        bannerViewpager.setCurrentItem(bannerCurrent, true);

                        for (int i = 0; i < bannersCount; i++) {
                            bannerDots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));
                        }
                        // All dots are reset first and then only the current one is marked, so
                        // exactly one dot shows as active.
                        bannerDots[bannerCurrent].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
                    } catch (Exception e) {
                        log("ERROR1", e.getMessage());
                    }

                }
            };

            // The first automatic step comes ten seconds after creation.
            Delayer.postDelayed(Update, 10000L);

            // The first page starts active; with an empty banner list this index throws and the
            // outer catch skips attaching the page listener.
            bannerDots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));
            bannerViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < bannersCount; i++) {
                        bannerDots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.inactive_dot));
                    }
                    bannerDots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.active_dot));

                    // Syncing bannerCurrent with a manual swipe makes the next automatic tick
                    // continue from the page the user chose.
                    bannerCurrent = position;
                    if (bannerCurrent == bannersCount) {
                        bannerCurrent = 0;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }catch (Exception e){}

        // The Play review flow is requested only when the stored balance is above zero.
        if (getSharedInt("Balance") > 0){
            show_playStoreRatings_dialog();
        }

        // A stored appVersion above 1 opens the stored appUrl and calls finishAffinity; the calls
        // below still run on this instance.
        if (getSharedInt("appVersion") > 1) {
            sendToast("Please Update App to Latest Version.");
            gotoUrl(getShared("appUrl"));
            finishAffinity();
        }

        Google_InAppUpdate();

        Volley_NewDashboard();



    }

    void Volley_NewDashboard(){

        // Usernames starting with Demo get a reduced screen: most navigation and action views are
        // hidden and bottombar2 is shown instead.
        if (getShared("Username").startsWith("Demo")){
            findViewById(R.id.sliders).setVisibility(View.GONE);
            findViewById(R.id.play).setVisibility(View.GONE);
            findViewById(R.id.phistory).setVisibility(View.GONE);
            findViewById(R.id.draw).setVisibility(View.GONE);
            findViewById(R.id.bottombar).setVisibility(View.GONE);
            findViewById(R.id.notifications).setVisibility(View.GONE);
            findViewById(R.id.top_ll3).setVisibility(View.GONE);
            findViewById(R.id.sidebar).setVisibility(View.GONE);
            findViewById(R.id.top_ic).setVisibility(View.GONE);
            findViewById(R.id.bottombar2).setVisibility(View.VISIBLE);
        }


        // The key changes every minute, so a stored response is reused only within the same clock
        // minute; calls at hh:41:05 and hh:41:50 share one request, while a call at hh:42:00
        // fetches again.
        final String cache_key = genDate("yyyyMMddHHmm")+"_Dashboard";
        if (!getShared(cache_key).equals("")){
            Dashboard_Filler(getShared(cache_key));
            return;
        }

        // Sends the user id as a and today's date as both b and c.
        String url = getShared("host") + "NewDashboard.php?a="+getShared("userID")+"&b="+genDate("yyyy-MM-dd")+"&c="+genDate("yyyy-MM-dd");

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The raw response is stored before it is parsed, so even a response that fails to
                // parse is served from the cache for the rest of that minute.
                putShared(cache_key, response);
                Dashboard_Filler(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure sends the same request again after a pause, while Home exists.
                retry(() -> Volley_NewDashboard());

            }
        });
        // The cached path and the network path both end in Dashboard_Filler, so the screen is
        // filled the same way either way.
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Parses the dashboard JSON; a response that is not a JSON object is logged by the outer catch
     * and nothing on screen changes.
     */
    void Dashboard_Filler(String response){

        try {


            JSONObject Response = new JSONObject(new JSONTokener(response));

            // Each field has its own try, so a missing key keeps the previously stored value
            // instead of aborting the rest of the fill.
            try{
            putShared("LiveName",Response.getString("LiveName"));}catch(Exception e){}
            try{
            putShared("LiveResult",Response.getString("LiveResult"));}catch(Exception e){}
            try{
            putShared("LiveTime",intime(Response.getString("LiveTime")));}catch(Exception e){}
            try{
            putShared("Balance",Response.getString("Balance"));}catch(Exception e){}
            try{
            putShared("stats_referral",Response.getString("Referral"));}catch(Exception e){}
            try{
            putShared("User_Withdraw_Req",Response.getString("Withdraw_Req"));}catch(Exception e){}


            // Redrawn from shared preferences rather than from the response, so fields absent from
            // this response still show their earlier stored values.
            tv(R.id.lrname).setText(Html.fromHtml(getShared("LiveName", "Loading...")));
            tv(R.id.lrtime).setText(Html.fromHtml(getShared("LiveTime", "Loading...")));
            tv(R.id.lrscore).setText(Html.fromHtml(getShared("LiveResult", "TBA")));
            try{
                String ResultResponse = Response.get("Results").toString();
                // Strips null entries that follow a comma, e.g. [{...},null,{...}] becomes
                // [{...},{...}], so getAsJsonObject below is not called on a JSON null.
                ResultResponse = ResultResponse.replace(",null", "");

                JsonElement root = new JsonParser().parse(ResultResponse);
                JsonArray jsonArray = root.getAsJsonArray();

                int count = jsonArray.size();

                // A fresh list per fill; if any item lacks a key, the catch below is reached
                // before setuprecycler, so this partial list is never shown.
                GameResults = new ArrayList();

                GameResultsModel gameResultsModel;

                for (int i = 0; i < count; i++) {
                    gameResultsModel = new GameResultsModel();
                    JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                    gameResultsModel.setGamename(jsonObject.get("Gamename").getAsString());
                    gameResultsModel.setResult(jsonObject.get("resultt").getAsString());
                    gameResultsModel.setResult2(jsonObject.get("resulty").getAsString());
                    gameResultsModel.setTime(intime(jsonObject.get("resulttime").getAsString()));
                    GameResults.add(gameResultsModel);

                    // The results list becomes visible only when at least one entry is parsed.
                    findViewById(R.id.recycler).setVisibility(View.VISIBLE);
                }
                setuprecycler();

            }catch(Exception e){log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());}

            // Dont run these code for guest user


            if (!(getShared("Username").startsWith("Demo"))) {

                // The dialogopen flag is set before the dialog is shown, so later fills do not
                // show it again while the flag stays "true".
                if (getSharedInt("Balance") < 200 && getShared("dialogopen").equals("false")){
                    putShared("dialogopen","true");
                    dialog_lowbalance();
                }

                try{
                String NotificationResponse = Response.get("Notifications").toString();
                NotificationResponse = NotificationResponse.replace(",null", "");
                putShared("NotificationResponse",NotificationResponse);

                Notifications = custstrToNotiList(NotificationResponse);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Sorting by time and then by date gives, with a stable sort, date order with
                    // same-date entries kept in time order; both sorts need API 24, so older
                    // devices keep the parsed order.
                    Notifications.sort(new TimeSorter());
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Notifications.sort(new DateSorter());
                }


                // Only the first notification after sorting is stored as title and message; with
                // an empty list get(0) throws and the catch skips these writes and NotifyUser.
                putShared("title",Notifications.get(0).getTitle());
                putShared("message",Notifications.get(0).getMessage());
                // count1 holds the total as a string; the Notifications screen copies it into
                // count2 and count3 when it opens.
                putShared("count1",Notifications.size()+"");

                NotifyUser(R.id.bell1, R.id.bell2);

                }catch(Exception e){log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());}
                try{
                    String WinnersResponse = Response.get("Winners").toString();
                    WinnersResponse = WinnersResponse.replace(",null", "");
                    putShared("WinnersResponse",WinnersResponse);

                    JsonElement root = new JsonParser().parse(WinnersResponse);
                    JsonArray jsonArray = root.getAsJsonArray();

                    int count = jsonArray.size();
                    for (int i = 0; i < count; i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                        // A win is shown once per game id: the GAME:<id> flag, e.g. GAME:15, is
                        // set before the alert, so a repeated or cached response does not launch
                        // YouAreWinner again. Each matching entry starts its own activity.
                        if (jsonObject.get("username").getAsString().equals(getShared("Username", "Username")) && getShared("GAME:" + jsonObject.get("id").getAsString(), "false").equals("false")) {
                            putShared("GAME:" + jsonObject.get("id").getAsString(), "true");
                            showwinalert(jsonObject.get("GameName").getAsString(), jsonObject.get("type").getAsString(), jsonObject.get("bid_amount").getAsString(), jsonObject.get("win_amount").getAsString());
                        }

                        // toString on a JSON string keeps its quotes, so the substring drops the
                        // first and last characters: "abc" with quotes becomes abc.
                        obj1.add(jsonObject.get("username").toString().substring(1, (jsonObject.get("username").toString().length())-1));
                    }
                }catch(Exception e){
                    log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());}
            }

        }catch (Exception e){
            log("VOLLEY_ERROR", "Error :LINE "+e.getStackTrace()[0]+" : "+e.getMessage());}

    }
    /**
     * Binds the current GameResults to a new adapter and turns off nested scrolling on the list.
     */
    private void setuprecycler() {

        RecyclerView recycler = findViewById(R.id.recycler);
        ViewCompat.setNestedScrollingEnabled(recycler, false);
        GameResultsAdapter mAdapter = new GameResultsAdapter(GameResults,Home.this);
        recycler.setLayoutManager(get_Recycler_Type());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(mAdapter);
    }


    /**
     * Starts YouAreWinner with the game name, type, bid and win amounts as string extras, using a
     * fade transition.
     */
    void showwinalert(String gamename,String type,String bid,String win) {
        Intent k = new Intent(getApplicationContext(), YouAreWinner.class);
        k.putExtra("gamename", gamename);
        k.putExtra("type", type);
        k.putExtra("bid", bid);
        k.putExtra("win", win);

        startActivity(k);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Yes dismisses and opens PointsAdd, no only dismisses; the dialog can also be cancelled with
     * back.
     */
    void dialog_lowbalance() {
        final Dialog dialog = new Dialog(Home.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_lowbalance);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        dialog.findViewById(R.id.yes).setOnClickListener(view -> {
            dialog.dismiss();
            startActivityFade(PointsAdd.class);
        });
        dialog.findViewById(R.id.no).setOnClickListener(view -> {
            dialog.dismiss();
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        // Copies the current window attributes so only width and height change, then applies them
        // after show to stretch the dialog to full width.
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Yes stores quit as "true" and calls finishAffinity, Rate App opens the Play link for this
     * package, and Refresh finishes the task and starts Splash again.
     */
    void show_dialog_quit() {

        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Exit")
                .setMessage("Do you want to exit the application ?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        putShared("quit","true");
                        finishAffinity();
                    }
                })
                .setNeutralButton("Rate App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gotoUrl(PLAY_LINK+getPackageName());
                    }
                })
                .setNegativeButton("Refresh", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finishAffinity();
                        startActivityFade(Splash.class);
                    }})
                .show();
    }

    /**
     * Requests review info and launches the Play review flow only when that request succeeds; a
     * failed request and the flow's completion are ignored.
     */
    private void show_playStoreRatings_dialog() {

        final ReviewManager reviewManager = ReviewManagerFactory.create(this);
        com.google.android.play.core.tasks.Task<ReviewInfo> manager = reviewManager.requestReviewFlow();
        manager.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(Home.this, task.getResult());
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.play.core.tasks.Task<Void> task) {
                    }
                });
            }
        });
    }

    void Google_InAppUpdate(){
        /* Show In App update system */

        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // An available update that allows the IMMEDIATE type, or a developer-triggered update
        // already in progress, starts the immediate flow with request code 7, which
        // onActivityResult handles; exceptions from starting the flow are swallowed.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            try {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.IMMEDIATE, Home.this, 7);

                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo, AppUpdateType.IMMEDIATE, Home.this, 7);
                }
            }catch (Exception e){}
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Every result other than RESULT_OK for the update flow, including cancel, sends the user
        // to the Play listing and closes the task; RESULT_OK closes the task and restarts from
        // Splash.
        if (requestCode == 7) {
            if (resultCode == RESULT_CANCELED) {
                sendToast("Please update to a latest version");
                gotoUrl(PLAY_LINK + getPackageName());
                finishAffinity();
            } else if (resultCode == RESULT_OK) {
                sendToast("App Updated Succesfully");
                finishAffinity();
                startActivityFade(Splash.class);
            } else {
                sendToast("Please update to a latest version");
                gotoUrl(PLAY_LINK + getPackageName());
                finishAffinity();
            }
        }

    }

    /**
     * Back on Home opens the quit dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        show_dialog_quit();
    }
}
