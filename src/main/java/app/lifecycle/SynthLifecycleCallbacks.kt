/*
 * Tracks live activities in ActivityStack from creation to destruction and drives
 * MidiRouter.synthOutput.enabled from resume and pause. The leaving activity pauses before the
 * next one resumes. So moving between two OpenMidiSource screens ends with the new screen's
 * isOpenMidi value, while other activities leave the flag untouched.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.midi.MidiRouter
import app.util.ActivityStack
import audio.OpenMidiSource

/**
 * Keeps [ActivityStack.activities]: an activity is added when created and removed when destroyed.
 * The synth is enabled while an [OpenMidiSource] that is an open MIDI page is in the foreground.
 */
class SynthLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity is OpenMidiSource) MidiRouter.synthOutput.enabled = activity.isOpenMidi()
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity is OpenMidiSource) MidiRouter.synthOutput.enabled = false
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // A recreated activity is a new instance, added on create while the old one is removed
        // here.
        ActivityStack.activities.remove(activity)
    }
}
