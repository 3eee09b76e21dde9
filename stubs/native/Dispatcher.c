/*
 * Stand-in for the device library "Dispatcher" (the Gekko / Mantis / Salamander data provider)
 * that DataProviderC and NativeMethods bind through JNI. A plain device keeping its state in
 * memory:
 * - sessions; acquisition start/stop with a timer in ms since start; pause and pause-from-coder
 *   flags; five coders; the settings buffers last received;
 * - EEPROM contents per id, erased (0xFF) at load;
 * - flash slots from the text file named by DISPATCHER_FLASH: one line per slot, version and
 *   timestamp in hexadecimal (read at each call);
 * - frames from the files named by DISPATCHER_FRAMES (':'-separated, one frame per file, each
 *   read when it is handed out), handed out in turn while the acquisition runs unpaused: one
 *   into each display buffer requested, one into the lossless ring per stream update while there
 *   is room, and each one appended to the record file while recording;
 * - fixed temperature, voltages and K7 readings.
 * Ints and floats cross in the machine's byte order. NativeMethods: counted timer periods and
 * page-aligned native buffers.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define DPC(type, name, ...) JNIEXPORT type JNICALL Java_fr_m2m_hal_platform_portable_lowlevel_DataProviderC_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)
#define NM(type, name, ...) JNIEXPORT type JNICALL Java_fr_m2m_hal_platform_portable_lowlevel_NativeMethods_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)

enum { FULL = -3, RETRY = -2, FAILURE = -1, CODERS = 5, EPROMS = 4, EPROM_SIZE = 65536, SETTINGS = 3, PERIODS = 64, BLOCKS = 256 };

typedef struct { double bytes, lastBytes, lastT, frameT, peak, peakLast, a, b, lastA, lastB; } Stat;

static int session, runningSlot, bootSlot, started, paused, pauseFromCoder, coderRunning, k7Ready;
static double t0;
static jint coders[CODERS];
static unsigned char eprom[EPROMS][EPROM_SIZE];
static unsigned char *settings[SETTINGS];
static unsigned frameCursor;
static unsigned char *frame;
static long frameLen, frameCap;
static Stat displayStat, streamStat, recordStat;
static int displayOn, streamOn, recording, recordFull, recordError;
static unsigned char *displayBuf, *ring;
static jlong displayCap, displayFilled, ringCap, ringWrite, ringPending;
static FILE *record;
static long long recordMax, recordBytes;
static int periods[PERIODS];
static void *blocks[BLOCKS];

static double ms(void) { struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t); return t.tv_sec * 1e3 + t.tv_nsec / 1e6; }

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	memset(eprom, 0xFF, sizeof eprom);
	t0 = ms();
	return JNI_VERSION_1_8;
}

/* Address of bytes [offset, offset+length) of a direct buffer; NULL if not direct or out of range. */
static unsigned char *addr(JNIEnv *env, jobject buf, jint offset, jint length) {
	unsigned char *p = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
	return p && offset >= 0 && length >= 0 && (jlong)offset + length <= (*env)->GetDirectBufferCapacity(env, buf) ? p + offset : NULL;
}

//==================================================================================================
// Flash slots and frames
//==================================================================================================
/* Reads slot index of the DISPATCHER_FLASH file; 0 if there is no such slot. */
static int flashSlot(int index, unsigned *version, unsigned *timestamp) {
	const char *name = getenv("DISPATCHER_FLASH");
	FILE *f = name ? fopen(name, "r") : NULL;
	int found = 0;
	if(!f) return 0;
	for(int i = 0; i <= index && fscanf(f, "%x %x", version, timestamp) == 2; i++) found = (i == index);
	fclose(f);
	return found;
}

/* Reads the frame at the cursor: its size, RETRY with no frames named, FAILURE if unreadable. */
static long loadFrame(void) {
	const char *list = getenv("DISPATCHER_FRAMES"), *p = list;
	char path[4096];
	unsigned count = 1;
	if(!list || !*list) return RETRY;
	for(const char *c = list; *c; c++) count += (*c == ':');
	for(unsigned i = frameCursor % count; i; i--) p = strchr(p, ':') + 1;
	size_t n = strcspn(p, ":");
	if(n >= sizeof path) return FAILURE;
	memcpy(path, p, n);
	path[n] = 0;
	FILE *f = fopen(path, "rb");
	if(!f) return FAILURE;
	fseek(f, 0, SEEK_END);
	long size = ftell(f);
	rewind(f);
	if(size > frameCap) { free(frame); frame = malloc(size); frameCap = frame ? size : 0; }
	frameLen = size > frameCap ? -1 : (long)fread(frame, 1, size, f);
	fclose(f);
	return frameLen == size ? size : FAILURE;
}

