/* Stand-in for libaudio_analysis.so (the app's native pitch library, not in the tree): the JNI entry points of
 * com.galnero.audioanalysis.SingleNoteJNI and MelCRNN1Raw, written from their Kotlin callers.
 * Single note (44.1 kHz): every 10 ms of input gives one output frame of two little-endian 8.8 fixed-point
 * shorts, the MIDI note (YIN pitch, 0 when there is none) and the frame's peak level in dB.
 * Multi-pitch (16 kHz): 1024-point magnitude spectra every 512 samples, queued for dequeueOutput; the unmix
 * mask applied and folded into mel bands; a peak filter over the key activations; the recent peak. */
#include <jni.h>
#include <math.h>
#include <string.h>

#define SN_RATE 44100
#define SN_HOP 441
#define SN_WIN 1024
#define SN_MIN_TAU 10
#define SN_THRESHOLD 0.15f

static float sn_hist[2 * SN_WIN], sn_diff[SN_WIN + 1];
static int sn_staged;
static float sn_peak, sn_gain = 1.0f;
static float *sn_in;
static int sn_in_left;
static unsigned char *sn_out;
static int sn_out_cap, sn_out_frames;

static void put_short(unsigned char *p, float v)
{
    long s = lrintf(v * 256.0f);
    if (s > 32767) s = 32767;
    if (s < -32768) s = -32768;
    p[0] = (unsigned char) (s & 0xff);
    p[1] = (unsigned char) ((s >> 8) & 0xff);
}

/* YIN: the first dip of the cumulative mean normalized difference under the threshold gives the period. */
static float sn_note(void)
{
    float sum = 0.0f;
    int tau, best = 0;
    for (tau = 1; tau <= SN_WIN; tau++) {
        float d = 0.0f;
        for (int j = 0; j < SN_WIN; j++) {
            float e = sn_hist[j] - sn_hist[j + tau];
            d += e * e;
        }
        sum += d;
        sn_diff[tau] = sum > 0.0f ? d * tau / sum : 1.0f;
    }
    for (tau = SN_MIN_TAU; tau < SN_WIN; tau++) {
        if (sn_diff[tau] < SN_THRESHOLD) {
            while (tau + 1 < SN_WIN && sn_diff[tau + 1] < sn_diff[tau]) tau++;
            best = tau;
            break;
        }
    }
    if (best == 0) return 0.0f;
    float a = sn_diff[best - 1], b = sn_diff[best], c = sn_diff[best + 1];
    float den = a - 2.0f * b + c;
    float period = best + (den != 0.0f ? 0.5f * (a - c) / den : 0.0f);
    return 69.0f + 12.0f * log2f((float) SN_RATE / period / 440.0f);
}

static void sn_frame(void)
{
    float db = sn_peak > 0.0f ? 20.0f * log10f(sn_peak) : -127.0f;
    if (db < -127.0f) db = -127.0f;
    float note = db > -60.0f ? sn_note() : 0.0f;
    if (sn_out != NULL) {
        unsigned char *p = sn_out + 4 * sn_out_frames++;
        put_short(p, note);
        put_short(p + 2, db);
    }
    sn_peak = 0.0f;
}

JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_init(JNIEnv *env, jobject self)
{
    memset(sn_hist, 0, sizeof sn_hist);
    sn_staged = 0;
    sn_peak = 0.0f;
    sn_in = NULL;
    sn_in_left = 0;
}

JNIEXPORT jfloat JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_setRecordGainDb(JNIEnv *env, jobject self, jfloat db)
{
    sn_gain = powf(10.0f, db / 20.0f);
    return sn_gain;
}

JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_applyGainOnInputBuffer(JNIEnv *env, jobject self)
{
    for (int i = 0; i < sn_in_left; i++) sn_in[i] *= sn_gain;
}

JNIEXPORT jint JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_getNoteBufferSize(JNIEnv *env, jobject self, jint frames)
{
    return frames * 4;
}

JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_setInputBuffer(JNIEnv *env, jobject self, jobject buf, jint offset, jint count)
{
    sn_in = (float *) (*env)->GetDirectBufferAddress(env, buf) + offset;
    sn_in_left = count;
}

JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_setOutputBuffer(JNIEnv *env, jobject self, jobject buf, jint frames)
{
    sn_out = (*env)->GetDirectBufferAddress(env, buf);
    sn_out_cap = frames;
    sn_out_frames = 0;
}

/* Consumes input until it runs out or the output buffer is full, one frame per 10 ms (dropped with no buffer). */
JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_update(JNIEnv *env, jobject self)
{
    while (sn_in_left > 0 && (sn_out == NULL || sn_out_frames < sn_out_cap)) {
        float s = *sn_in++;
        sn_in_left--;
        if (fabsf(s) > sn_peak) sn_peak = fabsf(s);
        sn_hist[2 * SN_WIN - SN_HOP + sn_staged++] = s;
        if (sn_staged == SN_HOP) {
            sn_frame();
            memmove(sn_hist, sn_hist + SN_HOP, (2 * SN_WIN - SN_HOP) * sizeof(float));
            sn_staged = 0;
        }
    }
}

JNIEXPORT jint JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_recentOutputFrames(JNIEnv *env, jobject self)
{
    return sn_out_frames;
}

JNIEXPORT jint JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_inputRemainCount(JNIEnv *env, jobject self)
{
    return sn_in_left;
}

JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_releaseInputBuffer(JNIEnv *env, jobject self)
{
    sn_in = NULL;
    sn_in_left = 0;
}

JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_SingleNoteJNI_releaseOutputBuffer(JNIEnv *env, jobject self)
{
    sn_out = NULL;
    sn_out_cap = 0;
    sn_out_frames = 0;
}

