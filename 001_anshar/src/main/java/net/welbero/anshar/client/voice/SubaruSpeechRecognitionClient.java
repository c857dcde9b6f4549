/*
 * Listens to the local microphone for a fixed set of phrases. On a match it opens a short window
 * in which shouldMuteOutgoingAudio reports true, and it sends the keyword to the server in a
 * packet. Callers on any thread push 48 kHz frames into a bounded queue. One daemon worker thread
 * drains the queue, runs the speech detector, resamples the audio and feeds a Vosk recognizer,
 * keeping a pre-roll so the start of an utterance is not lost. The worker owns all native
 * resources and utterance state; other threads reach it only through atomic flags plus an
 * interrupt that wakes its poll. The model is looked up under the game directory or a shared one
 * above a versions folder, and if absent it is extracted from a checksummed archive in the mod's
 * resources and then moved into place.
 */
package net.welbero.anshar.client.voice;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.SubaruSpeechRules;
import net.welbero.anshar.network.SubaruVoiceKeywordC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * Runs Vosk and VAD locally on the player's microphone and reports recognized forbidden keywords
 * to the server.
 *
 * <p>The queue is bounded. Under pressure it discards the oldest audio frame.
 */
@Environment(EnvType.CLIENT)
public final class SubaruSpeechRecognitionClient {
    private static final String BUNDLED_MODEL_RESOURCE = "/assets/anshar/vosk/vosk-model-small-cn-0.22.zip";
    private static final String BUNDLED_MODEL_ARCHIVE_ROOT = "vosk-model-small-cn-0.22";
    /**
     * The archive's top-level folder name is what extraction expects inside the staging directory,
     * while the installed copy gets an extra -anshar suffix and does not take that folder's own
     * name.
     */
    private static final String BUNDLED_MODEL_DIRECTORY = BUNDLED_MODEL_ARCHIVE_ROOT + "-anshar";
    /**
     * Lowercase hex SHA-256 of the whole archive resource, compared with HexFormat output before
     * anything is extracted.
     */
    private static final String BUNDLED_MODEL_SHA256 =
            "3af8b0e7e0f835ae9d414ce5df580237a3cfb08d586c9fbbb0f7ff29ad5b14ba";
    /**
     * Extraction caps: 128 zip entries, and 128 × 1024 × 1024 = 134,217,728 bytes written in total
     * across all entries.
     */
    private static final int MAX_BUNDLED_MODEL_ENTRIES = 128;
    private static final long MAX_BUNDLED_MODEL_BYTES = 128L * 1024L * 1024L;
    /**
     * A directory counts as a model only if every one of these paths exists under it as a regular
     * file; no other content is checked.
     */
    private static final List<String> REQUIRED_MODEL_FILES = List.of(
            "am/final.mdl",
            "conf/mfcc.conf",
            "conf/model.conf",
            "graph/Gr.fst",
            "graph/HCLr.fst",
            "graph/disambig_tid.int",
            "graph/phones/word_boundary.int",
            "ivector/final.dubm",
            "ivector/final.ie",
            "ivector/final.mat",
            "ivector/global_cmvn.stats",
            "ivector/online_cmvn.conf",
            "ivector/splice.conf");
    private static final int AUDIO_QUEUE_CAPACITY = 128;
    /**
     * Up to 12 resampled frames are held before speech starts. Two speech frames in a row start an
     * utterance, and 30 non-speech frames in a row end one.
     */
    private static final int PRE_ROLL_FRAMES = 12;
    private static final int SPEECH_START_FRAMES = 2;
    private static final int SPEECH_HANGOVER_FRAMES = 30;
    /**
     * 16,000 × 20 = 320,000 samples, twenty seconds at the 16 kHz rate given to the recognizer,
     * after which an utterance is forced to finish.
     */
    private static final int MAX_UTTERANCE_SAMPLES = 16_000 * 20;
    /**
     * All timings use the System.nanoTime clock: an 800 ms audio gap finalizes an utterance,
     * packets go out at most once per 5 s, each match mutes for 3 s, failed loads retry after 30
     * s, and overflow warnings appear at most every 10 s.
     */
    private static final long IDLE_FINALIZE_NANOS = TimeUnit.MILLISECONDS.toNanos(800);
    private static final long REPORT_COOLDOWN_NANOS = TimeUnit.SECONDS.toNanos(5);
    private static final long MUTE_NANOS = TimeUnit.SECONDS.toNanos(3);
    private static final long MODEL_RETRY_NANOS = TimeUnit.SECONDS.toNanos(30);
    private static final long OVERFLOW_LOG_COOLDOWN_NANOS = TimeUnit.SECONDS.toNanos(10);

