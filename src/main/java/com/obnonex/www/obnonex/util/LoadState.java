/*
 * Maps the status reports of a PagingRequestHelper onto a LiveData value of three kinds: running,
 * success, or failed with a message. toLiveData registers a listener that posts a new LoadState on
 * every report. A running request takes priority over errors, and errors take priority over
 * success. SUCCESS and RUNNING are shared instances, and the aliases further down point at those
 * same two objects, while each failure builds a new one.
 */
package com.obnonex.www.obnonex.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.paging.PagingRequestHelper;

public class LoadState {

    public static LoadState SUCCESS = new LoadState(StateKind.SUCCESS, null);
    public static LoadState RUNNING = new LoadState(StateKind.RUNNING, null);
    private StateKind status;
    private String message;

    private LoadState(StateKind status, String message) {
        this.status = status;
        this.message = message;
    }

    static public LiveData toLiveData(PagingRequestHelper dataFlow) {
        MutableLiveData<LoadState> state = new MutableLiveData<>();
        // postValue is used, so the listener may fire on any thread; if several reports arrive
        // before the main thread runs, observers see only the latest.
        dataFlow.addListener(dataState -> postState(state, dataState));
        return state;
    }

    public static LoadState failed(String message) {
        return new LoadState(StateKind.FAILED, message);
    }

    private static void postState(
            MutableLiveData<LoadState> liveState,
            PagingRequestHelper.StatusReport dataState) {
        // The order of these checks sets the priority: a report with both a running request and an
        // error yields RUNNING, and the error shows only once nothing is running.
        if (dataState.hasRunning()) {
            liveState.postValue(RUNNING);
        } else if (dataState.hasError()) {
            liveState.postValue(failed(firstErrorMessage(dataState)));
        } else {
            liveState.postValue(SUCCESS);
        }
    }

    private static String firstErrorMessage(PagingRequestHelper.StatusReport dataState) {
        String message;
        // Walks the request types in enum declaration order and returns the first non-null
        // message. A type whose Throwable has a null message is skipped, so the result is null
        // when no error carries a message.
        for (PagingRequestHelper.RequestType kind : PagingRequestHelper.RequestType.values()) {
            Throwable t = dataState.getErrorFor(kind);
            message = t == null ? null : t.getMessage();
            if (message != null) {
                return message;
            }
        }

        return null;
    }

    public StateKind getStatus() {
        return status;
    }

    public enum StateKind {
        RUNNING,
        SUCCESS,
        FAILED
    }

    /**
     * The names the feeds use for the same two shared states: a refresh or page load in flight is
     * RUNNING, a finished one is SUCCESS.
     */
    public static LoadState LOADING = RUNNING;
    /**
     * These are the same objects as RUNNING and SUCCESS, so == comparisons match across the
     * different names.
     */
    public static LoadState REFRESHING = RUNNING;
    public static LoadState LOADED = SUCCESS;
    public static LoadState IDLE = SUCCESS;
    public static LoadState RESET = SUCCESS;

    /**
     * Each call builds a fresh FAILED state, exactly as failed() does.
     */
    public static LoadState error(String message) {
        return failed(message);
    }

    public static LoadState fromError(String message) {
        return failed(message);
    }

    public StateKind getKind() {
        return status;
    }

    /** The kinds under their other name. */
    public interface LoadStatus {
        StateKind RUNNING = StateKind.RUNNING;
        StateKind SUCCESS = StateKind.SUCCESS;
        StateKind FAILED = StateKind.FAILED;
    }
}
