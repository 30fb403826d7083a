/*
 * Callback contract reporting either completion or failure of an operation.
 */
package com.lt.xd.game.utils;

interface CallbackListener {
    void onComplete();

    void onFailure();
}