    /**
     * Building this instance starts the worker thread when the class is first used; every public
     * static method delegates to it.
     */
    private static final SubaruSpeechRecognitionClient INSTANCE = new SubaruSpeechRecognitionClient();

    /**
     * Filled by submit callers and drained by the worker; setRecognitionActive and stopWorker
     * clear it, so audio queued before a state change is not analysed.
     */
    private final ArrayBlockingQueue<AudioFrame> audioQueue =
            new ArrayBlockingQueue<>(AUDIO_QUEUE_CAPACITY);
    /**
     * These flags carry requests from other threads. The worker reads prepareRequested and
     * resetRequested with getAndSet, so each request is handled once.
     */
    private final AtomicBoolean active = new AtomicBoolean();
    private final AtomicBoolean prepareRequested = new AtomicBoolean();
    private final AtomicBoolean resetRequested = new AtomicBoolean();
    private final Thread worker;
    private final BandLimitedResampler resampler = new BandLimitedResampler();
    /**
     * Holds resampled frames, oldest first, until speech starts, so the frames that triggered the
     * start still reach the recognizer.
     */
    private final Deque<short[]> preRoll = new ArrayDeque<>(PRE_ROLL_FRAMES);

    /**
     * These three fields are volatile because they cross threads; the plain fields below are
     * touched only from the worker loop.
     */
    private volatile boolean running = true;
    private volatile long mutedUntilNanos;
    private volatile long lastOverflowLogNanos;
    private Model model;
    private Recognizer recognizer;
    private SpeechActivityDetector vad;
    /**
     * Zero means a load may be tried at once; otherwise ensureRecognitionResources waits until
     * this time.
     */
    private long nextModelAttemptNanos;
    private long lastReportNanos;
    private long lastAudioNanos;
    private int consecutiveSpeechFrames;
    private int silenceFrames;
    private int utteranceSamples;
    private boolean utteranceActive;
    /**
     * Limits load-failure chat messages to one until a load succeeds or recognition is switched
     * off. modelReadyNotified makes the ready message appear once for the life of this instance.
     */
    private boolean missingModelNotified;
    private boolean modelReadyNotified;

    private SubaruSpeechRecognitionClient() {
        // Daemon, so it does not keep the JVM alive. While inactive it only cycles through 100 ms
        // polls.
        worker = new Thread(this::runWorker, "Anshar Subaru speech recognizer");
        worker.setDaemon(true);
        worker.start();
    }

    /** Starts or stops local microphone analysis. */
    public static void setActive(boolean active) {
        INSTANCE.setRecognitionActive(active);
    }

    /**
     * Requests extraction/validation of the bundled model.
     * The blocking work runs on the recognizer worker thread.
     */
    public static void prepareBundledModel() {
        // Only a flag is set; the interrupt wakes the worker from its poll so the request is seen
        // without waiting for the timeout.
        INSTANCE.prepareRequested.set(true);
        INSTANCE.worker.interrupt();
    }

    /** Submits one 48 kHz client microphone frame without blocking the caller. */
    public static void submit(short[] audio48KhzMono) {
        INSTANCE.submitAudio(audio48KhzMono);
    }

    /**
     * Returns true for a short time after a forbidden phrase has been locally recognized.
     */
    public static boolean shouldMuteOutgoingAudio() {
        // The worker pushes this deadline forward on each match, so the result stays true for up
        // to 3 s after the latest one.
        return System.nanoTime() < INSTANCE.mutedUntilNanos;
    }

    /** Permanently stops the client recognizer and releases all Vosk and VAD native resources. */
    public static void shutdown() {
        INSTANCE.stopWorker();
    }

    private void setRecognitionActive(boolean enabled) {
        // getAndSet returns the old value, so repeating the current state is a no-op and does not
        // disturb a running utterance.
        if (active.getAndSet(enabled) == enabled) {
            return;
        }
        // Audio from the old state is dropped and the worker is woken to apply the reset. When
        // recognition is being turned off, that reset also closes the native model.
        audioQueue.clear();
        resetRequested.set(true);
        worker.interrupt();
    }

