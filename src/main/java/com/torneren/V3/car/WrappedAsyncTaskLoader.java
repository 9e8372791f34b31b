/*
 * Loader base that keeps its last result, hands it out again on restart, and reloads only when
 * content has changed or nothing is held. A result is passed to releaseResult whenever it is
 * replaced, arrives after a reset or is cancelled. releaseResult does nothing here, and subclasses
 * override it to free resources.
 */
package com.torneren.V3.car;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class WrappedAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private D result;
    protected Context context;

    public WrappedAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        // After a reset no result should be delivered, so a late one is released at once.
        if (isReset()) {
            releaseResult(data);
            return;
        }

        D oldData = result;
        result = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old result is released only after the new one is delivered, and never when the same
        // object is delivered again, as happens in onStartLoading.
        if (oldData != null && oldData != data) {
            releaseResult(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        releaseResult(data);
    }

    protected void releaseResult(D oldData) {

    }
}
