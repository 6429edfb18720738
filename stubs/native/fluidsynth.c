/*
 * Stands in for the app's native library libfluidsynth.so: the JNI side of cn.taldetia.FluidSynth
 * (init, programChange, noteOn, noteOff, cc) over Debian's libfluidsynth. One synth per process; init
 * loads the given sound font into a new one. No audio driver is opened: the speaker is a device.
 * The run's host reads the synth's own state through cn.taldetia.partner.host.MidiHost (test side).
 */
#include <jni.h>
#include <fluidsynth.h>
#include <stdio.h>
#include <string.h>

static fluid_settings_t *settings;
static fluid_synth_t *synth;

JNIEXPORT void JNICALL Java_cn_taldetia_FluidSynth_init(JNIEnv *env, jobject self, jstring path)
{
    const char *file = (*env)->GetStringUTFChars(env, path, NULL);
    if (synth != NULL)
    {
        delete_fluid_synth(synth);
        delete_fluid_settings(settings);
    }
    settings = new_fluid_settings();
    synth = new_fluid_synth(settings);
    fluid_synth_sfload(synth, file, 1);
    (*env)->ReleaseStringUTFChars(env, path, file);
}

JNIEXPORT jboolean JNICALL Java_cn_taldetia_FluidSynth_programChange(JNIEnv *env, jobject self, jint channel, jint program)
{
    return synth != NULL && fluid_synth_program_change(synth, channel, program) == FLUID_OK;
}

JNIEXPORT void JNICALL Java_cn_taldetia_FluidSynth_noteOn(JNIEnv *env, jobject self, jint channel, jint key, jint velocity)
{
    if (synth != NULL) fluid_synth_noteon(synth, channel, key, velocity);
}

JNIEXPORT void JNICALL Java_cn_taldetia_FluidSynth_noteOff(JNIEnv *env, jobject self, jint channel, jint key)
{
    if (synth != NULL) fluid_synth_noteoff(synth, channel, key);
}

JNIEXPORT void JNICALL Java_cn_taldetia_FluidSynth_cc(JNIEnv *env, jobject self, jint channel, jint control, jint value)
{
    if (synth != NULL) fluid_synth_cc(synth, channel, control, value);
}

/*
 * Host side: what the synth itself holds, for cn.taldetia.partner.host.MidiHost: the notes now sounding
 * (channel:key of its voices that are on) and, against a new synth, each changed program and controller.
 * Null while there is no synth.
 */
JNIEXPORT jstring JNICALL Java_cn_taldetia_partner_host_MidiHost_synthState(JNIEnv *env, jclass cls)
{
    static char text[16384];
    static char seen[16 * 128];
    fluid_voice_t *voices[256];
    int n = 0, a, b, font, bank;
    if (synth == NULL) return NULL;
    memset(seen, 0, sizeof seen);
    voices[255] = NULL;
    fluid_synth_get_voicelist(synth, voices, 255, -1);
    n += sprintf(text + n, "sounding [");
    for (int i = 0; i < 255 && voices[i] != NULL; i++)
    {
        int c = fluid_voice_get_channel(voices[i]), k = fluid_voice_get_key(voices[i]);
        if (fluid_voice_is_on(voices[i]) && !seen[c * 128 + k]++) n += sprintf(text + n, " %d:%d", c, k);
    }
    n += sprintf(text + n, " ]");
    fluid_synth_t *fresh = new_fluid_synth(settings);
    for (int c = 0; c < 16; c++)
    {
        fluid_synth_get_program(synth, c, &font, &bank, &a);
        fluid_synth_get_program(fresh, c, &font, &bank, &b);
        if (a != b) n += sprintf(text + n, " ch%d program=%d", c, a);
        for (int k = 0; k < 128; k++)
        {
            fluid_synth_get_cc(synth, c, k, &a);
            fluid_synth_get_cc(fresh, c, k, &b);
            if (a != b && n < (int) sizeof text - 32) n += sprintf(text + n, " ch%d cc%d=%d", c, k, a);
        }
    }
    delete_fluid_synth(fresh);
    return (*env)->NewStringUTF(env, text);
}
