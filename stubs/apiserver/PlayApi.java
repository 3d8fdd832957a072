// Stand-in of the app's API server (stubs/apiserver, not the real server): the endpoints of
// Play screens, computed from the Store and the request.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class PlayApi {
    static void register(ApiServer s) {
        Store st = s.store;
        s.on("PlaGame.php", q -> games(st));
        s.on("makeBidNew.php", q -> place(st, q, q.getOrDefault("e", "").split(" "), q.getOrDefault("f", "").split(" ")));
        s.on("makeBid.php", q -> place(st, q, new String[]{q.getOrDefault("e", "")}, new String[]{q.getOrDefault("f", "")}));
        s.on("findBids.php", q -> bids(st, q, b -> b.type.equals("jodi") && b.subtype.isEmpty()));
        s.on("findBids3.php", q -> bids(st, q, b -> b.type.equals("jodi") && b.subtype.equals("nton")));
        s.on("findBids2.php", q -> bids(st, q, b -> b.type.equals("harup") || b.subtype.equals("cross")));
        s.on("deleteBid.php", q -> delete(st, q));
        s.on("NewPlayChart.php", q -> chart(st, q));
    }

    /** The server's clock as the app reads it: a plain number HHmm, e.g. 930 for 09:30. */
    static int nowHHmm() {
        return Integer.parseInt(LocalTime.now().format(DateTimeFormatter.ofPattern("HHmm")));
    }

    static int hhmm(String time) {
        return Integer.parseInt(time.substring(0, 2) + time.substring(3, 5));
    }

    /** Open from start (included) to end (excluded); a start after the end spans midnight. */
    static boolean open(Store.Game g) {
        int start = hhmm(g.start), end = hhmm(g.end), now = nowHHmm();
        return start > end ? now >= start || now < end : now >= start && now < end;
    }

    static String games(Store st) {
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Game g : st.games) {
            long bids = st.bids.stream().filter(b -> b.gameId == g.id && b.date.equals(Store.today())).count();
            rows.add(ApiServer.obj("gameid", g.id, "PlayStartTime", g.start, "PlayEndTime", g.end, "resultTime", g.resultTime,
                    "GameName", g.name, "time", nowHHmm(), "online", open(g) ? 1 : 0, "bids", bids));
        }
        return ApiServer.list(rows);
    }

    static String status(Object status, Store.User u) {
        return ApiServer.obj("status", status, "balance", u == null ? 0 : u.balance).toString();
    }

    /** Records one bid per number for today (a=user b=game c=type d=subtype) and debits their sum. */
    static String place(Store st, Map<String, String> q, String[] numbers, String[] amounts) {
        Store.User u = st.user(q.get("a"));
        Store.Game g = st.game(q.get("b"));
        String type = q.getOrDefault("c", ""), subtype = q.getOrDefault("d", "");
        if (u == null) return status("Please login", null);
        if (g == null || !open(g)) return status("Bidding is closed for this game", u);
        boolean jodi = type.equals("jodi") && Set.of("", "nton", "cross").contains(subtype);
        if (!jodi && !(type.equals("harup") && Set.of("Andar", "Bahar").contains(subtype)))
            return status("Invalid bid type", u);
        if (numbers.length != amounts.length) return status("Invalid bids", u);
        long sum = 0;
        for (int i = 0; i < numbers.length; i++) {
            if (!numbers[i].matches(jodi ? "\\d\\d" : "0?\\d") || !amounts[i].matches("\\d{1,9}") || Long.parseLong(amounts[i]) < 1)
                return status("Invalid bid " + numbers[i], u);
            sum += Long.parseLong(amounts[i]);
        }
        if (sum > u.balance) return status("Insufficient Balance", u);
        for (int i = 0; i < numbers.length; i++) {
            Store.Bid b = new Store.Bid();
            b.id = st.newId();
            b.userId = u.id;
            b.gameId = g.id;
            b.date = Store.today();
            b.time = Store.now();
            b.type = type;
            b.subtype = subtype;
            // A harup digit is kept as one digit, whether it came as "3" or "03".
            b.number = jodi ? numbers[i] : String.valueOf(Integer.parseInt(numbers[i]));
            b.amount = Long.parseLong(amounts[i]);
            st.bids.add(b);
        }
        st.credit(u, -sum, "Bid on " + g.name + " (" + type + (subtype.isEmpty() ? "" : " " + subtype) + ")");
        return status("true", u);
    }

    /** The user's bids today on game b that the filter keeps. */
    static String bids(Store st, Map<String, String> q, Predicate<Store.Bid> keep) {
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Bid b : st.bids)
            if (String.valueOf(b.userId).equals(q.get("a")) && String.valueOf(b.gameId).equals(q.get("b"))
                    && b.date.equals(Store.today()) && keep.test(b))
                rows.add(ApiServer.obj("id", b.id, "number", b.number, "amount", b.amount, "time", b.time,
                        "type", b.type, "subtype", b.subtype));
        return ApiServer.list(rows);
    }

    /** Deletes the user's own bids of today (ids b, space separated) while their game is open, and refunds them. */
    static String delete(Store st, Map<String, String> q) {
        Store.User u = st.user(q.get("a"));
        if (u == null) return status("Please login", null);
        Set<String> ids = new LinkedHashSet<>(List.of(q.getOrDefault("b", "").split(" ")));
        long refund = 0;
        for (Store.Bid b : new ArrayList<>(st.bids)) {
            Store.Game g = st.game("" + b.gameId);
            if (ids.contains("" + b.id) && b.userId == u.id && b.date.equals(Store.today()) && g != null && open(g)) {
                st.bids.remove(b);
                refund += b.amount;
            }
        }
        if (refund == 0) return status("No bid can be deleted", u);
        st.credit(u, refund, "Bids deleted (refund)");
        return status("true", u);
    }

    /** History: the user's bids on date b; Games: the name of each game. */
    static String chart(Store st, Map<String, String> q) {
        JsonArray history = new JsonArray();
        for (Store.Bid b : st.bids) {
            Store.Game g = st.game("" + b.gameId);
            if (String.valueOf(b.userId).equals(q.get("a")) && b.date.equals(q.get("b")))
                history.add(ApiServer.obj("bid_name", g == null ? "" : g.name, "bid_type", b.type, "bid_subtype", b.subtype,
                        "number", b.number, "amount", b.amount));
        }
        JsonArray games = new JsonArray();
        for (Store.Game g : st.games) games.add(ApiServer.obj("GameName", g.name));
        JsonObject r = new JsonObject();
        r.add("History", history);
        r.add("Games", games);
        return r.toString();
    }
}
