/*
 * Loads an engine made of several plugin pages one after another. prepare asks the listener
 * through tryHandle whether to go on, or goes on at once if the listener does not take the
 * request, and then starts the loader at currentIndex. Each page's ItemCallback, on success, adds
 * that page's size to loadedBytes, advances currentIndex and starts the next page, and reports
 * onPagesLoaded after the last one. Progress is computed across all pages from loadedBytes plus
 * the current page's share. createLoadInfo summarises download state and size without loading
 * anything.
 */
package com.tencent.mtt.game.internal.gameplayer.gameengine;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.game.base.api.IGamePlugin;
import com.tencent.mtt.game.base.api.IGamePluginListener;
import com.tencent.mtt.game.base.impl.GameFactoryImpl;
import com.tencent.mtt.game.internal.gameplayer.EngineConfig;

public class PluginChainEngine extends EngineLoader {

    /**
     * Index of the page being loaded; only onPrepareSuccess advances it, and prepare and
     * checkReady both read it.
     */
    private int currentIndex = 0;
    private int loadedBytes = 0; // 已加载的字节数，用于计算总进度

    /**
     * Listens to the loader of one page; item is that page, while plugin, currentIndex and
     * loadedBytes are the whole chain's shared state.
     */
    public class ItemCallback implements IGamePluginListener {

        private EngineConfig.PluginItem item;

        public ItemCallback(EngineConfig.PluginItem item) {
            this.item = item;
        }

        @Override
        public void onPrepareStart(IGamePlugin loader) {
            // The first loader to report fills in the version only if the config left it empty.
            if (TextUtils.isEmpty(plugin.version)) {
                plugin.version = loader.getVersion();
            }
        }

        @Override
        public void onDownloadStart(IGamePlugin loader, int size) {
            // Sizes of later pages that are still unknown are filled in by creating their loaders,
            // so the total used for progress covers every page; the loop's local item hides the
            // field.
            item.size = size;
            for (int i = currentIndex + 1; i < plugin.getPages().length; i++) {
                EngineConfig.PluginItem item = plugin.getPages()[i];
                if (item != null && item.size <= 0) {
                    loader = createLoader(i);
                    if (loader != null) {
                        item.size = loader.getPackageSize();
                    }
                }
            }
            onDownloadStarted(plugin);
        }

        @Override
        public void onError(IGamePlugin loader, int code, int rawCode) {
            notifyError(plugin, code, rawCode);
        }

        @Override
        public void onDownloadSuccess(IGamePlugin loader, String message) {
        }

        @Override
        public void onNeedDownloadNotify(IGamePlugin loader, boolean isPause) {
            // A paused loader is stopped, and a resumed one is loaded again.
            setPaused(loader, !isPause);
        }

        @Override
        public void onPrepareSuccess(IGamePlugin loader) {
            // The finished page's size is added before currentIndex moves, so the next page's
            // progress starts from the sum of earlier pages; with pages of 3000 and 2000 bytes,
            // loadedBytes becomes 3000.
            loadedBytes += plugin.getPageSize(currentIndex);

            if (TextUtils.isEmpty(plugin.version)) {
                plugin.version = loader.getVersion();
            }

            ++currentIndex;

            // Starts the next page; after the last one the pages are reported loaded.
            if (currentIndex < plugin.getPages().length) {
                loader = createLoader(currentIndex);
                startLoader(loader);
            } else {
                onPagesLoaded(plugin);
            }
        }

        @Override
        public void onDownloadProgress(IGamePlugin loader, int itemPercent) {
            //计算当前总字节数
            long totalBytes = plugin.getTotalBytes();
            // With no item the current page adds nothing, and progress reflects only finished
            // pages.
            long itemSize = (item != null ? item.size : 0L);
            // itemPercent is a percent of the item size; with itemPercent 50, item size 2000 and
            // loadedBytes 3000 this gives 4000.
            long currentBytes = itemPercent * itemSize / 100 + loadedBytes;
            //根据当前总字节数计算进度
            int progress = 0;
            // A zero total leaves progress at 0 instead of dividing by zero; with currentBytes
            // 4000 of 5000 the progress is 80.
            if (totalBytes != 0) {
                float percent = (float) currentBytes / totalBytes;
                progress = (int) (percent * 100);
            }
            notifyProgress(plugin, progress);
        }

