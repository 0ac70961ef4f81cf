/*
 * Wraps a game detail screen's activity so that it reads its launch extras into fields, finds its
 * views, wires click handlers and moves marked methods onto worker or main threads. onCreate loads
 * the extras before the superclass runs, and the later setContentView call fires onViewChanged,
 * which binds view fields, attaches listeners and finally calls initViews. Background methods send
 * the superclass body to BackgroundExecutor, and UI methods post the superclass body through
 * UiThreadExecutor. The nested IntentBuilder writes extras under the same keys that loadExtras
 * reads, and starts the screen from an activity, a plain context or either kind of fragment.
 */
package com.lorrenia.mgps.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.mgps.dto.ExtBean;
import com.lorrenia.mgps.dto.GameFromPopoWinBean;
import com.lorrenia.mgps.dto.GamedetialModleFourBean;
import com.wufan.test20181994473877.R;

import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Each overridden hook calls the superclass body through GamedetialModleFourActivity_.super, so
 * the screen's logic stays in the parent class and this class only adds threading and view
 * binding.
 */
public final class GamedetialModleFourActivity_ extends GamedetialModleFourActivity implements HasViews, OnViewChangedListener {

    /**
     * One notifier per instance holds the listeners that setContentView notifies; this activity
     * registers itself in it during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier as the current one, so the registration in init_ goes
        // into it and not into whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so gameId, extBean and autoDown are already set when the
        // superclass onCreate reads them.
        init_(savedInstanceState);
        // View fields are still null at this point, because they are only bound once
        // setContentView below notifies the listener.
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier, so a nested or later binding does not register into this
        // instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which leads to onViewChanged; that is
        // where every view field is first assigned.
        setContentView(R.layout.gamedetial_modle_four_activity);
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this activity to the notifier installed just before in onCreate, which is what
        // makes setContentView reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads extras from the intent that started the activity; setIntent repeats this when a
        // new intent arrives.
        loadExtras(getIntent().getExtras());
    }

    private void loadExtras(Bundle extras) {
        // A launch without extras leaves all three fields at their defaults. Each key is checked
        // separately, so a missing key keeps the field's current value instead of resetting it.
        if (extras != null) {
            if (extras.containsKey("gameId")) {
                this.gameId = extras.getString("gameId");
            }
            if (extras.containsKey("extBean")) {
                // The value is cast to ExtBean, so a serializable of any other type stored under
                // this key throws ClassCastException here.
                this.extBean = (ExtBean) extras.getSerializable("extBean");
            }
            if (extras.containsKey("autodown")) {
                // The key is the lowercase "autodown", matching withAutoDown; an intent that uses
                // a differently cased key leaves autoDown unchanged.
                this.autoDown = extras.getBoolean("autodown");
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The generic return type is inferred from the assignment, so a layout view of the wrong
        // class fails with ClassCastException where the field is assigned.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three setContentView overloads notifies after the layout is in place, so
        // setting content again reruns all view binding, listener wiring and initViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the replacement intent; keys absent from it keep the values from
        // the earlier intent.
        loadExtras(getIntent().getExtras());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id not in the current layout yields null, so these fields can be null and the
        // listener blocks below check before wiring.
        videoLayout = hasViews.internalFindViewById(R.id.videolayout);
        slidingTabLayout = hasViews.internalFindViewById(R.id.tabs);
        viewPager = hasViews.internalFindViewById(R.id.viewPager);
        stateView = hasViews.internalFindViewById(R.id.stauView);
        appBarLayout = hasViews.internalFindViewById(R.id.appBarLayout);
        titleBarLayout = hasViews.internalFindViewById(R.id.title_bar_layout);
        downloadLayout2 = hasViews.internalFindViewById(R.id.downloadRLayout2);
        titleTransfer = hasViews.internalFindViewById(R.id.titleTransfer);
        installButton = hasViews.internalFindViewById(R.id.instalButtomButn);
        progressBarLayout = hasViews.internalFindViewById(R.id.progressbarLayout);
        installButtonLayout = hasViews.internalFindViewById(R.id.instalbutnLayout);
        showDownloadButton = hasViews.internalFindViewById(R.id.butn_showdownload);
        percentText = hasViews.internalFindViewById(org.ppsspp.ppsspp.R.id.percent);
        nullView = hasViews.internalFindViewById(R.id.nullView);
        buttonProgressBar = hasViews.internalFindViewById(R.id.butnProgressBar);
        downloadLayout = hasViews.internalFindViewById(R.id.downloadLayout);
        searchBack = hasViews.internalFindViewById(R.id.search_detial_back);
        downloadBg = hasViews.internalFindViewById(R.id.download_bg);
        titleDownloadView = hasViews.internalFindViewById(R.id.title_normal_download_cdv);
        followImage = hasViews.internalFindViewById(R.id.followImage);
        followButton = hasViews.internalFindViewById(R.id.followButton);
        titleTextView = hasViews.internalFindViewById(R.id.title_textview);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        mainContent = hasViews.internalFindViewById(R.id.main_content);
        loadingLayout = hasViews.internalFindViewById(R.id.loding_layout);
        loadingFailed = hasViews.internalFindViewById(R.id.loding_faile);
        backButton = hasViews.internalFindViewById(R.id.iv_backx);
        setNetworkButton = hasViews.internalFindViewById(R.id.setNetwork);
        bgText = hasViews.internalFindViewById(R.id.biground);
        downloadLine = hasViews.internalFindViewById(R.id.downloadLine);
        searchDetailImage = hasViews.internalFindViewById(R.id.search_detial_image);
        titleSearchImage = hasViews.internalFindViewById(R.id.title_normal_search_img);
        loadingImage = hasViews.internalFindViewById(R.id.imageLoading);
        // These views are only needed to attach click handlers, so they stay local and are not
        // kept as fields.
        View reloadImage = hasViews.internalFindViewById(R.id.relodingimag);
        View backIcon = hasViews.internalFindViewById(R.id.iv_back);
        View backImage = hasViews.internalFindViewById(R.id.back_image);
        View progressLayout = hasViews.internalFindViewById(R.id.progress_layout);
        View downImage = hasViews.internalFindViewById(R.id.downImage);
        View share = hasViews.internalFindViewById(R.id.share);
        View shareTwo = hasViews.internalFindViewById(R.id.shareTwo);
        View followLayout = hasViews.internalFindViewById(R.id.followLayout);
        // A view missing from the layout gets no listener; the click is then ignored and no error
        // is raised.
        if (reloadImage != null) {
            reloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.reload();
                }
            });
        }
        if (setNetworkButton != null) {
            setNetworkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.openNetworkSettings();
                }
            });
        }
        if (backIcon != null) {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onBackIconClick();
                }
            });
        }
        if (backImage != null) {
            backImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onBackImageClick();
                }
            });
        }
        if (progressLayout != null) {
            progressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onProgressLayoutClick();
                }
            });
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onBackButtonClick();
                }
            });
        }
        if (installButton != null) {
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onInstallClick();
                }
            });
        }
        if (downloadLayout != null) {
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onDownloadLayoutClick();
                }
            });
        }
        if (titleDownloadView != null) {
            titleDownloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onDownloadViewClick();
                }
            });
        }
        if (downImage != null) {
            downImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onDownImageClick();
                }
            });
        }
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onShareClick();
                }
            });
        }
        if (shareTwo != null) {
            shareTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onShareTwoClick();
                }
            });
        }
        if (followLayout != null) {
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GamedetialModleFourActivity_.this.onFollowLayoutClick();
                }
            });
        }
        // Called only after every field and listener above is set, so initViews can use the bound
        // views; it runs again whenever setContentView is called.
        initViews();
    }

    // Background methods run the superclass body on the background executor.

    @Override
    void loadGameDetail() {
        // The task has zero delay. The call through GamedetialModleFourActivity_.super reaches the
        // parent's body, not this override, which would otherwise just queue another task without
        // end.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.loadGameDetail();
                } catch (final Throwable e) {
                    // Throwables from the task go to the process's default uncaught exception
                    // handler, so failures are reported there and not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void fetchInBackground(final String path, final String gameId, final GamedetialModleFourActivity.Callback callback) {
        // Parameters are final so the task can capture them. The callback is invoked by the
        // superclass body on the worker thread, so it must post to the main thread before touching
        // views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Arguments pass through unchanged; this wrapper adds no checks on path or
                    // gameId.
                    GamedetialModleFourActivity_.super.fetchInBackground(path, gameId, callback);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadDownloadTask() {
        // Returns at once; callers cannot assume the download task has loaded when this call
        // returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.loadDownloadTask();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void requestFollow() {
        // Several calls made in quick succession each queue their own task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.requestFollow();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadShareData() {
        // Runs off the main thread, so the superclass body may block on I/O but must use the UI
        // methods below to change views.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    GamedetialModleFourActivity_.super.loadShareData();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    // UI methods run the superclass body on the main thread, some after a delay.

    @Override
    void showLoading() {
        // Background tasks can call this from a worker thread; the superclass body still runs on
        // the main thread, where view changes are allowed.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showLoading();
            }
        }, 0L);
    }

    @Override
    void showLoadFailed() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showLoadFailed();
            }
        }, 0L);
    }

    @Override
    void updateProgress(final int percent) {
        // The percent value is captured when called, so several progress updates run in the order
        // they were posted, each with its own value.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.updateProgress(percent);
            }
        }, 0L);
    }

    @Override
    void showPopoWin(final GameFromPopoWinBean bean) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showPopoWin(bean);
            }
        }, 0L);
    }

    @Override
    void showGameDetail(final GamedetialModleFourBean bean) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showGameDetail(bean);
            }
        }, 0L);
    }

    @Override
    void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showToast(text);
            }
        }, 0L);
    }

    @Override
    void checkAutoDownload(final boolean autoDown) {
        // The last argument is a delay in milliseconds: the auto-download check runs one second
        // after the call, on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.checkAutoDownload(autoDown);
            }
        }, 1000L);
    }

    @Override
    void updateDownloadState(final int state) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.updateDownloadState(state);
            }
        }, 0L);
    }

    @Override
    void setTitleText(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.setTitleText(text);
            }
        }, 0L);
    }

    @Override
    void hideTips() {
        // Tips are hidden four seconds (4000 milliseconds) after the call; calling it again posts
        // another delayed run and does not cancel the first.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.hideTips();
            }
        }, 4000L);
    }

    @Override
    void showContent() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showContent();
            }
        }, 0L);
    }

    @Override
    void showNetworkError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showNetworkError();
            }
        }, 0L);
    }

    @Override
    void refreshDownloadButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.refreshDownloadButton();
            }
        }, 0L);
    }

    @Override
    void refreshFollowState() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.refreshFollowState();
            }
        }, 0L);
    }

    @Override
    void updateDownloadCount() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.updateDownloadCount();
            }
        }, 0L);
    }

    @Override
    void showFollowSuccess() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.showFollowSuccess();
            }
        }, 0L);
    }

    @Override
    void hideLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.hideLoading();
            }
        }, 0L);
    }

    @Override
    void updateInstallButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.updateInstallButton();
            }
        }, 0L);
    }

    @Override
    void updateProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.updateProgressLayout();
            }
        }, 0L);
    }

    @Override
    void refreshTitleBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GamedetialModleFourActivity_.super.refreshTitleBar();
            }
        }, 0L);
    }

    /**
     * Entry point for callers that start this screen, e.g.
     * intentBuilder(ctx).withGameId(id).withAutoDown(true) followed by a start call.
     */
    public static GamedetialModleFourActivity_.IntentBuilder intentBuilder(Context context) {
        return new GamedetialModleFourActivity_.IntentBuilder(context);
    }

