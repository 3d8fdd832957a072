// Stand-in of the app's API server (stubs/apiserver, not the real server): the endpoints of
// Account screens, computed from the Store and the request.
package apiserver;

import static apiserver.ApiServer.obj;

import java.security.SecureRandom;
import java.util.Locale;

class AccountApi {
    static final SecureRandom random = new SecureRandom();

    static void register(ApiServer s) {
        Store store = s.store;
        s.on("Register.php", q -> {
            String name = q.getOrDefault("a", ""), phone = q.getOrDefault("b", ""), password = q.getOrDefault("c", "");
            if (name.isEmpty() || phone.isEmpty() || password.isEmpty()) return status("Please fill all the details");
            if (store.userByPhone(phone) != null) return status("Number already registered, Please login");
            if (store.userByName(name) != null) return status("Username already taken");
            Store.User u = store.addUser(name, phone, password, false, 0);
            u.refcode = q.getOrDefault("d", "555555");
            return status("true");
        });
        s.on("Login.php", q -> {
            Store.User u = store.userByPhone(q.getOrDefault("a", ""));
            if (u == null) return status("Number not registered");
            if (!u.password.equals(q.get("b"))) return status("Incorrect Password");
            return obj("status", "true", "userid", u.id, "username", u.username, "password", u.password,
                    "phone", u.phone, "refcode", u.refcode, "ownrefcode", u.ownrefcode).toString();
        });
        s.on("verifyphone.php", q -> {
            Store.User u = store.userByName(q.getOrDefault("b", ""));
            if (u == null) return status("User not found");
            Store.User holder = store.userByPhone(q.getOrDefault("a", ""));
            if (holder != null && holder != u) return status("Number exists, Please enter another number");
            u.phone = q.get("a");
            u.verified = true;
            return status("true");
        });
        s.on("sendotp.php", q -> {
            String phone = q.getOrDefault("a", "");
            String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
            store.otps.put(phone, otp);
            System.out.println("SMS to " + phone + ": <#> " + otp + " is your OTP. " + q.getOrDefault("b", ""));
            return obj("status", "true", "otp", otp, "exists", store.userByPhone(phone) != null).toString();
        });
        s.on("findUser.php", q -> {
            Store.User u = store.userByPhone(q.getOrDefault("a", ""));
            return u == null ? status("Number not registered") : obj("status", "true", "Password", u.password).toString();
        });
        s.on("forgot.php", q -> {
            Store.User u = store.userByPhone(q.getOrDefault("a", ""));
            return u == null ? status("Number not registered")
                    : obj("status", "true", "User_Name", u.username, "Password", u.password).toString();
        });
        s.on("changePassword.php", q -> {
            Store.User u = store.user(q.getOrDefault("a", ""));
            if (u == null) return status("User not found");
            if (!u.password.equals(q.get("b"))) return status("Incorrect Current Password");
            u.password = q.getOrDefault("c", "");
            return status("true");
        });
    }

    static String status(String status) {
        return obj("status", status).toString();
    }
}
