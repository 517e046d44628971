/*
 * A paging load status with an optional error message, fed to the UI through LiveData.
 * createStatusLiveData subscribes to a PagingRequestHelper and turns each status report into the
 * shared LOADING or LOADED instance, or into a new failed state.
 */
package com.obnonex.www.obnonex.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.paging.PagingRequestHelper;

/**
 * A reusable class for network state and requested callback in paging.
 */
public class NetworkState {

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    /**
     * Shared instances with no message; only error() produces a state that carries text, and even
     * that message can be null.
     */
    public static NetworkState LOADED = new NetworkState(Status.SUCCESS, null);
    public static NetworkState LOADING = new NetworkState(Status.RUNNING, null);
    private Status mStatus;
    private String mMsg;

    private NetworkState(Status status, String msg) {
        mStatus = status;
        mMsg = msg;
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMsg;
    }

    public static NetworkState error(String msg) {
        return new NetworkState(Status.FAILED, msg);
    }

    // First non-null error message across all request types
    private static String getErrorMessage(PagingRequestHelper.StatusReport report) {
        for (PagingRequestHelper.RequestType type : PagingRequestHelper.RequestType.values()) {
            Throwable error = report.getErrorFor(type);
            if (error != null && error.getMessage() != null) {
                return error.getMessage();
            }
        }
        return null;
    }

    public static LiveData<NetworkState> createStatusLiveData(PagingRequestHelper pagingRequestHelper) {
        MutableLiveData<NetworkState> liveData = new MutableLiveData<>();
        pagingRequestHelper.addListener(report -> {
            // A running request wins over an error, so a request that failed while another still
            // runs shows as loading. postValue accepts reports from any thread, and reports posted
            // faster than the main thread runs collapse into the last one.
            if (report.hasRunning()) {
                liveData.postValue(LOADING);
            } else if (report.hasError()) {
                liveData.postValue(error(getErrorMessage(report)));
            } else {
                liveData.postValue(LOADED);
            }
        });
        return liveData;
    }
}
