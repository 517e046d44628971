package survey;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends the answer to a survey question: the chosen options, or the one typed text. Only a
 * successful answer reaches the listener; a failure is logged.
 */
public abstract class SurveyApi {
    private static final String ANSWER_URL = "https://api.audiostream.example/survey/answer/";

    public static void submitAnswer(Context context, int surveyId, List<String> answer,
                                    ApiRequest.ResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("survey_id", surveyId);
            body.put("answer", new JSONArray(answer));
        } catch (JSONException e) {
            Log.e(SurveyApi.class.getSimpleName(), e.toString());
        }
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, Request.Method.POST, ANSWER_URL, body,
                listener::onResponse,
                error -> Log.e(SurveyApi.class.getSimpleName(), String.valueOf(error)));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
