/*
 * Stand-in for "ksynth", the app's native SoundFont renderer (libksynth.so), which can't be had
 * here. It has KarSynth's JNI methods and does plain synthesis: nativeLoad opens the font file and
 * accepts it when it has a SoundFont header (RIFF....sfbk), but plays no samples from it; each
 * note sounds as a sine wave at the note's pitch (noise bursts on the drum channel 9), scaled by
 * velocity and channel volume (controller 7), and is mixed into 16-bit stereo by nativeRender.
 * Built by Maven with the machine's gcc (pom.xml, antrun "ksynth") into target/native.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define VOICES 64

typedef struct {
    int on, ch, key;     /* on: key held; a released voice fades out */
    double phase, step;  /* sine phase and step per frame, in cycles */
    double amp, level;   /* target and current amplitude */
    uint32_t noise;      /* drum noise state, 0 for a tone */
} Voice;

typedef struct {
    int rate;
    int volume[16];
    Voice voice[VOICES];
} Synth;

#define SYNTH(h) ((Synth *) (intptr_t) (h))

static void reset(Synth *s) {
    memset(s->voice, 0, sizeof s->voice);
    for (int c = 0; c < 16; c++) s->volume[c] = 100;
}

JNIEXPORT jlong JNICALL Java_com_zaltazo_ikaraoke_KarSynth_nativeLoad(JNIEnv *env, jclass cls, jstring path, jint rate) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return 0;
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return 0;
    char head[12];
    size_t n = fread(head, 1, sizeof head, f);
    fclose(f);
    if (n < sizeof head || memcmp(head, "RIFF", 4) != 0 || memcmp(head + 8, "sfbk", 4) != 0 || rate <= 0) return 0;
    Synth *s = calloc(1, sizeof *s);
    if (s == NULL) return 0;
    s->rate = rate;
    reset(s);
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_zaltazo_ikaraoke_KarSynth_nativeClose(JNIEnv *env, jclass cls, jlong h) {
    free(SYNTH(h));
}

JNIEXPORT void JNICALL Java_com_zaltazo_ikaraoke_KarSynth_nativeReset(JNIEnv *env, jclass cls, jlong h) {
    if (h != 0) reset(SYNTH(h));
}

static void release(Synth *s, int ch, int key) {
    for (int i = 0; i < VOICES; i++) {
        Voice *v = &s->voice[i];
        if (v->on && v->ch == ch && (key < 0 || v->key == key)) v->on = 0;
    }
}

JNIEXPORT void JNICALL Java_com_zaltazo_ikaraoke_KarSynth_nativeEvent(JNIEnv *env, jclass cls, jlong h, jint status, jint d1, jint d2) {
    if (h == 0) return;
    Synth *s = SYNTH(h);
    int ch = status & 0x0F, cmd = status & 0xF0;
    if (cmd == 0x90 && d2 > 0) {
        Voice *v = &s->voice[0];  /* a free voice, else the quietest one */
        for (int i = 0; i < VOICES; i++) {
            Voice *c = &s->voice[i];
            if (!c->on && c->level == 0) { v = c; break; }
            if (c->level < v->level) v = c;
        }
        v->on = ch != 9;  /* a drum hit fades out at once */
        v->ch = ch;
        v->key = d1;
        v->phase = 0;
        v->step = 440.0 * pow(2.0, (d1 - 69) / 12.0) / s->rate;
        v->amp = d2 / 127.0 * 0.25;
        v->level = ch == 9 ? v->amp * s->volume[ch] / 127.0 : 0;
        v->noise = ch == 9 ? 0x12345u + d1 : 0;
    } else if (cmd == 0x80 || cmd == 0x90) {
        release(s, ch, d1);
    } else if (cmd == 0xB0 && d1 == 7) {
        s->volume[ch] = d2;
    } else if (cmd == 0xB0 && (d1 == 120 || d1 == 123)) {
        release(s, ch, -1);
    }
}

JNIEXPORT void JNICALL Java_com_zaltazo_ikaraoke_KarSynth_nativeRender(JNIEnv *env, jclass cls, jlong h, jshortArray buffer, jint frames) {
    jsize len = (*env)->GetArrayLength(env, buffer);
    if (frames * 2 > len) frames = len / 2;
    if (h == 0 || frames <= 0) return;
    Synth *s = SYNTH(h);
    jshort *out = (*env)->GetShortArrayElements(env, buffer, NULL);
    if (out == NULL) return;
    double attack = 1.0 / (0.005 * s->rate), fade = exp(-1.0 / (0.06 * s->rate));
    for (int f = 0; f < frames; f++) {
        double mix = 0;
        for (int i = 0; i < VOICES; i++) {
            Voice *v = &s->voice[i];
            if (v->on) {
                double target = v->amp * s->volume[v->ch] / 127.0;
                v->level = v->level < target ? fmin(target, v->level + attack * target) : target;
            } else if (v->level > 0) {
                v->level *= fade;
                if (v->level < 1e-4) v->level = 0;
            }
            if (v->level == 0) continue;
            if (v->noise) {
                v->noise = v->noise * 1664525u + 1013904223u;
                mix += v->level * ((double) (v->noise >> 8) / (1 << 23) - 1.0);
            } else {
                mix += v->level * sin(2 * M_PI * v->phase);
                v->phase += v->step;
                if (v->phase >= 1) v->phase -= 1;
            }
        }
        if (mix > 1) mix = 1;
        if (mix < -1) mix = -1;
        out[2 * f] = out[2 * f + 1] = (jshort) (mix * 32767);
    }
    (*env)->ReleaseShortArrayElements(env, buffer, out, 0);
}