    private void submitAudio(short[] audio48KhzMono) {
        if (!active.get() || audio48KhzMono == null || audio48KhzMono.length == 0) {
            return;
        }

        // The copy lets the caller reuse its buffer. The timestamp taken here, not the time the
        // frame is dequeued, drives the idle-gap checks.
        AudioFrame frame = new AudioFrame(Arrays.copyOf(audio48KhzMono, audio48KhzMono.length), System.nanoTime());
        if (audioQueue.offer(frame)) {
            return;
        }
        // Queue full: drop the head, the oldest frame, and retry once, so the newest audio is
        // kept.
        audioQueue.poll();
        audioQueue.offer(frame);
        long now = System.nanoTime();
        if (now - lastOverflowLogNanos >= OVERFLOW_LOG_COOLDOWN_NANOS) {
            lastOverflowLogNanos = now;
            Anshar.LOGGER.warn("Subaru speech recognition fell behind; dropped the oldest buffered audio frame");
        }
    }

    /**
     * Each pass handles pending prepare and reset requests and loads resources if active, then
     * waits up to 100 ms for a frame. An interrupt only restarts the pass, so flags set elsewhere
     * are rechecked at once.
     */
    private void runWorker() {
        try {
            while (running) {
                if (prepareRequested.getAndSet(false)) {
                    prepareModelFiles();
                }
                applyRequestedReset();
                if (active.get()) {
                    ensureRecognitionResources();
                }
                AudioFrame frame;
                try {
                    frame = audioQueue.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                    continue;
                }
                // A reset can arrive during the poll, so it is applied again before the frame is
                // used. Frames are dropped while inactive or while no model is loaded.
                applyRequestedReset();
                if (!active.get() || recognizer == null || vad == null) {
                    continue;
                }
                if (frame == null) {
                    // An empty poll is the only way an utterance ends when frames stop arriving;
                    // it finishes once 800 ms have passed since the last frame's capture time.
                    finishIdleUtterance(System.nanoTime());
                    continue;
                }
                try {
                    processFrame(frame);
                } catch (RuntimeException | LinkageError exception) {
                    // A failing frame closes everything and delays reloading by 30 s, so a
                    // recognizer that fails on every frame is not rebuilt in a tight loop.
                    Anshar.LOGGER.error("Subaru speech recognition failed while processing local audio; reloading the model", exception);
                    closeRecognitionResources();
                    nextModelAttemptNanos = System.nanoTime() + MODEL_RETRY_NANOS;
                }
            }
        } catch (RuntimeException | LinkageError exception) {
            Anshar.LOGGER.error("Subaru client speech recognition worker stopped after an unrecoverable error", exception);
        } finally {
            // Reached when running becomes false or an error escapes, so native resources are
            // released on the thread that uses them.
            closeRecognitionResources();
        }
    }

    private void prepareModelFiles() {
        Path expectedRoot = FabricLoader.getInstance().getGameDir()
                .resolve("vosk-model")
                .toAbsolutePath()
                .normalize();
        // A wake-up interrupt still pending here would make interruptible file channels fail at once.
        Thread.interrupted();
        try {
            // Only installs files; the model is still loaded later by ensureRecognitionResources.
            findOrInstallModel(expectedRoot);
        } catch (IOException exception) {
            Anshar.LOGGER.error("Could not prepare the bundled Subaru Vosk model in {}", preferredModelRoot(expectedRoot), exception);
        }
    }

    private void applyRequestedReset() {
        if (!resetRequested.getAndSet(false)) {
            return;
        }
        // The utterance is always dropped, but resources are closed only when recognition is now
        // off. Clearing the retry time and the notice flag lets the next activation load at once
        // and report failures again.
        resetUtterance();
        if (!active.get()) {
            closeRecognitionResources();
            nextModelAttemptNanos = 0L;
            missingModelNotified = false;
        }
    }

