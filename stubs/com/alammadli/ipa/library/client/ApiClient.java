/*
 * Stand-in for the account service's client library (com.alammadli.ipa.library), which no package
 * registry serves: only the members that this app calls. Its "service" is the JSON file named by
 * the system property ipa.data (stubs/example-account.json is one):
 * {"users": [{"pk": 1, "username": "...", "full_name": "...", "profile_pic_url": "...",
 *             "password": "...", "rate_limit": 100, "followers": [2], "followings": [2, 3]}, ...]}
 * A user with a password is an account; followers and followings are pks of other users there, and
 * a profile_pic_url with no scheme is a file beside the JSON file.
 */
package com.alammadli.ipa.library.client;

import com.alammadli.ipa.library.object.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** A client of the account service, signed in with login(). */
public class ApiClient {
    public final FollowApi followApi = new FollowApi();
    private final String username;
    private final String password;
    private User user;

    public ApiClient(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** Signs in: fails with a message unless the username and password match an account. */
    public void login() throws Exception {
        for (JSONObject account : readUsers().values()) {
            if (username.equals(account.optString("username")) && account.has("password")
                    && password.equals(account.getString("password"))) {
                user = toUser(account);
                return;
            }
        }
        throw new IOException("Wrong username or password.");
    }

    /** The signed-in user, or null before login(). */
    public User getUser() {
        return user;
    }

    public Long getUserId() {
        return user == null ? null : user.getPk();
    }

    /** Reads the service's users afresh, by pk. */
    static Map<Long, JSONObject> readUsers() throws Exception {
        String path = System.getProperty("ipa.data");
        if (path == null) {
            throw new IOException("No account service: the system property ipa.data names none.");
        }
        File file = new File(path).getAbsoluteFile();
        JSONArray users = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("users");
        Map<Long, JSONObject> byPk = new HashMap<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String picture = user.optString("profile_pic_url", null);
            if (picture != null && !picture.contains(":")) {
                user.put("profile_pic_url", new File(file.getParentFile(), picture).toURI().toString());
            }
            byPk.put(user.getLong("pk"), user);
        }
        return byPk;
    }

    static User toUser(JSONObject user) throws Exception {
        return new User(user.getLong("pk"), user.optString("username"), user.optString("full_name"),
                user.optString("profile_pic_url", null));
    }
}
