package com.lt.xd.game.inter;

/**
 * Result of an asynchronous HTTP call; both methods run on an OkHttp thread.
 */
public interface IHttpHandler {
    void onSuccess(Object obj);

    void onError(String message);
}