    private void processFrame(AudioFrame frame) {
        // A capture gap of 800 ms or more means the earlier speech ended, so it is finalized
        // before this frame. A lastAudioNanos of zero marks that there is no earlier frame.
        if (lastAudioNanos != 0L && frame.capturedAtNanos() - lastAudioNanos >= IDLE_FINALIZE_NANOS) {
            finishUtterance();
        }
        lastAudioNanos = frame.capturedAtNanos();
        // The detector sees the original 48 kHz frame, and only the recognizer gets the resampled
        // copy. An empty resample result is skipped.
        boolean speech = vad.isSpeech(frame.audio48KhzMono());
        short[] audio16KhzMono = resampler.resample(frame.audio48KhzMono());
        if (audio16KhzMono.length == 0) {
            return;
        }

        // Before speech starts, every frame joins the pre-roll and any non-speech frame resets the
        // run counter. Example: speech, silence, speech does not start an utterance, but speech,
        // speech does.
        if (!utteranceActive) {
            addPreRoll(audio16KhzMono);
            consecutiveSpeechFrames = speech ? consecutiveSpeechFrames + 1 : 0;
            if (consecutiveSpeechFrames < SPEECH_START_FRAMES) {
                return;
            }
            utteranceActive = true;
            silenceFrames = 0;
            // The pre-roll already holds the current frame, so the whole window of up to 12 frames
            // is fed at once. A match resets the utterance and clears this deque, which is why the
            // loop returns immediately.
            for (short[] buffered : preRoll) {
                if (acceptSamples(buffered)) {
                    return;
                }
            }
            preRoll.clear();
            return;
        }

        // On a match the utterance has already been reset, so handling stops here. Otherwise the
        // silence run and the sample cap decide when to finalize.
        if (acceptSamples(audio16KhzMono)) {
            return;
        }
        if (speech) {
            silenceFrames = 0;
        } else if (++silenceFrames >= SPEECH_HANGOVER_FRAMES) {
            finishUtterance();
        }
        // If the silence rule already finished the utterance, utteranceSamples is zero here and
        // this does nothing.
        if (utteranceSamples >= MAX_UTTERANCE_SAMPLES) {
            finishUtterance();
        }
    }

    private boolean acceptSamples(short[] audio16KhzMono) {
        // The count includes pre-roll frames. A completed segment is read with getResult and
        // anything else with getPartialResult, so a keyword can be caught mid-sentence. After a
        // match the reset keeps later partials from matching the same words again.
        utteranceSamples += audio16KhzMono.length;
        boolean complete = recognizer.acceptWaveForm(audio16KhzMono, audio16KhzMono.length);
        String transcript = extractTranscript(complete ? recognizer.getResult() : recognizer.getPartialResult());
        if (!reportForbiddenKeyword(transcript)) {
            return false;
        }
        resetUtterance();
        return true;
    }

    private void finishIdleUtterance(long now) {
        // Compares with the current time because no frame arrived, and does nothing unless an
        // utterance is in progress.
        if (utteranceActive && lastAudioNanos != 0L && now - lastAudioNanos >= IDLE_FINALIZE_NANOS) {
            finishUtterance();
        }
    }

    private void finishUtterance() {
        // getFinalResult is read only when samples were fed to an active utterance; the reset
        // follows whether or not it matched.
        if (recognizer != null && utteranceActive && utteranceSamples > 0) {
            reportForbiddenKeyword(extractTranscript(recognizer.getFinalResult()));
        }
        resetUtterance();
    }

    private void resetUtterance() {
        // The null checks let this run before resources exist or after they are closed. Clearing
        // lastAudioNanos stops the next frame's gap check from finishing an utterance that no
        // longer exists.
        if (recognizer != null) {
            recognizer.reset();
        }
        resampler.reset();
        if (vad != null) {
            vad.reset();
        }
        preRoll.clear();
        lastAudioNanos = 0L;
        consecutiveSpeechFrames = 0;
        silenceFrames = 0;
        utteranceSamples = 0;
        utteranceActive = false;
    }

    private void addPreRoll(short[] audio16KhzMono) {
        // Keeps at most 12 frames by dropping the oldest before adding.
        if (preRoll.size() >= PRE_ROLL_FRAMES) {
            preRoll.removeFirst();
        }
        preRoll.addLast(audio16KhzMono);
    }