    /**
     * The builder's intent targets this subclass, not the parent, so the launched screen gets the
     * extra loading, binding and threading shown above.
     */
    public static class IntentBuilder extends ActivityIntentBuilder<GamedetialModleFourActivity_.IntentBuilder> {

        /**
         * At most one of the two fragment fields is set, by the matching constructor; both stay
         * null when built from a Context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder(Context context) {
            super(context, GamedetialModleFourActivity_.class);
        }

        /**
         * The fragment's activity becomes the builder's context, and the fragment is kept so
         * results are delivered to it.
         */
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), GamedetialModleFourActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GamedetialModleFourActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support-library fragment is checked first, then the platform fragment, then an
            // activity context, and a plain context is used last.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // Launch options are passed to a platform fragment only on Jelly Bean or later; on
                // earlier versions they are dropped.
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    // ActivityCompat handles the version check for the options itself, so this
                    // branch needs no SDK test.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot receive a result, so the request code is
                        // not used on this path and the activity is just started.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // The returned starter wraps the builder's context, including the fragment's activity
            // when built from a fragment.
            return new PostActivityStarter(context);
        }

        public GamedetialModleFourActivity_.IntentBuilder withExtBean(ExtBean extBean) {
            // Stored under "extBean" as a serializable extra, which loadExtras reads back with
            // getSerializable and casts to ExtBean.
            return super.extra("extBean", extBean);
        }

        public GamedetialModleFourActivity_.IntentBuilder withGameId(String gameId) {
            // Uses the "gameId" key that loadExtras checks; a null id is still stored, so the key
            // exists and gameId ends up null.
            return super.extra("gameId", gameId);
        }

        public GamedetialModleFourActivity_.IntentBuilder withAutoDown(boolean autoDown) {
            // Written under the lowercase "autodown" key that loadExtras reads into autoDown;
            // leaving it out keeps the field's default.
            return super.extra("autodown", autoDown);
        }

    }

}