/* Counts n bytes served, keeping the peak rate between two frames (KiB/s). */
static void count(Stat *s, long n) {
	double now = ms(), rate = s->frameT > 0 && now > s->frameT ? n / 1.024 / (now - s->frameT) : 0;
	s->bytes += n;
	s->frameT = now;
	if(rate > s->peak) s->peak = rate;
	if(rate > s->peakLast) s->peakLast = rate;
}

/* Hands out the frame loaded: moves the cursor, counts it and appends it to the record file while recording. */
static void handOut(Stat *s) {
	frameCursor++;
	count(s, frameLen);
	if(!recording) return;
	if(recordBytes + frameLen > recordMax) { recordFull = 1; return; }
	if(fwrite(frame, 1, frameLen, record) != (size_t)frameLen || fflush(record)) { recordError = 1; return; }
	recordBytes += frameLen;
	count(&recordStat, frameLen);
	recordStat.a += recordBytes;
	recordStat.b += recordMax;
}

/* Six floats: mean throughput since start and since last call, peak since start and since last
 * call (KiB/s), then the percentage a/b since start and since last call. */
static jboolean monitor(JNIEnv *env, jobject out, Stat *s) {
	float *f = out ? (*env)->GetDirectBufferAddress(env, out) : NULL;
	double now = ms(), all = now - t0, last = now - s->lastT;
	if(!f || (*env)->GetDirectBufferCapacity(env, out) < 6) return JNI_FALSE;
	f[0] = all > 0 ? s->bytes / 1.024 / all : 0;
	f[1] = last > 0 ? (s->bytes - s->lastBytes) / 1.024 / last : 0;
	f[2] = s->peak;
	f[3] = s->peakLast;
	f[4] = s->b > 0 ? 100 * s->a / s->b : 0;
	f[5] = s->b > s->lastB ? 100 * (s->a - s->lastA) / (s->b - s->lastB) : 0;
	s->lastBytes = s->bytes; s->lastT = now; s->peakLast = 0; s->lastA = s->a; s->lastB = s->b;
	return JNI_TRUE;
}

//==================================================================================================
// Session, acquisition, settings
//==================================================================================================
DPC(jint, openSession, jint jvmPid, jint slot, jboolean reset) {
	session = 1;
	runningSlot = slot >= 0 ? slot : bootSlot;
	return 0;
}
DPC(jboolean, closeSession) { int was = session; session = started = 0; return was; }
DPC(jboolean, startAcquisition) {
	if(!session) return JNI_FALSE;
	started = 1;
	t0 = ms();
	displayStat = streamStat = recordStat = (Stat){ .lastT = t0 };
	return JNI_TRUE;
}
DPC(jboolean, stopAcquisition) { started = 0; return session; }
DPC(jint, timerAcquisition) { return started ? (jint)(ms() - t0) : 0; }
DPC(jboolean, triggerAcquisition) { return session && started; }
DPC(jboolean, isAcquisitionPaused) { return paused; }
DPC(jboolean, setAcquisitionPause, jboolean enable) { paused = enable; return session; }
DPC(jboolean, setAcquisitionPauseResumeFromCoderEnable, jboolean enable) { pauseFromCoder = enable; return session; }

DPC(jboolean, updateSettings, jobject b0, jint o0, jint l0, jobject b1, jint o1, jint l1, jobject b2, jint o2, jint l2) {
	jobject b[SETTINGS] = { b0, b1, b2 };
	jint l[SETTINGS] = { l0, l1, l2 };
	unsigned char *p[SETTINGS] = { addr(env, b0, o0, l0), addr(env, b1, o1, l1), addr(env, b2, o2, l2) };
	if(!session || !p[0] || (b1 && !p[1]) || (b2 && !p[2])) return JNI_FALSE;
	for(int i = 0; i < SETTINGS; i++) {
		if(!b[i]) continue;
		free(settings[i]);
		if(!(settings[i] = malloc(l[i] + 1))) return JNI_FALSE;
		memcpy(settings[i], p[i], l[i]);
	}
	return JNI_TRUE;
}

