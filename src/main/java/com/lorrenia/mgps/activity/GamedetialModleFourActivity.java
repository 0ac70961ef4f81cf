/*
 * Shows one game's detail page. It checks for a network, fetches the game's JSON from the store
 * host, and fills the title, follow and download controls from it. From there the user can
 * download, pause, restart and open the game file, follow or unfollow the game, and share it.
 * Every request goes through open, and fetchInBackground calls its callback on the same thread it
 * ran on. The game file lives at filesDir/games/<gameId> and is written first to a .tmp sibling.
 * downloadState is shared by the click handlers and the copy loop, and bean must be set by
 * showGameDetail before any handler that reads it runs.
 */
package com.lorrenia.mgps.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorrenia.mgps.dto.ExtBean;
import com.lorrenia.mgps.dto.GameFromPopoWinBean;
import com.lorrenia.mgps.dto.GamedetialModleFourBean;
import com.wufan.test20181994473877.R;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game detail screen. GamedetialModleFourActivity_ binds the views, forwards the clicks and
 * runs each method below on a background thread or the main thread.
 */
public class GamedetialModleFourActivity extends Activity {

    /** Download states; they index the install button's words. */
    static final int NONE = 0, DOWNLOADING = 1, PAUSED = 2, DONE = 3;

    /**
     * Receives one response body, or null when the request failed.
     */
    interface Callback {
        void onResult(String result);
    }

    String gameId;
    ExtBean extBean;
    boolean autoDown;

    FrameLayout videoLayout;
    LinearLayout slidingTabLayout;
    FrameLayout viewPager;
    TextView stateView;
    LinearLayout appBarLayout;
    LinearLayout titleBarLayout;
    LinearLayout downloadLayout2;
    View titleTransfer;
    Button installButton;
    LinearLayout progressBarLayout;
    LinearLayout installButtonLayout;
    TextView showDownloadButton;
    TextView percentText;
    View nullView;
    ProgressBar buttonProgressBar;
    LinearLayout downloadLayout;
    ImageView searchBack;
    View downloadBg;
    Button titleDownloadView;
    ImageView followImage;
    TextView followButton;
    TextView titleTextView;
    LinearLayout toolbar;
    LinearLayout mainContent;
    LinearLayout loadingLayout;
    LinearLayout loadingFailed;
    Button backButton;
    Button setNetworkButton;
    TextView bgText;
    View downloadLine;
    ImageView searchDetailImage;
    ImageView titleSearchImage;
    ImageView loadingImage;

    GamedetialModleFourBean bean;
    /**
     * Volatile because a click handler writes it while the copy loop may read it on another
     * thread; the loop re-reads it before every buffer, which is how a pause takes effect.
     */
    volatile int downloadState = NONE;
    /**
     * Stays null when the game has no tip; hideTips needs it set.
     */
    PopupWindow popupWindow;

    void initViews() {
        loadGameDetail();
    }

