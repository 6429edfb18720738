/* Stand-in for the streammedia SDK's native MP3 encoder (libijkengine-mp3.so, not in the tree):
 * Mp3EncoderBak's natives over Debian's LAME (libmp3lame). One encoder per process, as the
 * natives keep no handle. */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_com_alipay_streammedia_mmengine_audio_Mp3EncoderBak_lameInit(
        JNIEnv *env, jobject self, jint sampleRate, jint channels, jint bitRate, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, sampleRate);
    lame_set_out_samplerate(lame, sampleRate);
    lame_set_num_channels(lame, channels);
    lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
    lame_set_brate(lame, bitRate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_alipay_streammedia_mmengine_audio_Mp3EncoderBak_lameEncode(
        JNIEnv *env, jobject self, jshortArray left, jshortArray right, jint samples, jbyteArray mp3) {
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int n = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL Java_com_alipay_streammedia_mmengine_audio_Mp3EncoderBak_lameFlush(
        JNIEnv *env, jobject self, jbyteArray mp3) {
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int n = lame_encode_flush(lame, (unsigned char *) out, (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return n;
}

JNIEXPORT void JNICALL Java_com_alipay_streammedia_mmengine_audio_Mp3EncoderBak_lameClose(JNIEnv *env, jobject self) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
