/*
 * Stand-in backend routes for settings and account: closing the account (user/delete/) and the
 * notification preference mask, kept in the user's props; survey answers, kept in the user's props
 * under "survey_answers" by survey id.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsRoutes {
    static final String NOTIFICATION_KEY = "notification_types";

    private SettingsRoutes() {
    }

    public static void install(BackendServer server) {
        Store store = server.store;
        server.route("*", "/user/delete/?", call -> deleteUser(store, call));
        server.route("GET", "/notification-preferences/?", call -> {
            Store.User user = store.sessionUser(call);
            if (user == null) return AccountRoutes.detail(401, "Not signed in.");
            return AccountRoutes.json(200, new JSONObject().put(NOTIFICATION_KEY, user.props.optInt(NOTIFICATION_KEY)));
        });
        server.route("POST", "/notification-preferences/?", call -> {
            Store.User user = store.sessionUser(call);
            if (user == null) return AccountRoutes.detail(401, "Not signed in.");
            user.props.put(NOTIFICATION_KEY, new JSONObject(call.bodyText()).getInt(NOTIFICATION_KEY));
            return AccountRoutes.json(200, new JSONObject().put(NOTIFICATION_KEY, user.props.getInt(NOTIFICATION_KEY)));
        });
        server.route("POST", "/survey/answer/?", call -> {
            Store.User user = store.sessionUser(call);
            if (user == null) return AccountRoutes.detail(401, "Not signed in.");
            JSONObject body = new JSONObject(call.bodyText());
            if (!user.props.has("survey_answers")) user.props.put("survey_answers", new JSONObject());
            user.props.getJSONObject("survey_answers").put(String.valueOf(body.getInt("survey_id")), body.getJSONArray("answer"));
            return AccountRoutes.json(200, new JSONObject().put("survey_id", body.getInt("survey_id")));
        });
    }

    /** Forgets the signed-in user: the user, its sign-in identities and its sessions. */
    private static BackendServer.Reply deleteUser(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return AccountRoutes.detail(401, "Not signed in.");
        store.users.remove(user.id);
        store.accounts.values().removeIf(id -> id == user.id);
        store.sessions.values().removeIf(id -> id == user.id);
        return AccountRoutes.json(200, new JSONObject().put("detail", "Account deleted."));
    }
}
