// Stand-in of the app's API server (stubs/apiserver, not the real server): the endpoints of
// Home screens, computed from the Store and the request, and the admin call that declares a result.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

class HomeApi {
    static void register(ApiServer s) {
        Store st = s.store;
        s.on("NewDashboard.php", q -> dashboard(st, q));
        s.on("games.php", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Game g : st.games)
                rows.add(ApiServer.obj("gameid", g.id, "GameName", g.name, "jodiRate", g.jodiRate,
                        "harupRate", g.harupRate, "time", g.resultTime));
            return ApiServer.list(rows);
        });
        s.on("Chart.php", q -> chart(st, q));
        // Not called by the app: stands for the real server's admin panel.
        // admin/declare?game=<id>&date=<yyyy-MM-dd, default today>&result=<two digits>
        s.on("admin/declare", q -> declare(st, q));
    }

    /** A yyyy-MM-dd date from the request, or the fallback when the value is missing or empty. */
    static LocalDate date(String value, LocalDate fallback) {
        return value == null || value.isEmpty() ? fallback : LocalDate.parse(value);
    }

    static Store.Result result(Store st, int gameId, String date) {
        for (Store.Result r : st.results) if (r.gameId == gameId && r.date.equals(date)) return r;
        return null;
    }

    static String dashboard(Store st, Map<String, String> q) {
        Store.User u = st.user(q.getOrDefault("a", ""));
        if (u == null) return ApiServer.obj("status", "Please login").toString();
        String day = date(q.get("b"), LocalDate.now()).toString();
        String yesterday = LocalDate.parse(day).minusDays(1).toString();
        long referral = 0, withdrawReqs = 0;
        for (Store.Entry e : st.referralCredits) if (e.userId == u.id) referral += e.amount;
        for (Store.Entry e : st.withdrawals) if (e.userId == u.id && day.equals(e.date)) withdrawReqs++;
        JsonObject r = ApiServer.obj("status", "true", "Balance", u.balance, "Referral", referral, "Withdraw_Req", withdrawReqs);

        Store.Result live = null;
        for (Store.Result res : st.results)
            if (res.date.equals(day) && (live == null || res.time.compareTo(live.time) >= 0)) live = res;
        if (live != null) {
            r.addProperty("LiveName", st.game("" + live.gameId).name);
            r.addProperty("LiveResult", live.result);
            r.addProperty("LiveTime", live.time);
        } else {
            r.addProperty("LiveName", "No result yet today");
            r.addProperty("LiveResult", "**");
            r.addProperty("LiveTime", Store.now());
        }

        JsonArray results = new JsonArray();
        for (Store.Game g : st.games) {
            Store.Result today = result(st, g.id, day), before = result(st, g.id, yesterday);
            results.add(ApiServer.obj("Gamename", g.name, "resultt", today == null ? "**" : today.result,
                    "resulty", before == null ? "**" : before.result, "resulttime", g.resultTime));
        }
        r.add("Results", results);

        JsonArray notices = new JsonArray();
        for (Store.Notice n : st.notices)
            notices.add(ApiServer.obj("title", n.title, "message", n.message, "add_date", n.date, "add_time", n.time));
        r.add("Notifications", notices);

        JsonArray winners = new JsonArray();
        for (Store.Win w : st.wins) {
            if (!w.date.equals(day)) continue;
            winners.add(ApiServer.obj("id", w.id, "username", st.user("" + w.userId).username,
                    "GameName", st.game("" + w.gameId).name, "type", w.type, "bid_amount", w.bidAmount,
                    "win_amount", w.amount, "time", w.time));
        }
        r.add("Winners", winners);
        return r.toString();
    }

    /** One row per date that has results, oldest first; the default range is the 30 days up to today. */
    static String chart(Store st, Map<String, String> q) {
        LocalDate to = date(q.get("c"), LocalDate.now());
        LocalDate from = date(q.get("b"), to.minusDays(30));
        List<JsonObject> rows = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            StringJoiner games = new StringJoiner(";"), values = new StringJoiner(";");
            for (Store.Game g : st.games) {
                Store.Result r = result(st, g.id, d.toString());
                if (r == null) continue;
                games.add(g.name.toUpperCase());
                values.add(r.result);
            }
            if (games.length() > 0)
                rows.add(ApiServer.obj("Games", games, "Results", values, "Date", d));
        }
        return ApiServer.list(rows);
    }

    /**
     * Declares a game's result for a date and settles that day's bids on the game: a jodi bid (any
     * subtype) wins on its number, a harup Andar bid on the first digit, a Bahar bid on the second.
     * A win pays the bid amount times the game's rate into the balance and is recorded.
     */
    static String declare(Store st, Map<String, String> q) {
        Store.Game g = st.game(q.getOrDefault("game", ""));
        String value = q.getOrDefault("result", "");
        if (g == null) return ApiServer.obj("status", "No such game").toString();
        if (!value.matches("\\d\\d")) return ApiServer.obj("status", "The result must be two digits").toString();
        String day;
        try {
            day = date(q.get("date"), LocalDate.now()).toString();
        } catch (DateTimeParseException e) {
            return ApiServer.obj("status", "The date must be yyyy-MM-dd").toString();
        }
        if (result(st, g.id, day) != null) return ApiServer.obj("status", "Result already declared").toString();
        Store.Result r = new Store.Result();
        r.gameId = g.id;
        r.date = day;
        r.time = Store.now();
        r.result = value;
        st.results.add(r);

        int winners = 0;
        for (Store.Bid b : st.bids) {
            if (b.gameId != g.id || !day.equals(b.date)) continue;
            boolean jodi = b.type.equals("jodi");
            int number = Integer.parseInt(b.number.trim());
            boolean won = jodi ? number == Integer.parseInt(value)
                    : "Andar".equals(b.subtype) ? number == value.charAt(0) - '0'
                    : "Bahar".equals(b.subtype) && number == value.charAt(1) - '0';
            if (!won) continue;
            Store.Win w = new Store.Win();
            w.id = st.newId();
            w.userId = b.userId;
            w.gameId = g.id;
            w.bidId = b.id;
            w.date = day;
            w.time = r.time;
            w.type = b.type;
            w.bidAmount = b.amount;
            w.amount = b.amount * (jodi ? g.jodiRate : g.harupRate);
            st.wins.add(w);
            st.credit(st.user("" + b.userId), w.amount, "Won " + g.name + " " + b.type + " " + b.number);
            winners++;
        }
        return ApiServer.obj("status", "true", "result", value, "winners", winners).toString();
    }
}
