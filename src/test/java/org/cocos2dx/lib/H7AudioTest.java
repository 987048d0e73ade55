/*
 * Each check first runs the main looper, where the helpers' posted work and the media player's
 * timed events run, and then the GL looper, where the native callbacks arrive and record
 * "tag,events@thread". Tests that read an object right after a call idle the main looper
 * themselves first. Loopers, static handlers and the shared event lists are reset or replaced
 * around each test so that one test's threads and events never reach the next.
 */
package org.cocos2dx.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.SparseArray;

import com.netease.mhqn.H7;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** H7 as Android starts it, with the audio entry points called as native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class H7AudioTest {
    /**
     * Same list objects as the shadows' static fields, so clearing them here clears what the
     * callbacks write.
     */
    private final List<String> played = ShadowCocos2dxAudioHelper.received;
    private final List<String> recorded = ShadowCocos2dxAudioRecorderHelper.received;
    private ActivityController<H7> game;
    private Looper glLooper;
    private File dir;

    @Before
    public void startGame() throws Exception {
        played.clear();
        recorded.clear();
        // Every data source is given 500 ms of playback and no preparation delay, so one second of
        // main-looper time covers a whole play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Robolectric keeps static fields across tests in one sandbox, so both handlers are
        // cleared and later reads see this test's activity.
        Cocos2dxAudioHelper.sAudioHandler = null;
        Cocos2dxAudioRecorderHelper.sAudioHandler = null;
        game = Robolectric.buildActivity(H7.class).setup();
        // isAlive skips GLThreads left by earlier tests, and orElseThrow fails setup if onCreate
        // started none.
        glLooper = ShadowLooper.getAllLoopers().stream()
                .filter(l -> l.getThread().getName().equals("GLThread") && l.getThread().isAlive())
                .findFirst().orElseThrow();
        dir = Files.createTempDirectory("voice").toFile();
    }

    @After
    public void endGame() throws Exception {
        game.pause().stop().destroy();
        // Joined after destroy quits its looper, so this thread is dead before the next test
        // searches for one.
        glLooper.getThread().join();
    }

    /**
     * The main looper goes first so that events it posts to the GL thread are then run by idling
     * the GL looper; the other order would miss them.
     */
    private void runEvents(Duration playing) {
        shadowOf(getMainLooper()).idleFor(playing);
        shadowOf(glLooper).idle();
    }

    private int playFile(String path) {
        int tag = Cocos2dxAudioHelper.createAudioPlayer();
        Cocos2dxAudioHelper.setPlayFile(tag, path);
        Cocos2dxAudioHelper.play(tag);
        // Idle runs posted work without moving the clock, so playback starts but its 500 ms have
        // not passed.
        shadowOf(getMainLooper()).idle();
        return tag;
    }

    private String voiceFile() throws Exception {
        File file = new File(dir, "voice.amr");
        // Only the file's existence matters: the shadow player takes the length from the info
        // provider, not from these bytes. Each call rewrites the same file.
        Files.write(file.toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n'});
        return file.getPath();
    }

    private static MediaRecorder micOf(int tag) {
        // Reads two private fields by name through the helper's weak reference, so renaming
        // mAudioRecorders or mRecorder breaks it; it gives the recorder field's current value,
        // which is null after a failed prepare.
        Cocos2dxAudioRecorderHelper helper = Cocos2dxAudioRecorderHelper.sAudioHandler.mReference.get();
        SparseArray<Cocos2dxAudioRecorder> recorders = ReflectionHelpers.getField(helper, "mAudioRecorders");
        return ReflectionHelpers.getField(recorders.get(tag), "mRecorder");
    }

    @Test
    public void startCreatesTheHelpersOnTheUiThreadAndTheGLThread() {
        assertEquals(getMainLooper(), Cocos2dxAudioHelper.sAudioHandler.getLooper());
        assertEquals(getMainLooper(), Cocos2dxAudioRecorderHelper.sAudioHandler.getLooper());
        // A one-slot array lets the lambda hand the thread name back; idle returns once the queue
        // is empty, so the name is set before the check.
        String[] ranOn = new String[1];
        game.get().runOnGLThread(() -> ranOn[0] = Thread.currentThread().getName());
        shadowOf(glLooper).idle();
        assertEquals("GLThread", ranOn[0]);
    }

    @Test
    public void playbackCompletesOnTheGLThread() throws Exception {
        int tag = playFile(voiceFile());
        // One second passes the 500 ms length once, so exactly one event is expected, delivered on
        // GLThread.
        runEvents(Duration.ofSeconds(1));
        assertEquals(List.of(tag + ",2@GLThread"), played);
    }

    @Test
    public void missingFileReportsAnErrorAndNeverCompletes() {
        int tag = playFile(new File(dir, "missing.amr").getPath());
        runEvents(Duration.ofSeconds(1));
        // The error event must appear and may repeat, but no other event may be reported for this
        // tag.
        assertTrue(played.contains(tag + ",3@GLThread"));
        assertTrue(played.stream().allMatch(event -> event.equals(tag + ",3@GLThread")));
    }

    @Test
    public void playbackErrorIsReportedAndTheTagPlaysAgain() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo breaks = new ShadowMediaPlayer.MediaInfo(500, 0);
            // The error fires 100 ms in, well before the 500 ms end, so this play never reaches
            // its end.
            breaks.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return breaks;
        });
        int tag = playFile(voiceFile());
        runEvents(Duration.ofSeconds(1));
        // Restored before the new data source is set, so the replay on the same tag gets clean
        // media info; the expected order then shows the errored tag plays again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Cocos2dxAudioHelper.setPlayFile(tag, voiceFile());
        Cocos2dxAudioHelper.play(tag);
        runEvents(Duration.ofSeconds(1));
        assertEquals(List.of(tag + ",3@GLThread", tag + ",2@GLThread"), played);
    }

    @Test
    public void stoppedPlaybackReportsNothingMore() throws Exception {
        int tag = playFile(voiceFile());
        // Stopped before any time passes, so even a full second later no event is reported.
        Cocos2dxAudioHelper.stop(tag);
        runEvents(Duration.ofSeconds(1));
        assertEquals(List.of(), played);
    }

    @Test
    public void removedPlayerIsSilencedAndItsTagIgnored() throws Exception {
        int tag = playFile(voiceFile());
        Cocos2dxAudioHelper.removeAudioPlayer(tag);
        // The tag no longer exists after removal, so this setPlayFile and play must have no
        // effect.
        Cocos2dxAudioHelper.setPlayFile(tag, voiceFile());
        Cocos2dxAudioHelper.play(tag);
        runEvents(Duration.ofSeconds(1));
        assertEquals(List.of(), played);
    }

    @Test
    public void recordingTakesTheMicAndStopOrCancelReleasesIt() {
        String path = new File(dir, "voice.amr").getPath();
        int done = Cocos2dxAudioRecorderHelper.createAudioRecorder();
        Cocos2dxAudioRecorderHelper.record(done, path);
        // record's work runs on the main looper, so it is idled before micOf looks for the
        // recorder.
        shadowOf(getMainLooper()).idle();
        // The first recorder's shadow is kept so its state can still be checked after stop
        // releases it.
        ShadowMediaRecorder mic = shadowOf(micOf(done));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, mic.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, mic.getAudioEncoder());
        assertEquals(8000, mic.getAudioSamplingRate());
        assertEquals(1, mic.getAudioChannels());
        assertEquals(path, mic.getOutputPath());

        // No looper runs between these calls; runEvents handles them, and the expected list has
        // both results in call order on GLThread.
        Cocos2dxAudioRecorderHelper.stop(done);
        int cancelled = Cocos2dxAudioRecorderHelper.createAudioRecorder();
        Cocos2dxAudioRecorderHelper.record(cancelled, path);
        Cocos2dxAudioRecorderHelper.cancel(cancelled);
        runEvents(Duration.ZERO);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertEquals(List.of(done + ",2@GLThread", cancelled + ",3@GLThread"), recorded);
    }

    /** Opens the output file in prepare, as MediaRecorder itself does, so a bad path fails there. */
    @Implements(MediaRecorder.class)
    public static class FileOpeningRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            try {
                // Mode rw creates a missing file, so only a path whose folder is absent or
                // unwritable throws, before the shadow's own prepare changes state.
                new RandomAccessFile(getOutputPath(), "rw").close();
            } catch (IOException e) {
                // prepare here declares no checked exception, so rethrow passes the IOException on
                // unchanged, as MediaRecorder.prepare declares it.
                FileOpeningRecorder.<RuntimeException>rethrow(e);
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void rethrow(Throwable e) throws T {
            throw (T) e;
        }
    }

    @Test
    @Config(shadows = FileOpeningRecorder.class)
    public void recordingToAnUnwritablePathReportsAnErrorAndFreesTheMic() {
        int tag = Cocos2dxAudioRecorderHelper.createAudioRecorder();
        // The gone folder does not exist under the temp directory, so prepare throws.
        Cocos2dxAudioRecorderHelper.record(tag, new File(dir, "gone/voice.amr").getPath());
        runEvents(Duration.ZERO);
        assertEquals(null, micOf(tag));
        assertEquals(List.of(tag + ",4@GLThread"), recorded);
    }

    @Test
    public void removedRecorderReleasesTheMicAndItsTagIsIgnored() {
        int tag = Cocos2dxAudioRecorderHelper.createAudioRecorder();
        Cocos2dxAudioRecorderHelper.record(tag, new File(dir, "voice.amr").getPath());
        shadowOf(getMainLooper()).idle();
        ShadowMediaRecorder mic = shadowOf(micOf(tag));
        // Removed before stop, so stop's tag is unknown and reports nothing; the mic must still be
        // released by removal alone.
        Cocos2dxAudioRecorderHelper.removeAudioRecorder(tag);
        Cocos2dxAudioRecorderHelper.stop(tag);
        runEvents(Duration.ZERO);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertEquals(List.of(), recorded);
    }
}