    private boolean reportForbiddenKeyword(String transcript) {
        Optional<String> match = SubaruSpeechRules.findForbiddenKeyword(transcript);
        if (match.isEmpty()) {
            return false;
        }
        long now = System.nanoTime();
        // Math.max keeps a later deadline if one is already set. Within 5 s of the last sent
        // report this still returns true, so the caller resets the utterance, but no packet goes
        // out. Example: matches at 0 s, 2 s and 6 s send packets at 0 s and 6 s, and muting lasts
        // until 9 s.
        mutedUntilNanos = Math.max(mutedUntilNanos, now + MUTE_NANOS);
        if (lastReportNanos != 0L && now - lastReportNanos < REPORT_COOLDOWN_NANOS) {
            return true;
        }
        lastReportNanos = now;
        String keyword = match.get();
        class_310 client = class_310.method_1551();
        // The send is deferred through execute rather than made from the worker. At that point it
        // rechecks that recognition is still on, that method_1562 is non-null, and that the packet
        // channel can be sent on.
        client.execute(() -> {
            if (active.get()
                    && client.method_1562() != null
                    && ClientPlayNetworking.canSend(SubaruVoiceKeywordC2SPacket.ID)) {
                ClientPlayNetworking.send(new SubaruVoiceKeywordC2SPacket(keyword));
            }
        });
        return true;
    }

    private boolean ensureRecognitionResources() {
        // Everything is already loaded in the common case. Otherwise at most one attempt runs per
        // 30 s, because the retry time is pushed forward before the attempt and cleared only on
        // success.
        if (model != null && recognizer != null && vad != null) {
            return true;
        }
        long now = System.nanoTime();
        if (now < nextModelAttemptNanos) {
            return false;
        }
        nextModelAttemptNanos = now + MODEL_RETRY_NANOS;
        Path expectedRoot = FabricLoader.getInstance().getGameDir()
                .resolve("vosk-model")
                .toAbsolutePath()
                .normalize();
        Path modelPath;
        try {
            // May extract the archive here, which blocks frame processing until it finishes.
            modelPath = findOrInstallModel(expectedRoot);
        } catch (IOException exception) {
            Path preferredRoot = preferredModelRoot(expectedRoot);
            Anshar.LOGGER.error("Could not install the bundled Subaru Vosk model in {}", preferredRoot, exception);
            notifyModelLoadFailure(preferredRoot);
            return false;
        }

        Model loadedModel = null;
        Recognizer loadedRecognizer = null;
        try {
            loadedModel = new Model(modelPath.toString());
            try {
                // Restrict recognition to the keyword phrases in simplified and traditional spelling,
                // with [unk] catching any other speech.
                loadedRecognizer = new Recognizer(loadedModel, 16_000.0f, """
                        ["死亡 回归","死亡回归","死亡 回歸","轮回","輪回","读档","讀檔","存档点","存檔點","时间 回溯","時間 回溯","时间 倒流","時間 倒流","回到 过去","回到 過去","死后 重来","死後 重來","return by death","return from death","time rewind","rewind time","save load","checkpoint","loop","reload","[unk]"]""");
            } catch (RuntimeException grammarException) {
                // Without the grammar any words can come back, and matching rests on
                // SubaruSpeechRules alone.
                Anshar.LOGGER.warn("Could not apply the Subaru Vosk keyword grammar; using full-model recognition", grammarException);
                loadedRecognizer = new Recognizer(loadedModel, 16_000.0f);
            }
            // Word-level entries are switched off; extractTranscript reads only the text and
            // partial fields.
            loadedRecognizer.setWords(false);
            loadedRecognizer.setPartialWords(false);
            // runWorker treats resources as ready only when the detector, model and recognizer are
            // all non-null.
            vad = new SpeechActivityDetector();
            this.model = loadedModel;
            this.recognizer = loadedRecognizer;
            nextModelAttemptNanos = 0L;
            missingModelNotified = false;
            Anshar.LOGGER.info("Loaded Subaru client speech model from {}", modelPath);
            if (!modelReadyNotified) {
                modelReadyNotified = true;
                sendClientMessage(class_2561.method_43471("wathe.role.subaru.voice.ready"));
            }
            return true;
        } catch (IOException | RuntimeException | LinkageError exception) {
            // Whatever this attempt created is closed, recognizer before the model it was built
            // from. The retry time set above stays, so the next attempt waits 30 s.
            if (loadedRecognizer != null) {
                loadedRecognizer.close();
            }
            if (loadedModel != null) {
                loadedModel.close();
            }
            Anshar.LOGGER.error("Could not initialize Subaru client speech recognition from {}", modelPath, exception);
            notifyModelLoadFailure(modelPath);
            return false;
        }
    }