#define MP_RATE 16000
#define MP_FFT 1024
#define MP_HOP 512
#define MP_BINS (MP_FFT / 2 + 1)

static float mp_win[MP_FFT], mp_mag[MP_BINS], mp_cos[MP_FFT], mp_sin[MP_FFT];
static int mp_staged, mp_ready, mp_tables;
static float mp_gain = 1.0f, mp_hop_peak, mp_peak;

static void mp_spectrum(void)
{
    if (!mp_tables) {
        for (int n = 0; n < MP_FFT; n++) {
            mp_cos[n] = cosf(2.0f * (float) M_PI * n / MP_FFT);
            mp_sin[n] = sinf(2.0f * (float) M_PI * n / MP_FFT);
        }
        mp_tables = 1;
    }
    for (int k = 0; k < MP_BINS; k++) {
        float re = 0.0f, im = 0.0f;
        for (int n = 0; n < MP_FFT; n++) {
            float x = mp_win[n] * 0.5f * (1.0f - mp_cos[n]);
            int i = (k * n) % MP_FFT;
            re += x * mp_cos[i];
            im -= x * mp_sin[i];
        }
        mp_mag[k] = sqrtf(re * re + im * im);
    }
}

JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_MelCRNN1Raw_setGainLinear(JNIEnv *env, jobject self, jfloat gain)
{
    mp_gain = gain;
}

JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_MelCRNN1Raw_key_1peak_1reset(JNIEnv *env, jobject self)
{
    memset(mp_win, 0, sizeof mp_win);
    mp_staged = mp_ready = 0;
    mp_hop_peak = mp_peak = 0.0f;
}

/* Takes samples until a frame is ready (or the block ends); returns how many it took. */
JNIEXPORT jint JNICALL Java_com_galnero_audioanalysis_MelCRNN1Raw_enqueueAndProcess(JNIEnv *env, jobject self, jobject buf, jint offset, jint count)
{
    float *in = (float *) (*env)->GetDirectBufferAddress(env, buf) + offset;
    int taken = 0;
    while (taken < count && !mp_ready) {
        float s = in[taken++] * mp_gain;
        if (fabsf(s) > mp_hop_peak) mp_hop_peak = fabsf(s);
        mp_win[MP_FFT - MP_HOP + mp_staged++] = s;
        if (mp_staged == MP_HOP) {
            mp_spectrum();
            memmove(mp_win, mp_win + MP_HOP, (MP_FFT - MP_HOP) * sizeof(float));
            mp_staged = 0;
            mp_ready = 1;
            mp_peak = mp_hop_peak;
            mp_hop_peak = 0.0f;
        }
    }
    return taken;
}

JNIEXPORT jint JNICALL Java_com_galnero_audioanalysis_MelCRNN1Raw_dequeueOutput(JNIEnv *env, jobject self, jobject buf, jint offset, jint count)
{
    if (!mp_ready) return 0;
    int n = count < MP_BINS ? count : MP_BINS;
    memcpy((float *) (*env)->GetDirectBufferAddress(env, buf) + offset, mp_mag, n * sizeof(float));
    mp_ready = 0;
    return n;
}

JNIEXPORT jfloat JNICALL Java_com_galnero_audioanalysis_MelCRNN1Raw_recentPeak(JNIEnv *env, jobject self)
{
    return mp_peak;
}

static float mel(float hz) { return 2595.0f * log10f(1.0f + hz / 700.0f); }
static float hz(float m) { return 700.0f * (powf(10.0f, m / 2595.0f) - 1.0f); }

/* Triangular mel bands from 30 Hz to the Nyquist frequency over the masked spectrum, as many as work holds. */
JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_MelCRNN1Raw_unmix_1to_1mel(JNIEnv *env, jobject self, jobject fft, jobject unmix, jobject work)
{
    float *spec = (*env)->GetDirectBufferAddress(env, fft);
    float *mask = (*env)->GetDirectBufferAddress(env, unmix);
    float *out = (*env)->GetDirectBufferAddress(env, work);
    int bins = (int) (*env)->GetDirectBufferCapacity(env, fft);
    int bands = (int) (*env)->GetDirectBufferCapacity(env, work);
    if (bins > MP_BINS) bins = MP_BINS;
    float lo = mel(30.0f), step = (mel(MP_RATE / 2.0f) - lo) / (bands + 1);
    for (int m = 0; m < bands; m++) {
        float f0 = hz(lo + m * step), f1 = hz(lo + (m + 1) * step), f2 = hz(lo + (m + 2) * step), e = 0.0f;
        for (int k = 0; k < bins; k++) {
            float f = (float) k * MP_RATE / MP_FFT;
            float w = f <= f0 || f >= f2 ? 0.0f : f <= f1 ? (f - f0) / (f1 - f0) : (f2 - f) / (f2 - f1);
            e += w * spec[k] * mask[k];
        }
        out[m] = e;
    }
}

/* Peak mode: only a key louder than both neighbours keeps its activation. */
JNIEXPORT void JNICALL Java_com_galnero_audioanalysis_MelCRNN1Raw_key_1peak_1filter(JNIEnv *env, jobject self, jobject work)
{
    float *a = (*env)->GetDirectBufferAddress(env, work);
    int n = (int) (*env)->GetDirectBufferCapacity(env, work);
    float prev = 0.0f;
    for (int i = 0; i < n; i++) {
        float cur = a[i], next = i + 1 < n ? a[i + 1] : 0.0f;
        if (cur < prev || cur < next) a[i] = 0.0f;
        prev = cur;
    }
}
