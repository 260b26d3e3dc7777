package org.sylelin.camera

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Process
import android.util.Log
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Captures microphone audio on a dedicated thread and encodes it to AAC with a
 * `MediaCodec`, handing the encoded output to a [Sink].
 *
 * Reading PCM, feeding the codec and draining its output all happen on the capture
 * thread, so [Sink] callbacks fire there; [Sink.onAudioDone] and [Sink.onAudioError]
 * may also fire on the thread that calls [prepare], [start] or [finish].
 */
class RoundAudioCapture(
    private val sink: Sink,
    private val sampleRate: Int,
    private val channelCount: Int,
    private val bitrateBps: Int
) {

    interface Sink {
        /** Codec output format is ready. */
        fun onAudioFormat(format: MediaFormat)

        /** A codec output sample is ready. The buffer belongs to the codec — copy if it must outlive the call. */
        fun onAudioSample(buffer: ByteBuffer, info: MediaCodec.BufferInfo)

        /** Audio capture has ended or was given up. */
        fun onAudioDone()

        fun onAudioError(message: String)
    }

    private var recorder: AudioRecord? = null
    private var codec: MediaCodec? = null
    private val running = AtomicBoolean(false)
    private var captureThread: Thread? = null
    private var ptsOffsetUs: Long = 0
    private var framesQueued: Long = 0

    /**
     * Construct the AudioRecord + AAC encoder pair. Returns false on any setup error.
     */
    fun prepare(): Boolean {
        return try {
            val channelConfig = if (channelCount == 2) CHANNEL_IN_STEREO else CHANNEL_IN_MONO

            val format = MediaFormat().apply {
                setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC)
                setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate)
                setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount)
                setInteger(MediaFormat.KEY_BIT_RATE, bitrateBps)
                setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 20 * 1024)
                setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            }
            val newCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).apply {
                configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }
            codec = newCodec

            var minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelConfig, ENCODING)
            // A zero or negative result means the size query failed, so a fixed fallback is used.
            if (minBuffer <= 0) minBuffer = 3584
            // At least 48 KiB; larger minimums are rounded to 2 KiB blocks and doubled.
            val bufferBytes = if (minBuffer > 48 * 1024) ((minBuffer / 2048) + 1) shl 12 else 48 * 1024
            val newRecorder = AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                ENCODING,
                bufferBytes
            )
            // Stored before the state check so that releaseQuietly in the catch also frees a
            // recorder that failed to initialize.
            recorder = newRecorder
            if (newRecorder.state != AudioRecord.STATE_INITIALIZED) {
                throw IllegalStateException("AudioRecord failed to initialize")
            }
            true
        } catch (e: Throwable) {
            Log.e(TAG, "audio prepare failed", e)
            sink.onAudioError("audio prepare: ${e.message}")
            releaseQuietly()
            false
        }
    }

    /**
     * Start the codec + audio thread. [ptsOffsetUs] is added to every audio timestamp.
     */
    fun start(ptsOffsetUs: Long) {
        // Without a prepared codec this returns silently: no error and no onAudioDone.
        val localCodec = codec ?: return
        try {
            localCodec.start()
        } catch (e: Throwable) {
            Log.e(TAG, "audio codec start failed", e)
            sink.onAudioError("audio codec start: ${e.message}")
            sink.onAudioDone()
            return
        }
        try {
            recorder?.startRecording()
        } catch (e: Throwable) {
            Log.e(TAG, "AudioRecord.startRecording failed", e)
            sink.onAudioError("AudioRecord start: ${e.message}")
            sink.onAudioDone()
            return
        }
        // Set before the thread starts so that the first pts() already includes the offset.
        this.ptsOffsetUs = ptsOffsetUs
        running.set(true)
        val t = Thread(::captureLoop, "HeliCamAudio")
        captureThread = t
        t.start()
    }

    /**
     * Stop capture and wait up to three seconds for the audio thread to flush the
     * final buffer, emit its EOS and release its resources.
     */
    fun finish() {
        // A null thread means start never launched capture, so resources are freed here instead of
        // in captureLoop.
        val t = captureThread
        if (t == null) {
            releaseQuietly()
            sink.onAudioDone()
            return
        }
        // Cleared before stopping the recorder, so a read that returns nothing after stop() makes
        // the loop exit instead of retrying.
        running.set(false)
        try {
            recorder?.stop()
        } catch (e: Throwable) { /* ignored; the thread still sees !running */ }
        try {
            t.join(3000L)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        if (t.isAlive) {
            Log.w(TAG, "audio capture thread did not stop in time")
            // Recorder/codec are left alone — the thread still references them.
            sink.onAudioDone()
            return
        }
        // Thread exited cleanly; resources already released inside captureLoop.
    }

    // ─── internal thread ───────────────────────────────────────────

    private fun captureLoop() {
        // Raised priority reduces the chance of the recorder buffer overrunning while the codec is
        // being fed.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        val localRecorder = recorder ?: run { sink.onAudioDone(); return }
        val localCodec = codec ?: run { sink.onAudioDone(); return }

        val readBuf = ByteBuffer.allocateDirect(2048)
        val info = MediaCodec.BufferInfo()

        try {
            while (running.get()) {
                readBuf.clear()
                val n = localRecorder.read(readBuf, readBuf.capacity())
                // Empty or failed reads are retried while running; they end the loop only once
                // running is cleared.
                if (n <= 0) {
                    if (!running.get()) break
                    continue
                }
                feedCodec(localCodec, readBuf, n, endOfStream = false)
                drainCodec(localCodec, info)
            }
        } catch (e: Throwable) {
            Log.e(TAG, "audio capture loop failed", e)
            sink.onAudioError("audio loop: ${e.message}")
        } finally {
            try { localRecorder.stop() } catch (e: Throwable) { Log.w(TAG, "AudioRecord.stop failed", e) }
            try {
                feedCodec(localCodec, readBuf, 0, endOfStream = true)
            } catch (e: Throwable) { Log.e(TAG, "audio EOS queue failed", e) }
            drainToEos(localCodec, info)
            localRecorder.release()
            try { localCodec.stop() } catch (e: Throwable) { Log.w(TAG, "audio codec stop failed", e) }
            localCodec.release()
            // Cleared so that a later finish or releaseQuietly does not touch released objects.
            codec = null
            recorder = null
            sink.onAudioDone()
        }
    }

    private fun feedCodec(codec: MediaCodec, buf: ByteBuffer, n: Int, endOfStream: Boolean) {
        // Chunks bigger than the codec's input buffer are split across several input
        // buffers; the EOS call queues a single buffer carrying the flag.
        var remaining = n
        // After three failed 10 ms waits the rest of the chunk is dropped. framesQueued is not
        // advanced, so later timestamps skip that audio.
        var starvation = 0
        while (true) {
            val idx = codec.dequeueInputBuffer(if (endOfStream) 50_000L else 10_000L)
            if (idx < 0) {
                // While waiting for an EOS buffer, ready output is drained so input buffers can free
                // up; the EOS wait shares the starvation limit.
                if (endOfStream) drainCodec(codec, MediaCodec.BufferInfo())
                starvation++
                if (starvation >= 3) {
                    Log.w(TAG, "audio input buffer starved — chunk dropped")
                    return
                }
                continue
            }
            // With no input buffer available, whatever remains of the chunk is dropped.
            val inBuf = codec.getInputBuffer(idx) ?: return
            inBuf.clear()
            val canCopy = remaining.coerceAtMost(inBuf.remaining())
            if (canCopy > 0) {
                val savedLimit = buf.limit()
                // The limit is narrowed so that put copies only canCopy bytes and advances buf's
                // position past them for the next slice.
                buf.limit(buf.position() + canCopy)
                inBuf.put(buf)
                buf.limit(savedLimit)
            }
            codec.queueInputBuffer(
                idx, 0, canCopy, pts(), if (endOfStream) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0
            )
            // Two bytes per sample per channel. For example, 2048 stereo bytes are 512 frames.
            val samplesConsumed = canCopy / (2 * channelCount) // 16-bit PCM
            framesQueued += samplesConsumed
            remaining -= canCopy
            if (!endOfStream && remaining <= 0) break
            // The EOS buffer is queued only once.
            if (endOfStream) break
        }
    }

    private fun drainCodec(codec: MediaCodec, info: MediaCodec.BufferInfo) {
        while (true) {
            // A zero timeout keeps the capture loop from blocking: it drains only output that is
            // already ready.
            val outIdx = codec.dequeueOutputBuffer(info, 0)
            when {
                outIdx == MediaCodec.INFO_TRY_AGAIN_LATER -> return
                outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> sink.onAudioFormat(codec.outputFormat)
                outIdx >= 0 -> {
                    val outBuf = codec.getOutputBuffer(outIdx)
                    if (outBuf != null && info.size > 0 &&
                        (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        sink.onAudioSample(outBuf, info)
                    }
                    codec.releaseOutputBuffer(outIdx, false)
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return
                }
            }
        }
    }

    private fun drainToEos(codec: MediaCodec, info: MediaCodec.BufferInfo) {
        // The drain is bounded at 5 seconds so that teardown always reaches release and
        // onAudioDone.
        val deadline = System.nanoTime() + 5_000_000_000L
        while (System.nanoTime() < deadline) {
            val outIdx = codec.dequeueOutputBuffer(info, 10_000)
            when {
                outIdx == MediaCodec.INFO_TRY_AGAIN_LATER -> continue
                outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> sink.onAudioFormat(codec.outputFormat)
                outIdx >= 0 -> {
                    val outBuf = codec.getOutputBuffer(outIdx)
                    if (outBuf != null && info.size > 0 &&
                        (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        sink.onAudioSample(outBuf, info)
                    }
                    codec.releaseOutputBuffer(outIdx, false)
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return
                }
            }
        }
        Log.w(TAG, "audio EOS drain timed out")
    }

    /**
     * Timestamps come from the count of queued frames, not the wall clock. For example, 24000
     * frames at 48000 Hz give offset + 500000 µs.
     */
    private fun pts(): Long = ptsOffsetUs + (framesQueued * 1_000_000L / sampleRate)

    private fun releaseQuietly() {
        // Release errors are swallowed so that both objects are always attempted and nulled.
        try { recorder?.release() } catch (e: Throwable) { /* already gone */ }
        recorder = null
        try { codec?.release() } catch (e: Throwable) { /* already gone */ }
        codec = null
    }

    companion object {
        private const val TAG = "HeliCam"
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val CHANNEL_IN_MONO = AudioFormat.CHANNEL_IN_MONO
        private const val CHANNEL_IN_STEREO = AudioFormat.CHANNEL_IN_STEREO
    }
}
