// Stand-in of the app's API server (stubs/apiserver, not the real server): the endpoints of
// Points screens, computed from the Store and the request.
package apiserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class PointsApi {
    /** Bank and wallet fields in the order bankDetailsUpdate.php takes them as b..k. */
    static final String[] BANK = {"acc_number", "acc_holder", "acc_bank", "acc_ifsc", "paytm", "gpay", "phonepe",
            "acc_phone", "acc_city", "acc_pin"};

    static void register(ApiServer s) {
        Store st = s.store;
        // PointsAdd loads the qrpage key as a full URL: this server's own page.
        st.content.put("qrpage", s.base() + "/API_STA/qrpage.php");
        s.on("qrpage.php", q -> qrPage(s, q));
        s.on("addPoints.php", q -> addPoints(st, q));
        s.on("addPointsM.php", q -> {
            Store.User u = st.user(q.get("a"));
            if (u == null) return ApiServer.obj("status", "Please login").toString();
            String text = "Add request of ₹" + q.get("c") + " by " + q.get("b") + " from " + q.get("d");
            st.deposits.add(entry(st, u, Long.parseLong(q.get("c")), q.get("b"), text, "Pending"));
            st.credit(u, 0, text + " : Pending");
            return ApiServer.obj("status", "true").toString();
        });
        s.on("bankDetails.php", q -> {
            Store.User u = st.user(q.get("a"));
            JsonObject r = ApiServer.obj("status", u == null ? "Please login" : "true");
            for (String k : BANK) r.addProperty(k, u == null ? "" : u.bank.getOrDefault(k, ""));
            return r.toString();
        });
        s.on("bankDetailsUpdate.php", q -> {
            Store.User u = st.user(q.get("a"));
            if (u == null) return ApiServer.obj("status", "Please login").toString();
            for (int i = 0; i < BANK.length; i++) u.bank.put(BANK[i], q.getOrDefault(String.valueOf((char) ('b' + i)), ""));
            return ApiServer.obj("status", "true").toString();
        });
        s.on("withdrawPoints.php", q -> withdraw(st, q));
        s.on("passBook.php", q -> history(st.passbook, q, p -> p.userId, p -> p.date, p -> p.time,
                p -> ApiServer.obj("add_date", p.date, "add_time", p.time, "add_points", (p.change > 0 ? "+" : "") + p.change,
                        "Balance", p.balance, "added_by", p.text)));
        s.on("addHistory.php", q -> history(st.deposits, q, e -> e.userId, e -> e.date, e -> e.time,
                e -> ApiServer.obj("add_date", e.date, "add_time", e.time, "addedBy", e.details + "<br>" + e.status,
                        "add_points", e.amount)));
        s.on("withdrawalHistory.php", q -> history(st.withdrawals, q, e -> e.userId, e -> e.date, e -> e.time,
                e -> ApiServer.obj("add_date", e.date, "add_time", e.time, "addedBy", e.details + "<br>" + e.status,
                        "withdraw_points", e.amount)));
        s.on("referralHistory.php", q -> history(st.referralCredits, q, e -> e.userId, e -> e.date, e -> e.time, e -> {
            Store.User other = st.user(String.valueOf(e.otherUserId));
            return ApiServer.obj("add_date", e.date, "add_time", e.time, "username", other == null ? "" : other.username,
                    "referral", e.amount, "status", e.status);
        }));
        s.on("playingHistory.php", q -> history(st.bids, q, b -> b.userId, b -> b.date, b -> b.time,
                b -> ApiServer.obj("bid_name", gameName(st, b.gameId), "bid_date", b.date, "bid_type", b.type,
                        "bid_subtype", b.subtype, "number", b.number, "amount", b.amount, "total", b.amount,
                        "bid_time", b.time)));
        s.on("winHistory.php", q -> history(st.wins, q, w -> w.userId, w -> w.date, w -> w.time, w -> {
            Store.Bid bid = st.bids.stream().filter(b -> b.id == w.bidId).findFirst().orElse(null);
            return ApiServer.obj("bid_name", gameName(st, w.gameId), "win_date", w.date, "win_type", w.type,
                    "bid_subtype", bid == null ? "" : bid.subtype, "bid_number", bid == null ? "" : bid.number,
                    "bid_amount", w.bidAmount, "win_amount", w.amount, "win_time", w.time);
        }));
    }

    /** a=userid b=UPI app c=credited amount d=phone e=UPI id, then the UPI app's reply fields. */
    static String addPoints(Store st, Map<String, String> q) {
        Store.User u = st.user(q.get("a"));
        if (u == null) return ApiServer.obj("status", "Please login").toString();
        String reply = q.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase("status"))
                .map(Map.Entry::getValue).findFirst().orElse("");
        if (!reply.equalsIgnoreCase("SUCCESS")) return ApiServer.obj("status", "Payment not successful").toString();
        long amount = (long) Double.parseDouble(q.get("c"));
        String upi = q.getOrDefault("e", "");
        st.upiSums.merge(upi, amount, Long::sum);
        st.deposits.add(entry(st, u, amount, q.get("b"), "UPI to " + upi + ", Ref " + q.getOrDefault("txnId", ""), "Success"));
        st.credit(u, amount, "Points added by UPI");
        long bonus = amount * Long.parseLong(st.company.get("referral")) / 100;
        for (Store.User r : st.users) {
            if (!r.ownrefcode.equals(u.refcode) || bonus == 0) continue;
            Store.Entry e = entry(st, r, bonus, "referral", "Referral bonus", "Credited");
            e.otherUserId = u.id;
            st.referralCredits.add(e);
            st.credit(r, bonus, "Referral bonus from " + u.username);
        }
        return ApiServer.obj("status", "true", "balance", u.balance).toString();
    }

    /** a=userid b=amount c=payment details. */
    static String withdraw(Store st, Map<String, String> q) {
        Store.User u = st.user(q.get("a"));
        if (u == null) return ApiServer.obj("status", "Please login").toString();
        long amount = Long.parseLong(q.get("b"));
        long today = st.withdrawals.stream().filter(w -> w.userId == u.id && w.date.equals(Store.today())).count();
        if (today >= Long.parseLong(st.company.get("withdraw_limit")))
            return ApiServer.obj("status", "Daily Request Limit Reached").toString();
        if (amount <= 0 || amount > u.balance) return ApiServer.obj("status", "Available : " + u.balance).toString();
        st.withdrawals.add(entry(st, u, amount, "withdraw", q.get("c"), "Pending"));
        st.credit(u, -amount, "Withdraw to " + q.get("c"));
        return ApiServer.obj("status", "true", "balance", u.balance).toString();
    }

    /** The plain QR page: the amount to pay and the payment-finished link, which loads addPoints.php. */
    static String qrPage(ApiServer s, Map<String, String> q) {
        Store st = s.store;
        long amount = Long.parseLong(q.get("c"));
        String upi = "";
        for (String id : st.company.get("upiID").split(";"))
            if (upi.isEmpty() || st.upiSums.getOrDefault(id, 0L) < st.upiSums.getOrDefault(upi, 0L)) upi = id;
        double charge = amount < 1000 ? Double.parseDouble(st.content.get("deposit_service")) : 0;
        String link = s.base() + "/API_STA/addPoints.php?a=" + enc(q.get("a")) + "&b=QR&c=" + (amount - amount * charge / 100)
                + "&d=" + enc(q.getOrDefault("d", "")) + "&e=" + enc(upi) + "&Status=SUCCESS&txnId=QR" + st.newId();
        return "<html><body><h3>Pay ₹" + amount + " to " + upi + "</h3><p>upi://pay?pa=" + upi + "&amp;am=" + amount
                + "</p><a id=\"done\" href=\"" + link.replace("&", "&amp;") + "\">Payment finished</a></body></html>";
    }

    /** The user's rows in the b..c date range (empty = open), newest first, in the app's list form. */
    static <T> String history(List<T> items, Map<String, String> q, Function<T, Integer> user, Function<T, String> date,
                              Function<T, String> time, Function<T, JsonObject> row) {
        String from = q.getOrDefault("b", ""), to = q.getOrDefault("c", "");
        List<T> rows = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            T t = items.get(i);
            String d = date.apply(t);
            if (String.valueOf(user.apply(t)).equals(q.get("a")) && (from.isEmpty() || d.compareTo(from) >= 0)
                    && (to.isEmpty() || d.compareTo(to) <= 0)) rows.add(t);
        }
        rows.sort(Comparator.comparing((T t) -> date.apply(t) + " " + time.apply(t)).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (T t : rows) out.add(row.apply(t));
        return ApiServer.list(out);
    }

    static Store.Entry entry(Store st, Store.User u, long amount, String method, String details, String status) {
        Store.Entry e = new Store.Entry();
        e.id = st.newId();
        e.userId = u.id;
        e.date = Store.today();
        e.time = Store.now();
        e.method = method;
        e.details = details;
        e.status = status;
        e.amount = amount;
        return e;
    }

    static String gameName(Store st, int id) {
        Store.Game g = st.game(String.valueOf(id));
        return g == null ? "" : g.name;
    }

    static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }
}