    private Path findOrInstallModel(Path expectedRoot) throws IOException {
        // An existing complete model wins. The archive is installed only when none is found, into
        // the root chosen by preferredModelRoot.
        Path modelPath = findModelPath(expectedRoot);
        if (modelPath != null) {
            return modelPath;
        }
        return installBundledModel(preferredModelRoot(expectedRoot));
    }

    private static Path installBundledModel(Path modelRoot) throws IOException {
        if (modelRoot == null) {
            throw new IOException("No writable Vosk model directory is available");
        }
        Files.createDirectories(modelRoot);
        Path destination = findBundledModelDestination(modelRoot);
        // A complete managed install is reused as is.
        if (isModelDirectory(destination)) {
            return resolveRealPath(destination);
        }

        // Staging sits inside the target root, so the final move stays on the same file store,
        // where an atomic move is possible. The finally block removes it on success or failure.
        Path stagingRoot = Files.createTempDirectory(modelRoot, ".anshar-vosk-install-");
        try {
            MessageDigest digest = createSha256Digest();
            // The archive is read once only to hash it and then reopened for extraction, so
            // nothing is written from an archive whose checksum does not match.
            try (DigestInputStream verifiedResource = new DigestInputStream(openBundledModelResource(), digest)) {
                verifiedResource.transferTo(OutputStream.nullOutputStream());
            }
            String actualSha256 = HexFormat.of().formatHex(digest.digest());
            if (!BUNDLED_MODEL_SHA256.equals(actualSha256)) {
                throw new IOException("Bundled Vosk model checksum mismatch: " + actualSha256);
            }

            try (InputStream resource = openBundledModelResource()) {
                extractBundledModel(resource, stagingRoot);
            }
            // Only the archive's top folder is moved, and only after all required files are
            // confirmed.
            Path extractedModel = stagingRoot.resolve(BUNDLED_MODEL_ARCHIVE_ROOT);
            if (!isModelDirectory(extractedModel)) {
                throw new IOException("Bundled Vosk model is incomplete after extraction");
            }

            // CREATE_NEW fails if the archive itself already held a file with this marker name.
            Files.writeString(
                    extractedModel.resolve(".anshar-ready"),
                    BUNDLED_MODEL_ARCHIVE_ROOT + "\narchive-sha256=" + BUNDLED_MODEL_SHA256 + "\n",
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW);
            moveModelDirectory(extractedModel, destination);
            Anshar.LOGGER.info("Installed bundled Subaru Vosk model in {}", destination);
            return resolveRealPath(destination);
        } finally {
            deleteTree(stagingRoot);
        }
    }

    private static InputStream openBundledModelResource() throws IOException {
        // A missing resource becomes an IOException, so both install paths report it the same way.
        InputStream resource = SubaruSpeechRecognitionClient.class.getResourceAsStream(BUNDLED_MODEL_RESOURCE);
        if (resource == null) {
            throw new IOException("Missing bundled Vosk model resource " + BUNDLED_MODEL_RESOURCE);
        }
        return resource;
    }

