/*
 * Callback interface that receives a Task together with an integer status code.
 */
package app.dispatch;

import app.model.Task;

public interface ResultListener {
  void onResult(Task task, int status);
}
