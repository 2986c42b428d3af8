/*
 * Declares a closeable preferences provider whose acquire turns a non-null CommandAdapter into an
 * ImmutableList; close carries ON_DESTROY, so an implementation added as a lifecycle observer is
 * closed when that lifecycle is destroyed.
 */
package app.handles;

import androidx.annotation.RecentlyNonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import commands.CommandAdapter;

import preferences.PreferencesProvider;

import collect.ImmutableList;

import java.io.Closeable;

public interface ResourceHandle extends Closeable, PreferencesProvider {
    ImmutableList acquire(@RecentlyNonNull CommandAdapter commandAdapter);

    @Override // java.io.Closeable
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
