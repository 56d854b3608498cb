package util.loader;

import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import util.content.Loader;
import util.lifecycle.LifecycleOwner;
import util.lifecycle.ViewModelStoreOwner;

abstract public class LoaderManager {
    public interface LoaderCallbacks<D> {
        @MainThread
        @NonNull
        Loader<D> onCreateLoader(int id, @Nullable Bundle args);
        @MainThread
        void onLoadFinished(@NonNull Loader<D> loader, D data);
        @MainThread
        void onLoaderReset(@NonNull Loader<D> loader);
    }

    /**
     * Initializes the loader with the given id.
     *
     * @param id       A unique identifier for this loader.
     * @param args     Optional arguments to supply to the loader at construction.
     * @param callback Interface the LoaderManager will call to report about changes
     *                 in the state of the loader. Required.
     */
    @MainThread
    @NonNull
    public abstract <D> Loader<D> initLoader(
        int id, @Nullable Bundle args, @NonNull LoaderCallbacks<D> callback);

    /**
     * Starts a new or restarts an existing loader with the given id.
     *
     * @param id       A unique identifier for this loader.
     * @param args     Optional arguments to supply to the loader at construction.
     * @param callback Interface the LoaderManager will call to report about changes
     *                 in the state of the loader. Required.
     */
    @MainThread
    @NonNull
    public abstract <D> Loader<D> restartLoader(
        int id, @Nullable Bundle args, @NonNull LoaderCallbacks<D> callback);

    /**
     * Stops and removes the loader with the given ID.
     *
     * @param id A unique identifier for this loader.
     */
    @MainThread
    public abstract void destroyLoader(int id);

    /**
     * Returns the loader with the given id.
     *
     * @param id Identifier to have a loader returned.
     */
    @Nullable
    public abstract <D> Loader<D> getLoader(int id);

    public abstract void markStale();

    /**
     * Print the LoaderManager contents to the given PrintWriter.
     *
     * @param prefix The prefix to print at the start of each line.
     * @param fd     A file descriptor for the file to write to.
     * @param writer The PrintWriter to write to.
     * @param args   Additional arguments to the dump request.
     */
    @Deprecated
    public abstract void dump(String prefix, FileDescriptor fd,
                              PrintWriter writer, String[] args);

    /**
     * Returns whether this LoaderManager is retaining its state; this base
     * implementation always returns false.
     */
    public boolean isRetaining() {
        return false;
    }

    /**
     * Sets the global debug flag of the loader manager implementation.
     */
    public static void setDebug(boolean enabled) {
        LoaderManagerImpl.debug = enabled;
    }

    /**
     * Create a new LoaderManager for the given owner and its ViewModelStore.
     */
    @NonNull
    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager create(
        @NonNull T owner
    ) {
        return new LoaderManagerImpl(owner, owner.getViewModelStore());
    }
}
