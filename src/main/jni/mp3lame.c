/*
 * The native side of com.ralbelia.mp3codec.MP3Encoder: encodes a raw PCM file to MP3 with LAME
 * (Debian's libmp3lame). The build makes it into libmp3lame.so, the library the class loads.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

static int enc_channels, enc_sample_rate, enc_bit_rate, enc_mode, enc_quality;

JNIEXPORT void JNICALL Java_com_ralbelia_mp3codec_MP3Encoder_initNativeEncoder(JNIEnv *env, jobject self,
        jint channels, jint sampleRate, jint bitRate, jint mode, jint quality) {
    enc_channels = channels;
    enc_sample_rate = sampleRate;
    enc_bit_rate = bitRate;
    enc_mode = mode;
    enc_quality = quality;
}

/* The PCM file holds 16-bit samples as DrawTuyaActivity writes them (DataOutputStream: big-endian),
 * interleaved when there are two channels. Returns 0 when the MP3 is written. */
static int encode(const char *pcm_path, const char *mp3_path) {
    FILE *pcm = fopen(pcm_path, "rb");
    if (pcm == NULL) {
        return -1;
    }
    FILE *mp3 = fopen(mp3_path, "wb");
    if (mp3 == NULL) {
        fclose(pcm);
        return -2;
    }
    lame_global_flags *lame = lame_init();
    lame_set_num_channels(lame, enc_channels);
    lame_set_in_samplerate(lame, enc_sample_rate);
    lame_set_out_samplerate(lame, enc_sample_rate);
    lame_set_brate(lame, enc_bit_rate);
    lame_set_mode(lame, (MPEG_mode) enc_mode);
    lame_set_quality(lame, enc_quality);
    int result = lame_init_params(lame) < 0 ? -3 : 0;
    unsigned char in[8192];
    short samples[4096];
    unsigned char out[8192 + 7200];
    size_t read;
    while (result == 0 && (read = fread(in, 1, sizeof in, pcm)) >= 2) {
        int count = (int) (read / 2);
        for (int i = 0; i < count; i++) {
            samples[i] = (short) ((in[2 * i] << 8) | in[2 * i + 1]);
        }
        int written = enc_channels == 2
                ? lame_encode_buffer_interleaved(lame, samples, count / 2, out, sizeof out)
                : lame_encode_buffer(lame, samples, samples, count, out, sizeof out);
        if (written < 0 || fwrite(out, 1, written, mp3) != (size_t) written) {
            result = -4;
        }
    }
    if (result == 0) {
        int written = lame_encode_flush(lame, out, sizeof out);
        if (written < 0 || fwrite(out, 1, written, mp3) != (size_t) written) {
            result = -4;
        }
    }
    lame_close(lame);
    fclose(pcm);
    if (fclose(mp3) != 0 && result == 0) {
        result = -4;
    }
    return result;
}

JNIEXPORT jint JNICALL Java_com_ralbelia_mp3codec_MP3Encoder_encodeNativeFile(JNIEnv *env, jobject self,
        jstring pcmPath, jstring mp3Path) {
    const char *pcm = (*env)->GetStringUTFChars(env, pcmPath, NULL);
    const char *mp3 = (*env)->GetStringUTFChars(env, mp3Path, NULL);
    int result = encode(pcm, mp3);
    (*env)->ReleaseStringUTFChars(env, pcmPath, pcm);
    (*env)->ReleaseStringUTFChars(env, mp3Path, mp3);
    return result;
}

JNIEXPORT void JNICALL Java_com_ralbelia_mp3codec_MP3Encoder_destroyNativeEncoder(JNIEnv *env, jobject self) {
    enc_channels = 0;
}
