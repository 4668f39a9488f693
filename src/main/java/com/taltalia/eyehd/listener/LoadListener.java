/*
 * Callbacks for the stages of a load, with onFail offered both with and without a result object.
 */
package com.taltalia.eyehd.listener;

public interface LoadListener {
    void onLoading();

    void onSuccess(Object obj);

    void onFail(Object obj);

    void onStart();

    void onFail();

    void onLittleData(Object obj);

    void onHalfLoad(Object result);
}
