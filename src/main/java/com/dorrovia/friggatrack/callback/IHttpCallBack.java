package com.dorrovia.friggatrack.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Receives an okhttp outcome: an int code on failure, or the Response.
 */
public interface IHttpCallBack {
    void onFailure(int code);

    void onResponse(Response response) throws IOException;
}