    void loadGameDetail() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // With no active network, the failure panel shows the settings button and no request is
        // sent.
        if (manager.getActiveNetworkInfo() == null) {
            showNetworkError();
            return;
        }
        // The loading panel replaces whatever panel was up, so a reload after a failure goes
        // through the same steps.
        showLoading();
        fetchInBackground("detail", gameId, new Callback() {
            @Override
            public void onResult(String result) {
                // Null covers both a non-200 answer, such as an unknown game id, and a connection
                // error; either one shows the failure panel without the settings button.
                if (result == null) {
                    showLoadFailed();
                } else {
                    showGameDetail(new Gson().fromJson(result, GamedetialModleFourBean.class));
                }
            }
        });
    }

    /**
     * GETs host + path + "?gameId=" + gameId and hands the body on, or null when the answer is
     * not 200 or the request fails.
     */
    void fetchInBackground(String path, String gameId, Callback callback) {
        String result = null;
        try {
            HttpURLConnection connection = open(path + "?gameId=" + gameId);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // A size of -1 makes copy read to the end whatever downloadState is, and it
                // reports no progress.
                copy(connection.getInputStream(), body, -1);
                result = body.toString("UTF-8");
            }
        } catch (IOException e) {
            result = null;
        }
        callback.onResult(result);
    }

    void showGameDetail(GamedetialModleFourBean bean) {
        // Stored first because refreshFollowState, the later click handlers and the follow
        // callback all read this.bean.
        this.bean = bean;
        setTitleText(bean.gameName);
        refreshTitleBar();
        refreshFollowState();
        // Must run before checkAutoDownload: it turns NONE into DONE when the file already exists,
        // so an auto download never fetches a finished game again.
        refreshDownloadButton();
        updateDownloadCount();
        showContent();
        hideLoading();
        if (bean.popoWin != null) {
            showPopoWin(bean.popoWin);
        }
        checkAutoDownload(autoDown);
    }

    void setTitleText(String text) {
        titleTextView.setText(text);
    }

    void refreshTitleBar() {
        titleBarLayout.setVisibility(View.VISIBLE);
    }

    void showLoading() {
        showOnly(loadingLayout);
    }

    void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    void showContent() {
        showOnly(mainContent);
    }

    void showLoadFailed() {
        showOnly(loadingFailed);
        setNetworkButton.setVisibility(View.GONE);
    }

    void showNetworkError() {
        showOnly(loadingFailed);
        setNetworkButton.setVisibility(View.VISIBLE);
    }

    private void showOnly(View shown) {
        // Leaves exactly one of the three panels visible; the title bar and the download views are
        // left as they are.
        for (View view : new View[]{loadingLayout, loadingFailed, mainContent}) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
    }

    void reload() {
        loadGameDetail();
    }

    void openNetworkSettings() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    void onBackIconClick() {
        finish();
    }

    void onBackImageClick() {
        finish();
    }

    void onBackButtonClick() {
        finish();
    }

    void onInstallClick() {
        // A pause only flips the state. The running copy loop sees it at its next check and
        // returns early, leaving the .tmp file behind.
        if (downloadState == DOWNLOADING) {
            downloadState = PAUSED;
            refreshDownloadButton();
        } else if (downloadState == DONE) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            startActivity(intent.setDataAndType(Uri.fromFile(gameFile()), "application/octet-stream"));
        } else {
            // Both NONE and PAUSED come here.
            loadDownloadTask();
        }
    }

    /**
     * This handler and the three below all behave as the install button.
     */
    void onDownloadLayoutClick() {
        onInstallClick();
    }

    void onDownloadViewClick() {
        onInstallClick();
    }

    void onDownImageClick() {
        onInstallClick();
    }

    void onProgressLayoutClick() {
        onInstallClick();
    }

    /**
     * Streams the game into its .tmp file until it is complete or the state leaves DOWNLOADING
     * (a pause), then renames it. A paused download starts again from the first byte.
     */
    void loadDownloadTask() {
        // Set before any I/O, so the button shows its downloading word and the progress bar
        // appears at once.
        downloadState = DOWNLOADING;
        refreshDownloadButton();
        File file = gameFile();
        File tmp = new File(file.getPath() + ".tmp");
        try {
            // Creates filesDir/games when it is missing; FileOutputStream cannot create the folder
            // itself.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = open(bean.downUrl);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 answer is thrown, so it ends in the same failure branch as a lost
                // connection.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long size = connection.getContentLength();
            OutputStream out = new FileOutputStream(tmp);
            long done;
            try {
                done = copy(connection.getInputStream(), out, size);
            } finally {
                out.close();
            }
            // A state that is still DOWNLOADING means the loop reached the end of the stream.
            // After a pause the state is PAUSED and nothing more happens here.
            if (downloadState == DOWNLOADING) {
                // The rename happens only when the byte count equals the stated Content-Length;
                // for a 1048576-byte game, done must be exactly 1048576. A short stream or a
                // failed rename goes to the failure branch.
                if (done != size || !tmp.renameTo(file)) {
                    throw new EOFException(tmp.getPath());
                }
                updateDownloadState(DONE);
                updateDownloadCount();
            }
        } catch (IOException e) {
            // On failure the state goes back to NONE; refreshDownloadButton shows DONE instead
            // only if the final file exists from before.
            updateDownloadState(NONE);
            showToast(getString(R.string.download_failed));
        }
    }

    /**
     * Copies in to out and closes in. With a size, stops when the download is no longer running
     * and reports the percent done as it changes. Returns the bytes copied.
     */
    private long copy(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int percent = -1;
        try {
            // The state is checked before each read, so after a pause the buffer already read is
            // still written and then the loop stops.
            for (int n; (size < 0 || downloadState == DOWNLOADING) && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // The integer percent is reported only when it changes. With size 1048576, after
                // 8192 bytes 819200/1048576 gives 0, which differs from the starting -1, so 0% is
                // shown once. The size > 0 test also avoids dividing by zero or by -1.
                if (size > 0 && done * 100 / size != percent) {
                    percent = (int) (done * 100 / size);
                    updateProgress(percent);
                }
            }
        } finally {
            in.close();
        }
        return done;
    }

    private HttpURLConnection open(String path) throws IOException {
        // The path is appended to the host setting as it is, so both the API paths and downUrl are
        // relative to that setting.
        return (HttpURLConnection) new URL(getString(R.string.host) + path).openConnection();
    }

    File gameFile() {
        return new File(getFilesDir(), "games/" + gameId);
    }

    void updateProgress(int percent) {
        buttonProgressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }

    void updateDownloadState(int state) {
        downloadState = state;
        refreshDownloadButton();
    }

    void refreshDownloadButton() {
        // NONE with the file on disk is promoted to DONE, which is how a game downloaded on an
        // earlier visit shows as done; every other state is kept.
        if (downloadState == NONE && gameFile().exists()) {
            downloadState = DONE;
        }
        updateInstallButton();
        updateProgressLayout();
    }

    void updateInstallButton() {
        // downloadState is the index into this array, so install_words needs an entry for each of
        // the four states.
        installButton.setText(getResources().getStringArray(R.array.install_words)[downloadState]);
    }

    void updateProgressLayout() {
        // The bar stays up while paused, keeping the last percent on screen.
        boolean shown = downloadState == DOWNLOADING || downloadState == PAUSED;
        progressBarLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    void updateDownloadCount() {
        int count = 0;
        // list() gives null when the games folder does not exist yet, which counts as 0.
        // Unfinished .tmp files are skipped, so games/1 plus games/2.tmp shows 1.
        String[] names = gameFile().getParentFile().list();
        if (names != null) {
            for (String name : names) {
                if (!name.endsWith(".tmp")) {
                    count++;
                }
            }
        }
        showDownloadButton.setText(String.valueOf(count));
    }

    void checkAutoDownload(boolean autoDown) {
        if (autoDown && downloadState == NONE) {
            loadDownloadTask();
        }
    }

    void onFollowLayoutClick() {
        requestFollow();
    }

    void requestFollow() {
        fetchInBackground("follow", gameId, new Callback() {
            @Override
            public void onResult(String result) {
                if (result == null) {
                    showToast(getString(R.string.failed));
                    return;
                }
                // The store answers with the new state as text; anything other than exactly "true"
                // counts as not followed.
                bean.followed = "true".equals(result);
                showFollowSuccess();
                refreshFollowState();
            }
        });
    }

    void showFollowSuccess() {
        showToast(getString(bean.followed ? R.string.followed : R.string.unfollowed));
    }

    void refreshFollowState() {
        followButton.setText(bean.followed ? R.string.followed : R.string.follow);
        followImage.setImageResource(bean.followed ? R.color.followed : R.color.not_followed);
    }

    void onShareClick() {
        loadShareData();
    }

    void onShareTwoClick() {
        loadShareData();
    }

    void loadShareData() {
        fetchInBackground("share", gameId, new Callback() {
            @Override
            public void onResult(String result) {
                if (result == null) {
                    showToast(getString(R.string.failed));
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
                // The whole body becomes the shared text, inside a chooser with no title.
                startActivity(Intent.createChooser(send.putExtra(Intent.EXTRA_TEXT, result), null));
            }
        });
    }

    void showPopoWin(GameFromPopoWinBean bean) {
        TextView tip = new TextView(this);
        tip.setText(bean.content);
        tip.setBackgroundResource(R.color.tip);
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(tip, wrap, wrap);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
        hideTips();
    }

    void hideTips() {
        // Uses popupWindow directly, so it only works after showPopoWin has created one.
        popupWindow.dismiss();
    }

    void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
