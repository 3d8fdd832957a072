/*
 * Runs the launch screen: it stores the API host and domain, plays the entry animations, and then
 * fetches the company configuration from the server using the saved username and password. Each
 * field of the JSON reply is copied into shared preferences through putShared, so later screens
 * can read it with getShared. Once the reply is processed, the screen routes to login, phone
 * verification or home. A reply that cannot be handled, or a network error, re-runs the request
 * through retry.
 */
package com.cyretra.master.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyretra.master.R;

import org.json.JSONObject;
import org.json.JSONTokener;

public class Splash extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Volley_Company builds its URL from "host", so DOMAIN plus APIFOLDER must be stored
        // before the request fires.
        putShared("host", DOMAIN+APIFOLDER);
        putShared("domain", DOMAIN);
        // Resets the "dialogopen" flag to "false" on every launch, whatever value an earlier
        // session left behind.
        putShared("dialogopen", "false");
        // The key is the current time to the minute as a twelve-digit stamp plus "_Dashboard", so
        // each launch minute gets its own empty entry.
        putShared(genDate("yyyyMMddHHmm")+"_Dashboard", "");
        // The three views animate at once: layout1 slides up over 3000 ms, while layout2 slides up
        // and the icon slides down, each over 2000 ms.
        Animation myAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
        myAnim2.setDuration(3000);
        findViewById(R.id.layout1).startAnimation(myAnim2);
        Animation myAnim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
        myAnim3.setDuration(2000);
        findViewById(R.id.layout2).startAnimation(myAnim3);
        Animation myAnim5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_down);
        myAnim5.setDuration(2000);
        findViewById(R.id.icon).startAnimation(myAnim5);
        // Both Handlers are created on the UI thread. At 2500 ms the text view is shown and fades
        // in over 1000 ms, and 1000 ms after that the request starts, about 3.5 seconds after
        // onCreate.
        new Handler().postDelayed(() -> {
            findViewById(R.id.text).setVisibility(View.VISIBLE);
            Animation fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
            fadein.setDuration(1000);
            findViewById(R.id.text).startAnimation(fadein);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Volley_Company();
                }
            }, 1000);
        }, 2500);

    }

    /**
     * Sends one GET request and only reads stored values from the reply; navigation happens inside
     * the success callback, so the screen stays until a reply is parsed.
     */
    void Volley_Company() {
        // Uri.encode keeps characters such as '&', '=' or spaces in the credentials from splitting
        // or corrupting the query string.
        String url = getShared("host") + "NewCompany.php?a=" + Uri.encode(getShared("Username")) + "&b=" + Uri.encode(getShared("password"));
        StringRequest mStringRequest = new StringRequest(Request.Method.GET, url, response -> {
            try {
                // A body that is not a JSON object throws here and lands in the Throwable catch at
                // the end, which retries the whole request.
                JSONObject Response = new JSONObject(new JSONTokener(response));
                // Each key is read in its own try, so a missing key (getString throws
                // JSONException) keeps the previously stored value and does not stop the other
                // keys.
                try {
                    putShared("verify", Response.getString("verify"));
                } catch (Exception ignored) {
                }
                try {
                    putShared("status", Response.getString("status"));
                } catch (Exception ignored) {
                }
                try {
                    putShared("UPIIDs", Response.getString("UPIIDs"));
                } catch (Exception ignored) {
                }
                try {
                    // The server's "Slider" value is stored under the local key "banners".
                    putShared("banners", Response.getString("Slider"));
                } catch (Exception ignored) {
                }
                try {
                    // "Company" is turned back into text and re-parsed with Gson; if it is not an
                    // array, getAsJsonArray throws, the error is logged below, and "Content" is
                    // still processed.
                    String CompanyResponse = Response.get("Company").toString();
                    JsonElement root = new JsonParser().parse(CompanyResponse);
                    JsonArray jsonArray = root.getAsJsonArray();
                    // Every element writes to the same keys, so with several company objects the
                    // last one's values win.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        try {
                            // For an absent field Gson's get returns null and getAsString throws
                            // NullPointerException; it is swallowed, so only that key keeps its
                            // older value.
                            putShared("gametodisplay", (jsonObject.get("gametodisplay").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("landing_url", (jsonObject.get("landing_url").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("app_button", (jsonObject.get("app_button").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("referral", (jsonObject.get("referral").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("comp_whatsapp", (jsonObject.get("comp_whatsapp").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("comp_paytm", (jsonObject.get("comp_paytm").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("comp_phonePe", (jsonObject.get("comp_phonePe").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("app_intro", (jsonObject.get("app_intro").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("rewardlimit1", (jsonObject.get("rewardlimit1").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("rewardlimit2", (jsonObject.get("rewardlimit2").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("rewardlimitpercent1", (jsonObject.get("rewardlimitpercent1").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("rewardlimitpercent2", (jsonObject.get("rewardlimitpercent2").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("comp_googlePe", (jsonObject.get("comp_googlePe").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("paytm_service", (jsonObject.get("paytm_service").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("bank_service", (jsonObject.get("bank_service").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("phonepe_service", (jsonObject.get("phonepe_service").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("googlepe_service", (jsonObject.get("googlepe_service").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("withdrawl", (jsonObject.get("withdrawl").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("withdraw_limit", (jsonObject.get("withdraw_limit").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("minBidAmount", (jsonObject.get("minBidAmount").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("minAddAmount", (jsonObject.get("minAddAmount").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("upiID", (jsonObject.get("upiID").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("upiapps", (jsonObject.get("upiapps").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("enableupi", (jsonObject.get("enableupi").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("minstay", (jsonObject.get("minstay").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("youtube_video", (jsonObject.get("youtube_video").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("haruplimit", (jsonObject.get("haruplimit").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("spinrate", (jsonObject.get("spinrate").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("jodiboxes", (jsonObject.get("jodiboxes").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("andarboxes", (jsonObject.get("andarboxes").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("baharboxes", (jsonObject.get("baharboxes").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("appVersion", (jsonObject.get("appVersion").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("appUrl", (jsonObject.get("appUrl").getAsString()));
                        } catch (Exception ignored) {
                        }
                        try {
                            putShared("referral_code", (jsonObject.get("referral_code").getAsString()));
                        } catch (Exception ignored) {
                        }

                    }
                } catch (Exception e) {
                    // getStackTrace()[0] is the frame that threw, giving the failing location in
                    // the log.
                    log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
                try {
                    // Each "Content" entry becomes one preference: its page_title is the key and
                    // its page_content is the value. For example, an entry titled "Terms &
                    // Conditions" is what the Terms screen later displays.
                    String ContentResponse = Response.get("Content").toString();
                    JsonElement root = new JsonParser().parse(ContentResponse);
                    JsonArray jsonArray = root.getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        try {
                            putShared((jsonObject.get("page_title").getAsString()), (jsonObject.get("page_content").getAsString()));
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception e) {
                    log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
                // Absent values default to "false". A status other than "true" sends the user to
                // login. Status "true" with verify not "true" sends them to phone verification.
                // Only when both are "true" does the user reach Home. Values left over from an
                // earlier session count if this reply omitted them.
                if (!getShared("status", "false").equals("true")) {
                    startActivityFade(AuthLogin.class);
                } else if (!getShared("verify", "false").equals("true")) {
                    startActivityFade(AuthVerifyPhoneFB.class);
                } else {
                    startActivityFade(Home.class);
                }
            } catch (Throwable ee) {
                Log.e("COMPANY_ERROR", "LINE " + ee.getStackTrace()[0] + " : " + ee.getMessage());
                retry(() -> Volley_Company());
            }
        }, error -> {
            // Volley errors (no network, timeout, HTTP error status) take the same retry path as a
            // bad reply.
            retry(() -> Volley_Company());

        });
        // Nothing is sent until the request is queued on the inherited mRequestQueue.
        mRequestQueue.add(mStringRequest);


    }

}
