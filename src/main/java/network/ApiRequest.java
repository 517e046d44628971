package network;

/** Callbacks of the app's API helpers that hand back the parsed answer. */
public abstract class ApiRequest {

    public interface ResponseListener {
        void onResponse(Object response);
    }
}
