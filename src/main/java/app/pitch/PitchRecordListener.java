/*
 * Called on the recorder thread when capture starts and ends; a recording that was not saved
 * reports an empty path.
 */
package app.pitch;

import org.jetbrains.annotations.Nullable;

public interface PitchRecordListener {
  void onRecordStart();

  void onRecordFinished(@Nullable String filePath);
}