//==================================================================================================
// Coders
//==================================================================================================
DPC(jboolean, getCoderValues, jobject buf) {
	unsigned char *p = addr(env, buf, 0, sizeof coders);
	if(p) memcpy(p, coders, sizeof coders);
	return p != NULL;
}
DPC(jboolean, setCoderValues, jobject buf, jint flags) {
	unsigned char *p = addr(env, buf, 0, sizeof coders);
	for(int i = 0; p && i < CODERS; i++) if(flags & (1 << i)) memcpy(&coders[i], p + i * sizeof(jint), sizeof(jint));
	return p != NULL;
}
/* Sets each flagged coder to 0 (step 0) or moves it by step * value. */
static jboolean coderOp(jint flags, int step, jint value) {
	for(int i = 0; i < CODERS; i++) if(flags & (1 << i)) coders[i] = step ? coders[i] + step * value : 0;
	return JNI_TRUE;
}
DPC(jboolean, resetCoder, jint flags) { return coderOp(flags, 0, 0); }
DPC(jboolean, incrementCoder, jint flags, jint value) { return coderOp(flags, 1, value); }
DPC(jboolean, decrementCoder, jint flags, jint value) { return coderOp(flags, -1, value); }
DPC(jboolean, startStopCoder, jboolean enable) { coderRunning = enable; return JNI_TRUE; }

//==================================================================================================
// Display, lossless stream, record
//==================================================================================================
DPC(jboolean, beginDisplay) { displayOn = session; displayBuf = NULL; return session; }
DPC(jboolean, endDisplay) { displayOn = 0; displayBuf = NULL; return JNI_TRUE; }
DPC(jint, requestDisplay, jobject buf) {
	unsigned char *p = addr(env, buf, 0, 0);
	if(!displayOn || !p) return FAILURE;
	displayStat.a += displayBuf && !displayFilled;
	displayStat.b++;
	displayBuf = p;
	displayCap = (*env)->GetDirectBufferCapacity(env, buf);
	displayFilled = 0;
	return 0;
}
DPC(jint, checkDisplay) {
	if(!displayOn) return FAILURE;
	if(displayFilled) return displayFilled;
	if(!displayBuf || !started || paused) return RETRY;
	long n = loadFrame();
	if(n < 0) return n;
	if(n > displayCap) return FAILURE;
	memcpy(displayBuf, frame, n);
	displayFilled = n;
	handOut(&displayStat);
	return n;
}
DPC(jboolean, monitorDisplay, jobject out) { return monitor(env, out, &displayStat); }

DPC(jboolean, beginStream, jobject buf) {
	unsigned char *p = addr(env, buf, 0, 0);
	if(!session || !p) return JNI_FALSE;
	ring = p;
	ringCap = (*env)->GetDirectBufferCapacity(env, buf);
	ringWrite = ringPending = 0;
	streamOn = 1;
	return JNI_TRUE;
}
DPC(jboolean, endStream) { streamOn = 0; return JNI_TRUE; }
/* Takes back the bytes consumed, adds one frame if there is room; answers the bytes produced and
 * not yet consumed. */
DPC(jint, updateStream, jint consumed) {
	if(!streamOn || consumed < 0 || consumed > ringPending) return FAILURE;
	ringPending -= consumed;
	if(started && !paused) {
		long n = loadFrame();
		if(n == FAILURE) return FAILURE;
		if(n > 0 && n <= ringCap - ringPending) {
			jlong first = n < ringCap - ringWrite ? n : ringCap - ringWrite;
			memcpy(ring + ringWrite, frame, first);
			memcpy(ring, frame + first, n - first);
			ringWrite = (ringWrite + n) % ringCap;
			ringPending += n;
			handOut(&streamStat);
		}
		streamStat.a += ringPending;
		streamStat.b += ringCap;
	}
	return ringPending;
}
DPC(jint, checkStream) { return streamOn && ringPending >= ringCap ? FULL : 0; }
DPC(jboolean, monitorStream, jobject out) { return monitor(env, out, &streamStat); }

DPC(jboolean, openRecord, jstring fileName, jlong maxSize) {
	if(!session || record || !fileName) return JNI_FALSE;
	const char *path = (*env)->GetStringUTFChars(env, fileName, NULL);
	if(!path) return JNI_FALSE;
	record = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, fileName, path);
	recordMax = maxSize;
	recordBytes = recordFull = recordError = 0;
	return record != NULL;
}
DPC(jboolean, closeRecord) {
	int ok = record && !fclose(record);
	record = NULL;
	recording = 0;
	return ok;
}
DPC(jboolean, beginRecord) { recording = record != NULL; return recording; }
DPC(jboolean, endRecord) { recording = 0; return JNI_TRUE; }
DPC(jint, checkRecord) { return recordError ? FAILURE : recordFull ? FULL : 0; }
DPC(jboolean, resetStorageManager) { recordFull = recordError = 0; recordStat = (Stat){ .lastT = ms() }; return session; }
DPC(jboolean, monitorRecord, jobject out) { return monitor(env, out, &recordStat); }