    private static MessageDigest createSha256Digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            // The Java platform requires SHA-256, so its absence is raised as an unchecked error.
            throw new IllegalStateException("This Java runtime does not provide SHA-256", exception);
        }
    }

    private static Path findBundledModelDestination(Path modelRoot) throws IOException {
        // Tries the base name, then -1 through -99, and takes the first candidate that is free or
        // already a complete model. Example: if the base folder exists without am/final.mdl and -1
        // does not exist, -1 is used.
        for (int suffix = 0; suffix < 100; suffix++) {
            String directoryName = suffix == 0 ? BUNDLED_MODEL_DIRECTORY : BUNDLED_MODEL_DIRECTORY + "-" + suffix;
            Path candidate = modelRoot.resolve(directoryName);
            if (!Files.exists(candidate) || isModelDirectory(candidate)) {
                return candidate;
            }
        }
        throw new IOException("Could not reserve a managed Vosk model directory in " + modelRoot);
    }

    private static void extractBundledModel(InputStream resource, Path stagingRoot) throws IOException {
        // After normalize, every entry must fall under stagingRoot/<archive root>, so names that
        // climb out with .. or use another top folder are refused.
        Path expectedArchiveRoot = stagingRoot.resolve(BUNDLED_MODEL_ARCHIVE_ROOT).normalize();
        int entries = 0;
        long extractedBytes = 0L;
        byte[] buffer = new byte[16 * 1024];
        try (ZipInputStream zip = new ZipInputStream(resource)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Directory entries count toward the limit too.
                if (++entries > MAX_BUNDLED_MODEL_ENTRIES) {
                    throw new IOException("Bundled Vosk model contains too many entries");
                }
                Path destination = stagingRoot.resolve(entry.getName()).normalize();
                if (!destination.startsWith(expectedArchiveRoot)) {
                    throw new IOException("Unsafe bundled Vosk model path: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(destination);
                    continue;
                }

                Files.createDirectories(destination.getParent());
                // CREATE_NEW makes a repeated file name in the archive fail instead of overwriting
                // the earlier file.
                try (OutputStream output = Files.newOutputStream(destination, StandardOpenOption.CREATE_NEW)) {
                    int count;
                    while ((count = zip.read(buffer)) >= 0) {
                        if (count == 0) {
                            continue;
                        }
                        extractedBytes += count;
                        // The limit applies to a running total for the whole archive, not to each
                        // entry, and is checked before each chunk is written.
                        if (extractedBytes > MAX_BUNDLED_MODEL_BYTES) {
                            throw new IOException("Bundled Vosk model exceeds the extraction limit");
                        }
                        output.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    private static void moveModelDirectory(Path source, Path destination) throws IOException {
        try {
            Files.move(source, destination, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ignored) {
            // Falls back to a plain move when the file store cannot move the directory atomically.
            Files.move(source, destination);
        }
    }

    private static void deleteTree(Path root) {
        if (root == null || !Files.exists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse path order visits children before their parents, so each directory is
            // already empty when it is deleted. I/O failures are logged rather than thrown.
            paths.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException exception) {
                    Anshar.LOGGER.warn("Could not clean temporary Vosk model path {}", path, exception);
                }
            });
        } catch (IOException exception) {
            Anshar.LOGGER.warn("Could not inspect temporary Vosk model directory {} for cleanup", root, exception);
        }
    }

    private void notifyMissingModel(Path expectedRoot) {
        if (!missingModelNotified) {
            missingModelNotified = true;
            Anshar.LOGGER.warn("Subaru voice keyword recognition is disabled: no Vosk model found in {}", expectedRoot);
            sendClientMessage(class_2561.method_43469("wathe.role.subaru.voice.model_missing", expectedRoot.toString()));
        }
    }

    private void notifyModelLoadFailure(Path modelPath) {
        // Shares the one-shot flag, so a failing model produces one chat message until a load
        // succeeds or recognition is switched off, while the caller logs every failure.
        if (!missingModelNotified) {
            missingModelNotified = true;
            sendClientMessage(class_2561.method_43469("wathe.role.subaru.voice.model_invalid", modelPath.toString()));
        }
    }

    private void sendClientMessage(class_2561 message) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            // Deferred through execute; the message is dropped if field_1724 is null at that
            // point.
            if (client.field_1724 != null) {
                client.field_1724.method_7353(message, false);
            }
        });
    }

    private void closeRecognitionResources() {
        try {
            // The reset runs while the recognizer is still open. Its failure is only logged, so
            // the close calls below still happen, with the recognizer closed before its model.
            resetUtterance();
        } catch (RuntimeException exception) {
            Anshar.LOGGER.warn("Could not reset the Subaru Vosk recognizer during cleanup", exception);
        }
        if (vad != null) {
            vad.close();
            vad = null;
        }
        if (recognizer != null) {
            recognizer.close();
            recognizer = null;
        }
        if (model != null) {
            model.close();
            model = null;
        }
    }

    private void stopWorker() {
        // Does not wait for the worker. The interrupt wakes it, it sees that running is false,
        // leaves its loop and closes resources in its own finally block.
        active.set(false);
        running = false;
        audioQueue.clear();
        worker.interrupt();
    }

    /** Prefers the instance model and falls back to the shared game directory's model. */
    private static Path findModelPath(Path expectedRoot) {
        // Both roots are searched on each call. Example: on Windows, a non-ASCII instance model
        // and an ASCII shared model give the shared one; if neither path is ASCII, the instance
        // model still wins when present.
        Path instanceModel = findModelInRoot(expectedRoot);
        Path sharedModel = findModelInRoot(findSharedModelRoot(expectedRoot));
        // On Windows, a model with a pure ASCII path is preferred over one whose path
        // contains non-ASCII characters.
        if (isWindows()) {
            if (isAsciiPath(instanceModel)) {
                return instanceModel;
            }
            if (isAsciiPath(sharedModel)) {
                return sharedModel;
            }
        }
        return instanceModel != null ? instanceModel : sharedModel;
    }

    private static Path preferredModelRoot(Path expectedRoot) {
        Path sharedRoot = findSharedModelRoot(expectedRoot);
        // The install target moves to the shared root only on Windows, only when the instance path
        // has non-ASCII characters, and only when a shared root exists.
        return isWindows() && !isAsciiPath(expectedRoot) && sharedRoot != null ? sharedRoot : expectedRoot;
    }

    private static Path findModelInRoot(Path root) {
        if (root == null) {
            return null;
        }
        // The root itself may be the model; otherwise the first child directory that is one is
        // used. Files.list has no set order, so with several models the pick is not fixed.
        if (isModelDirectory(root)) {
            return resolveRealPath(root);
        }
        if (!Files.isDirectory(root)) {
            return null;
        }

        try (Stream<Path> children = Files.list(root)) {
            return children
                    .filter(Files::isDirectory)
                    .filter(SubaruSpeechRecognitionClient::isModelDirectory)
                    .map(SubaruSpeechRecognitionClient::resolveRealPath)
                    .findFirst()
                    .orElse(null);
        } catch (IOException exception) {
            Anshar.LOGGER.warn("Could not inspect Vosk model directory {}", root, exception);
            return null;
        }
    }

    /**
     * Resolves the shared vosk-model directory when the game directory follows the
     * versions/<id> instance layout; returns null otherwise.
     */
    private static Path findSharedModelRoot(Path expectedRoot) {
        // Example: for a/versions/pack/vosk-model, the parents are a/versions/pack and a/versions,
        // the name matches versions in any case, and a/vosk-model is returned.
        Path gameDirectory = expectedRoot.getParent();
        Path versionsDirectory = gameDirectory == null ? null : gameDirectory.getParent();
        if (versionsDirectory == null
                || versionsDirectory.getFileName() == null
                || !versionsDirectory.getFileName().toString().equalsIgnoreCase("versions")) {
            return null;
        }
        Path sharedGameDirectory = versionsDirectory.getParent();
        return sharedGameDirectory == null
                ? null
                : sharedGameDirectory.resolve("vosk-model").toAbsolutePath().normalize();
    }

    private static Path resolveRealPath(Path path) {
        try {
            // Falls back to the absolute normalized form when the real path cannot be resolved,
            // for example for a path that does not exist.
            return path.toRealPath();
        } catch (IOException ignored) {
            return path.toAbsolutePath().normalize();
        }
    }

    private static boolean isWindows() {
        // Case-insensitive substring test on os.name; if the property is missing, the system
        // counts as not Windows.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    private static boolean isAsciiPath(Path path) {
        // A null path is not ASCII, so an absent model never wins the Windows preference in
        // findModelPath.
        return path != null && path.toString().chars().allMatch(character -> character <= 127);
    }

    private static boolean isModelDirectory(Path path) {
        // False for null or when any one required file is missing.
        return path != null && REQUIRED_MODEL_FILES.stream().allMatch(relativePath -> Files.isRegularFile(path.resolve(relativePath)));
    }

    /**
     * Extracts the final or partial Vosk transcript. Any failure returns an empty string.
     */
    private static String extractTranscript(String json) {
        if (json == null || json.isBlank()) {
            return "";
        }
        try {
            // Vosk results are JSON objects in which text holds a final result and partial a
            // partial one. When text is absent or null, partial is read instead. A value that
            // cannot be read as a string throws, which also yields the empty string.
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return "";
            }
            JsonElement text = root.getAsJsonObject().get("text");
            if (text == null || text.isJsonNull()) {
                text = root.getAsJsonObject().get("partial");
            }
            return text == null || text.isJsonNull() ? "" : text.getAsString();
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Pairs a copied frame with its capture time on the System.nanoTime clock.
     */
    private record AudioFrame(short[] audio48KhzMono, long capturedAtNanos) {
    }
}
