/*
 * Bundles three unrelated callbacks into one class whose untyped fields, target and argument, each
 * method casts to its own types, so the constructor used must match the callback later invoked.
 * queryEvents expects a DependencyDao and a Task, and loads the task's event rows with their
 * metadata. removeListener expects a ListenerRegistry and a CompletionSink. fetchEvent expects a
 * TaskRunner and a Task. The Configuration constructor instead pairs a configuration with the
 * shared "common" instance.
 */
package app.events.db;

import android.database.sqlite.SQLiteDatabase;

import app.completion.CompletionListener;
import app.completion.CompletionResult;
import app.completion.CompletionSink;
import app.config.Configuration;
import app.dependency.DependencyDao;
import app.dependency.DependencyEntry;
import app.dependency.DependencyRecord;
import app.dependency.RowReader;
import app.events.EventSink;
import app.runner.TaskRunner;
import app.shared.SharedInstance;
import app.shared.SharedInstanceMap;
import app.shared.SharedInstances;
import app.tables.DependencyTable;
import app.tasks.model.Task;
import app.tasks.model.TaskBuilder;
import app.util.ListenerRegistry;
import app.work.internal.DependencyQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

public final class EventQueryCallback implements EventSink.QueryCallback, DependencyDao.DependencyCallback, CompletionListener {
	/**
	 * Holds no fixed type; a method given the wrong pairing fails with a ClassCastException at its
	 * first cast.
	 */
	public Object target;
	public Object argument;

	public EventQueryCallback(Object target, Object argument) {
		this.target = target;
		this.argument = argument;
	}

	/**
	 * Builds the list in two queries: event rows for the task's context, then all metadata rows
	 * for those event ids, merged back into each record.
	 */
	@Override // app.dependency.DependencyDao.DependencyCallback
	public final Object queryEvents(Object database) {
		DependencyDao dependencyDao = (DependencyDao) this.target;
		Task task = (Task) this.argument;
		SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) database;
		DependencyTable dependencyTable = DependencyDao.TABLE;
		Objects.requireNonNull(dependencyDao);
		ArrayList arrayList = new ArrayList();
		// A null context id means no event query runs and the list stays empty, though the
		// metadata query below still runs.
		Long findContextId = dependencyDao.findContextId(sQLiteDatabase, task);
		if (findContextId != null) {
			// RowReader turns each event row into a record appended to arrayList.
			DependencyDao.forEachRow(sQLiteDatabase.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload", "code", "inline"}, "context_id = ?", new String[]{findContextId.toString()}, null, null, null, String.valueOf(dependencyDao.timeSource.now())), new RowReader(dependencyDao, arrayList, task));
		}
		HashMap hashMap = new HashMap();
		// For records with ids 3 and 7 the loop yields "event_id IN (3,7)"; the comma is left off
		// after the last id.
		StringBuilder sb = new StringBuilder("event_id IN (");
		for (int i = 0; i < arrayList.size(); i++) {
			sb.append(((DependencyRecord) arrayList.get(i)).getId());
			if (i < arrayList.size() - 1) {
				sb.append(',');
			}
		}
		sb.append(')');
		// DependencyQuery fills hashMap with event id mapped to its set of name/value pairs, as
		// the cast below relies on.
		DependencyDao.forEachRow(sQLiteDatabase.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null), new DependencyQuery(hashMap));
		// Records with metadata are swapped in place through the iterator, so list order matches
		// the event query; records without metadata stay unchanged.
		ListIterator listIterator = arrayList.listIterator();
		while (listIterator.hasNext()) {
			DependencyRecord dependencyRecord = (DependencyRecord) listIterator.next();
			if (hashMap.containsKey(dependencyRecord.getId())) {
				TaskBuilder.Builder builder = dependencyRecord.getTaskBuilder().toBuilder();
				for (DependencyDao.DependencyPair dependencyPair : (Set<DependencyDao.DependencyPair>) hashMap.get(dependencyRecord.getId())) {
					builder.put(dependencyPair.name, dependencyPair.value);
				}
				listIterator.set(new DependencyEntry(dependencyRecord.getId(), dependencyRecord.getTask(), builder.build()));
			}
		}
		return arrayList;
	}

	/**
	 * Removal happens under the registry's lock, so it cannot interleave with other code on the
	 * list that holds that lock.
	 */
	@Override // app.completion.CompletionListener
	public final void removeListener(CompletionResult result) {
		ListenerRegistry listenerRegistry = (ListenerRegistry) this.target;
		CompletionSink completionSink = (CompletionSink) this.argument;
		synchronized (listenerRegistry.lock) {
			listenerRegistry.listeners.remove(completionSink);
		}
	}

	public EventQueryCallback(Configuration configuration) {
		SharedInstance sharedInstance;
		// Locking on the class makes the lazy map creation happen once, even when several threads
		// construct at the same time.
		synchronized (SharedInstances.class) {
			if (SharedInstances.instanceMap == null) {
				SharedInstances.instanceMap = new SharedInstanceMap();
			}
			sharedInstance = (SharedInstance) SharedInstances.instanceMap.get("common");
		}
		this.target = configuration;
		this.argument = sharedInstance;
	}

	/**
	 * Leaves target and argument null; they must be set before any callback method runs.
	 */
	public EventQueryCallback() {
	}

	/**
	 * Hands the task to the runner's dispatcher and returns its result unchanged.
	 */
	@Override // app.events.EventSink.QueryCallback
	public final Object fetchEvent() {
		return ((TaskRunner) this.target).dispatcher.query((Task) this.argument);
	}
}