//==================================================================================================
// Flash, EEPROM, readings
//==================================================================================================
DPC(jint, getFlashVersion, jint index) { unsigned v, t; return flashSlot(index, &v, &t) ? (jint)v : FAILURE; }
DPC(jint, getFlashTimestamp, jint index) { unsigned v, t; return flashSlot(index, &v, &t) ? (jint)t : FAILURE; }
DPC(jint, getVersion) { unsigned v, t; return flashSlot(runningSlot, &v, &t) ? (jint)v : FAILURE; }
DPC(jint, getTimestamp) { unsigned v, t; return flashSlot(runningSlot, &v, &t) ? (jint)t : FAILURE; }
DPC(jint, getFwAbilities) { return 0; }
DPC(jboolean, setFlashBootSlot, jint index) {
	unsigned v, t;
	if(!flashSlot(index, &v, &t)) return JNI_FALSE;
	bootSlot = index;
	return JNI_TRUE;
}
DPC(jboolean, uploadFlashSlot, jint index, jstring localPath, jstring remotePath) {
	const char *path = localPath ? (*env)->GetStringUTFChars(env, localPath, NULL) : NULL;
	FILE *f = path ? fopen(path, "rb") : NULL;
	if(path) (*env)->ReleaseStringUTFChars(env, localPath, path);
	if(f) fclose(f);
	return session && index >= 0 && f;
}

DPC(jboolean, writeEprom, jint id, jobject buf, jint offset, jint length) {
	unsigned char *p = addr(env, buf, offset, length);
	if(!session || !p || id < 0 || id >= EPROMS || length > EPROM_SIZE) return JNI_FALSE;
	memcpy(eprom[id], p, length);
	return JNI_TRUE;
}
DPC(jboolean, readEprom, jint id, jobject buf, jint offset, jint length) {
	unsigned char *p = addr(env, buf, offset, length);
	if(!session || !p || id < 0 || id >= EPROMS || length > EPROM_SIZE) return JNI_FALSE;
	memcpy(p, eprom[id], length);
	return JNI_TRUE;
}

DPC(jboolean, K7Reset) { k7Ready = 0; return session; }
DPC(jboolean, K7Configure) { k7Ready = session; return session; }
DPC(jboolean, K7Initialize) { return session && k7Ready; }
DPC(jboolean, isK7Ready) { return k7Ready; }
DPC(jint, getK7Version) { return 0x0100; }
DPC(jint, getK7Timestamp) { return 0x20240101; }
DPC(jint, getK7Temperature) { return 48; }
DPC(jint, getK7Vccint) { return 1000; }
DPC(jint, getK7Vccaux) { return 1800; }
DPC(jint, getK7Vccbram) { return 1000; }
DPC(jint, getTemperature) { return 42; }
DPC(jint, getVccint) { return 1000; }
DPC(jint, getVccaux) { return 1800; }

//==================================================================================================
// NativeMethods
//==================================================================================================
NM(jint, PeriodBegin, jint period) {
	if(period < 1 || period >= PERIODS) return FAILURE;
	periods[period]++;
	return 0;
}
NM(jint, PeriodEnd, jint period) {
	if(period < 1 || period >= PERIODS || !periods[period]) return FAILURE;
	periods[period]--;
	return 0;
}
NM(jobject, BufferAllocate, jint size) {
	for(int i = 0; size >= 0 && i < BLOCKS; i++) {
		if(blocks[i]) continue;
		void *p = NULL;
		if(posix_memalign(&p, 4096, size ? size : 1)) return NULL;
		jobject buf = (*env)->NewDirectByteBuffer(env, p, size);
		if(buf) blocks[i] = p; else free(p);
		return buf;
	}
	return NULL;
}
/* Frees a buffer of BufferAllocate, which the device then no longer uses; false for any other. */
NM(jboolean, BufferRelease, jobject buf) {
	void *p = buf ? (*env)->GetDirectBufferAddress(env, buf) : NULL;
	for(int i = 0; p && i < BLOCKS; i++) {
		if(blocks[i] != p) continue;
		if(p == ring) streamOn = 0;
		if(p == displayBuf) displayBuf = NULL;
		free(p);
		blocks[i] = NULL;
		return JNI_TRUE;
	}
	return JNI_FALSE;
}