        @Override
        public void onPluginLoaded(IGamePlugin loader, String path) {
            if (item != null) {
                item.setPath(path);
            }
        }
    }

    /**
     * Each call builds a new plugin object with a new ItemCallback, and returns null for an index
     * past the end or for a null page.
     */
    private IGamePlugin createLoader(int index) {
        if (index < plugin.getPages().length) {
            EngineConfig.PluginItem pluginItem = plugin.getPages()[index];
            if (pluginItem != null) {
                return GameFactoryImpl.create().createPlugin(context, pluginItem.name, new ItemCallback(pluginItem));
            }
        }

        return null;
    }

    @Override
    public LoadInfo createLoadInfo(EngineConfig info) {
        // Reads the given info rather than the engine's own config, and skips pages with no name
        // or no loader.
        if (info == null || info.pages == null) {
            return null;
        }

        LoadInfo li = new LoadInfo();
        li.pluginName = info.getPluginId();

        // downloadSize sums the sizes of loaders whose state is not 1; downloadState is the highest
        // state seen, never below 1.
        int downloadSize = 0;
        int downloadState = 1;

        for (EngineConfig.PluginItem item : info.pages) {
            if (item == null || TextUtils.isEmpty(item.name)) {
                continue;
            }
            IGamePlugin loader = GameFactoryImpl.create().createPlugin(context, item.name, new ItemCallback(item));
            if (loader == null) {
                continue;
            }

            int state = loader.getDownloadState();
            int size = loader.getPackageSize();

            // With page states 1 and 2 and sizes 3000 and 2000, the result is state 2 with
            // downloadSize 2000.
            if (downloadState <= state) {
                downloadState = state;
            }

            if (state != 1) {
                downloadSize += size;
            }
        }

        li.downloadSize = downloadSize;
        li.downloadState = downloadState;

        return li;
    }

    /**
     * A null loader is ignored.
     */
    public void setPaused(IGamePlugin loader, boolean resumed) {
        if (loader != null) {
            if (!resumed) {
                loader.stopLoad();
            } else {
                loader.reload();
            }
        }
    }

    @Override
    protected boolean prepare() {
        ValueCallback<Boolean> cb = new ValueCallback<Boolean>() {
            public void handle(Boolean allowed) {
                // The loader is created for currentIndex when the answer arrives, not when prepare
                // was called; if no loader can be created, neither a start nor an error follows.
                final IGamePlugin loader = createLoader(currentIndex);
                if (loader != null) {
                    // A null answer counts as refusal.
                    if (allowed != null && allowed) {
                        startLoader(loader);
                    } else {
                        // 回调结果为否时上报 -2
                        notifyError(plugin, -2, 0);
                    }
                }
            }

            @Override
            public void onReceiveValue(Boolean value) {
                handle(value);
            }
        };
        // True means the listener keeps the callback and answers later; false means the load
        // proceeds as allowed. prepare returns true either way.
        if (!listener.tryHandle(plugin, cb)) {
            cb.onReceiveValue(true);
        }
        return true;
    }

    public boolean startLoader(IGamePlugin loader) {
        // Only a null loader fails.
        if (loader == null) {
            return false;
        }

        loader.loadPlugin();

        return true;
    }

    @Override
    protected boolean checkReady() {
        // Asks the current page to load from local storage; the result is true whatever happens.
        if (currentIndex < plugin.getPages().length) {
            IGamePlugin loader = createLoader(currentIndex);
            if (loader != null) {
                loader.loadLocal();
            }
        }
        return true;
    }

    public PluginChainEngine(Context context, EngineConfig info, Listener listener) {
        super(context, info, listener);
        // prepare runs on a worker, so a page loader that completes at once finds the state set
        async = true;
    }
}
