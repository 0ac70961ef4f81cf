package com.lorrenia.mgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.lorrenia.mgps.dto.ExtBean;
import com.wufan.test20181994473877.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class GamedetialModleFourActivityTest {

    private StoreServer store;
    /**
     * The last screen opened; the helpers below read from it.
     */
    private GamedetialModleFourActivity_ activity;

    @Before
    public void startStore() throws IOException {
        store = StoreServer.start(8089);
    }

    @After
    public void stopStore() {
        store.stop();
    }

    private GamedetialModleFourActivity_ open(String gameId, boolean autoDown) {
        Intent intent = GamedetialModleFourActivity_.intentBuilder(RuntimeEnvironment.getApplication())
                .withGameId(gameId).withAutoDown(autoDown).get();
        // setup runs create, start and resume and makes the window visible, so isShown can become
        // true; the detail load is still pending when this returns.
        activity = Robolectric.buildActivity(GamedetialModleFourActivity_.class, intent).setup().get();
        return activity;
    }

    /** Runs the main thread's work, and lets the background's go on, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s, before the final assert fails the test; idle
        // runs only the main-thread work that is already due.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private void awaitContent() throws Exception {
        await(() -> activity.mainContent.isShown());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void opensTheGame() throws Exception {
        open("1", false);
        awaitContent();
        // Space Racer is the name the server gives game 1.
        assertEquals("Space Racer", text(R.id.title_textview));
        assertTrue(activity.titleBarLayout.isShown());
        assertFalse(activity.loadingLayout.isShown());
    }

    @Test
    public void unknownGameShowsLoadFailedWithReload() throws Exception {
        open("99", false);
        // The server answers 404 for id 99, so the fetch gives null and the screen shows the
        // failure panel without the settings button.
        await(() -> activity.loadingFailed.isShown());
        assertTrue(activity.findViewById(R.id.relodingimag).isShown());
        assertFalse(activity.setNetworkButton.isShown());
    }

    @Test
    public void reloadShowsTheGameOnceTheStoreAnswers() throws Exception {
        // With the server down, the first load fails on the connection; the restart on the same
        // port lets the reload succeed.
        store.stop();
        open("1", false);
        await(() -> activity.loadingFailed.isShown());
        store = StoreServer.start(8089);
        tap(R.id.relodingimag);
        awaitContent();
        assertFalse(activity.loadingFailed.isShown());
        assertEquals("Space Racer", text(R.id.title_textview));
    }

    @Test
    public void noNetworkOffersTheNetworkSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, loadGameDetail shows the settings button without sending any
        // request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("1", false);
        await(() -> activity.setNetworkButton.isShown());
        tap(R.id.setNetwork);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachBackFinishes() {
        for (int id : new int[]{R.id.iv_back, R.id.back_image, R.id.iv_backx}) {
            // A new screen each round, since the previous one is finishing.
            open("1", false);
            tap(id);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void downloadsTheGameToTheEnd() throws Exception {
        open("1", false);
        awaitContent();
        tap(R.id.instalButtomButn);
        await(() -> text(R.id.instalButtomButn).equals("Open"));
        // 1048576 is game 1's full size, and the last percent reported is 100.
        assertEquals(1048576, activity.gameFile().length());
        assertEquals("100%", text(org.ppsspp.ppsspp.R.id.percent));
        // Only games/1 is in the folder after the rename, because the .tmp name is gone.
        assertEquals("1", text(R.id.butn_showdownload));
        assertFalse(activity.progressBarLayout.isShown());
    }

    @Test
    public void pausesAndContinues() throws Exception {
        // Game 2's 64 MiB keeps the copy running long enough to be paused.
        open("2", false);
        awaitContent();
        File tmp = new File(activity.gameFile() + ".tmp");
        tap(R.id.downloadLayout);
        // The .tmp file appears once loadDownloadTask has opened its output, so the download is
        // under way.
        while (!tmp.exists()) {
            Thread.sleep(1);
        }
        tap(R.id.progress_layout);
        // Continue is the word for PAUSED.
        await(() -> text(R.id.instalButtomButn).equals("Continue"));
        // Gives the copy loop time to see the pause and stop writing.
        Thread.sleep(100);
        assertTrue(tmp.length() < 67108864);
        assertFalse(activity.gameFile().exists());
        assertTrue(activity.findViewById(R.id.progress_layout).isShown());
        // The restart begins from the first byte and must run to the full 67108864 bytes.
        tap(R.id.downImage);
        await(() -> text(R.id.instalButtomButn).equals("Open"));
        assertEquals(67108864, activity.gameFile().length());
    }

    @Test
    public void opensADownloadedGame() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "games/1");
        // Both calls are true only when the files folder does not yet hold games/1.
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        open("1", false);
        awaitContent();
        // An empty file is enough: refreshDownloadButton promotes NONE to DONE because the file
        // exists.
        assertEquals("Open", text(R.id.instalButtomButn));
        tap(R.id.title_normal_download_cdv);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("application/octet-stream", view.getType());
    }

    @Test
    public void failedDownloadGoesBackToDownload() throws Exception {
        open("1", false);
        awaitContent();
        // Stopped after the detail has loaded, so only the download request fails.
        store.stop();
        tap(R.id.instalButtomButn);
        await(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Download", text(R.id.instalButtomButn));
        assertFalse(activity.progressBarLayout.isShown());
    }

    @Test
    public void downloadsByItselfOnlyWhenAsked() throws Exception {
        open("1", false);
        awaitContent();
        // Two seconds of looper time and a short sleep leave room for any download to begin; with
        // autoDown false, none does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        assertEquals(GamedetialModleFourActivity.NONE, activity.downloadState);
        open("1", true);
        awaitContent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> text(R.id.instalButtomButn).equals("Open"));
    }

    @Test
    public void followsThenUnfollows() throws Exception {
        open("1", false);
        awaitContent();
        tap(R.id.followLayout);
        // Each tap toggles the game in the server's follows set, and the "true" or "false" reply
        // drives the toast and the button text.
        await(() -> "Followed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Followed", text(R.id.followButton));
        assertTrue(store.follows.contains("1"));
        tap(R.id.followLayout);
        await(() -> "Unfollowed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Follow", text(R.id.followButton));
        assertTrue(store.follows.isEmpty());
    }

    @Test
    public void sharesTheStoresTextOrSaysItFailed() throws Exception {
        open("1", false);
        awaitContent();
        tap(R.id.share);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Space Racer http://127.0.0.1:8089/file?gameId=1", send.getStringExtra(Intent.EXTRA_TEXT));
        store.stop();
        tap(R.id.shareTwo);
        // A failed share request shows a toast and starts nothing.
        await(() -> "Request failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showsTheTipForFourSeconds() throws Exception {
        open("1", false);
        await(() -> activity.popupWindow != null && activity.popupWindow.isShowing());
        assertEquals("New levels this week!", ((TextView) activity.popupWindow.getContentView()).getText().toString());
        // Advances the main looper's clock by four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(activity.popupWindow.isShowing());
        open("2", false);
        awaitContent();
        // Game 2 has no tip, so popupWindow is never created on this new screen.
        assertNull(activity.popupWindow);
    }

    @Test
    public void startsForResultWithItsExtras() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ExtBean extBean = new ExtBean();
        GamedetialModleFourActivity_.intentBuilder(host)
                .withGameId("1").withExtBean(extBean).withAutoDown(true).startForResult(7);
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        GamedetialModleFourActivity_ screen =
                Robolectric.buildActivity(GamedetialModleFourActivity_.class, started.intent).create().get();
        assertEquals("1", screen.gameId);
        // Expects the very same ExtBean instance, not a copy.
        assertSame(extBean, screen.extBean);
        assertTrue(screen.autoDown);
    }

    public static class ResultFragment extends Fragment {
        /**
         * The request code delivered back to this fragment.
         */
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void startsForResultFromAFragment() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ResultFragment fragment = new ResultFragment();
        host.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        new GamedetialModleFourActivity_.IntentBuilder(fragment).withGameId("1").startForResult(7);
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The result goes through the host activity and must reach the fragment with its own
        // request code 7.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(7, fragment.requestCode);
    }

    @Test
    public void newIntentKeepsTheExtrasItLacks() {
        open("1", true);
        // The new intent carries only gameId, so gameId changes while autoDown keeps its earlier
        // true.
        activity.setIntent(new Intent().putExtra("gameId", "2"));
        assertEquals("2", activity.gameId);
        assertTrue(activity.autoDown);
    }
}
