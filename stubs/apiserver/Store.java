// Stand-in data of the app's API server (stubs/apiserver, not the real server): the in-memory
// state that every endpoint reads and changes, with the seed data a fresh server starts from.
package apiserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static class User {
        public int id;
        public String username, phone, password, refcode, ownrefcode;
        public boolean verified;
        public long balance;
        public final Map<String, String> bank = new LinkedHashMap<>();
    }

    public static class Game {
        public int id;
        public String name, start, end, resultTime;
        public int jodiRate, harupRate;

        public Game(int id, String name, String start, String end, String resultTime, int jodiRate, int harupRate) {
            this.id = id;
            this.name = name;
            this.start = start;
            this.end = end;
            this.resultTime = resultTime;
            this.jodiRate = jodiRate;
            this.harupRate = harupRate;
        }
    }

    public static class Result {
        public int gameId;
        public String date, time, result;
    }

    public static class Bid {
        public int id, userId, gameId;
        public String date, time, type, subtype, number;
        public long amount;
    }

    public static class Win {
        public int id, userId, gameId, bidId;
        public String date, time, type;
        public long bidAmount, amount;
    }

    /** Deposits, withdrawals and referral credits: one money movement of a user. */
    public static class Entry {
        public int id, userId, otherUserId;
        public String date, time, method, details, status;
        public long amount;
    }

    /** One passbook line: the change and the balance after it. */
    public static class Passbook {
        public int userId;
        public String date, time, text;
        public long change, balance;
    }

    public static class Notice {
        public String title, message, date, time;
    }

    public final List<User> users = new ArrayList<>();
    public final List<Game> games = new ArrayList<>();
    public final List<Result> results = new ArrayList<>();
    public final List<Bid> bids = new ArrayList<>();
    public final List<Win> wins = new ArrayList<>();
    public final List<Entry> deposits = new ArrayList<>();
    public final List<Entry> withdrawals = new ArrayList<>();
    public final List<Entry> referralCredits = new ArrayList<>();
    public final List<Passbook> passbook = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    /** Company settings (NewCompany.php "Company"), content pages and keys ("Content"), banners. */
    public final Map<String, String> company = new LinkedHashMap<>();
    public final Map<String, String> content = new LinkedHashMap<>();
    public final List<String[]> slider = new ArrayList<>();
    /** The sum of deposits made to each of the company's UPI ids. */
    public final Map<String, Long> upiSums = new LinkedHashMap<>();
    /** The OTP that sendotp.php last sent by SMS to each phone number. */
    public final Map<String, String> otps = new LinkedHashMap<>();
    int nextId = 1;

    public Store() {
        addUser("Ravi", "9876543210", "ravi1234", true, 1000);
        addUser("Amit", "9123456780", "amit1234", false, 0);
        addUser("Demo", "9000000000", "demo1234", true, 500);
        games.add(new Game(1, "Morning Star", "00:00:00", "23:59:59", "12:00:00", 90, 9));
        games.add(new Game(2, "Night King", "00:00:00", "00:00:01", "22:00:00", 95, 9));
        // The seed games' results of the three days before today, for Home's yesterday column and the chart.
        String[][] past = {{"1", "12:00:00", "27", "64", "05"}, {"2", "22:00:00", "81", "39", "50"}};
        for (String[] p : past) {
            for (int d = 1; d <= 3; d++) {
                Result r = new Result();
                r.gameId = Integer.parseInt(p[0]);
                r.date = LocalDate.now().minusDays(d).toString();
                r.time = p[1];
                r.result = p[1 + d];
                results.add(r);
            }
        }
        String[][] settings = {
                {"gametodisplay", "MORNING STAR;NIGHT KING"}, {"landing_url", "https://example.org"},
                {"app_button", "Play"}, {"referral", "5"}, {"comp_whatsapp", "9811112222"},
                {"comp_paytm", "9811112222"}, {"comp_phonePe", "9811112222"}, {"comp_googlePe", "9811112222"},
                {"app_intro", "Welcome"}, {"rewardlimit1", "1000"}, {"rewardlimit2", "5000"},
                {"rewardlimitpercent1", "1"}, {"rewardlimitpercent2", "2"}, {"paytm_service", "2"},
                {"bank_service", "1"}, {"phonepe_service", "2"}, {"googlepe_service", "2"},
                {"withdrawl", "500"}, {"withdraw_limit", "2"}, {"minBidAmount", "10"}, {"minAddAmount", "100"},
                {"upiID", "company1@upi;company2@upi"}, {"upiapps", "Google Pay-com.google.android.apps.nbu.paisa.user;PhonePe-com.phonepe.app"},
                {"enableupi", "Y"}, {"minstay", "100"}, {"youtube_video", "https://www.youtube.com/watch?v=help"},
                {"haruplimit", "10"}, {"spinrate", "9"}, {"jodiboxes", "100"}, {"andarboxes", "10"},
                {"baharboxes", "10"}, {"appVersion", "1"}, {"appUrl", "https://example.org/app"},
                {"referral_code", "555555"}};
        for (String[] s : settings) company.put(s[0], s[1]);
        String[][] pages = {
                {"Terms & Conditions", "<b>Terms</b>: play fair, one account per person."},
                {"Privacy Policy", "<b>Privacy</b>: we keep your phone number and bids only."},
                {"HOW TO USE", "Add points, choose a game, place bids before it closes."},
                {"deposit_start", "00:00:01"}, {"deposit_end", "23:59:59"},
                {"withdraw_start", "00:00:01"}, {"withdraw_end", "23:59:59"},
                {"deposit_service", "2"}, {"qrmaxadd", "5000"}, {"qrpage", "qrpage.php"},
                {"qrhelptext", "Scan the code with any UPI app."}, {"addpointonline", "Pay by UPI."},
                {"addpointoffline", "Send to the numbers below."}, {"withdrawpoint", "Withdrawals are paid within a day."},
                {"bankdetails", "Enter your account details."}, {"sharetext", "Play with me and use my code."}};
        for (String[] p : pages) content.put(p[0], p[1]);
        slider.add(new String[]{"Welcome to the games", "banner1.png", "https://example.org/offer"});
        slider.add(new String[]{"Refer and earn", "", ""});
        Notice n = new Notice();
        n.title = "Welcome";
        n.message = "New games every day.";
        n.date = today();
        n.time = "09:00:00";
        notices.add(n);
    }

    public User addUser(String username, String phone, String password, boolean verified, long balance) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.phone = phone;
        u.password = password;
        u.verified = verified;
        u.balance = balance;
        u.refcode = "555555";
        u.ownrefcode = "REF" + (100000 + u.id);
        users.add(u);
        return u;
    }

    public User user(String id) {
        for (User u : users) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    public User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User userByName(String name) {
        for (User u : users) if (u.username.equals(name)) return u;
        return null;
    }

    public Game game(String id) {
        for (Game g : games) if (String.valueOf(g.id).equals(id)) return g;
        return null;
    }

    /** Changes a balance and writes the passbook line for it. */
    public void credit(User u, long change, String text) {
        u.balance += change;
        Passbook p = new Passbook();
        p.userId = u.id;
        p.date = today();
        p.time = now();
        p.text = text;
        p.change = change;
        p.balance = u.balance;
        passbook.add(p);
    }

    public int newId() {
        return nextId++;
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    public static String now() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }
}
