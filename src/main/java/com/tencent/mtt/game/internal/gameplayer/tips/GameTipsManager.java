/*
 * Keeps the tips shown by the game player in memory and in a file under the app's files directory,
 * with the time of the last update stored through GameConfig. updateTips replaces the list, the
 * file and the timestamp only when given a newer timestamp, and loadTips fills memory from the
 * file once per process. Listeners hear about both events, and getShuffledTips hands out a
 * shuffled copy. updateTips and loadTips synchronize on the instance, while lock guards the tips
 * list during replacement and copying.
 */
package com.tencent.mtt.game.internal.gameplayer.tips;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.game.base.impl.GameSystemImpl;
import com.tencent.mtt.game.internal.gameplayer.config.GameConfig;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameTipsManager
{
    private static GameTipsManager instance;
    /**
     * Thread-safe list; updateTips swaps its contents under lock so getShuffledTips never copies a
     * half-replaced list.
     */
    private List<String> tips;
    /**
     * Created on the first addListener; the notify methods skip it while null.
     */
    private Set<TipsListener> listeners;
    private boolean loaded;
    /**
     * Shared by updateTips and getShuffledTips so that clearing, refilling and copying do not
     * interleave.
     */
    private Object lock = new Object();

    private GameTipsManager()
    {
        tips = Collections.synchronizedList(new ArrayList<String>());
    }

    public static synchronized GameTipsManager getInstance()
    {
        if (instance == null)
        {
            instance = new GameTipsManager();
        }
        return instance;
    }

    /**
     * File format: an int count followed by that many modified UTF-8 strings, written with
     * DataOutputStream; null entries are stored as "". An empty list deletes the previous file, so
     * its tips do not come back in the next process.
     */
    private void saveTips(ArrayList<String> tips)
    {
        if (tips == null)
        {
            return;
        }
        if (tips.size() > 0)
        {
            String dir = GameSystemImpl.getInstance()
                    .getFilesDir(ContextHolder.getAppContext()).getAbsolutePath();
            String path = dir + File.separator + "x5_game_tips.dat";
            File file = new File(path);

            DataOutputStream outputstream = null;
            try
            {
                // The old file is removed first, so the new one holds only this list.
                if (file.exists())
                    file.delete();

                file.createNewFile();
                outputstream = new DataOutputStream(GameSystemImpl.getInstance().openOutputStream(file));

                // Write data
                outputstream.writeInt(tips.size());
                String strtmp = "";
                // Example: ["a", null] writes the count 2, then "a" and "".
                for (String tip : tips)
                {
                    strtmp = (tip == null ? "" : tip);
                    outputstream.writeUTF(strtmp);
                }
            }
            catch (Throwable exception)
            {
            }
            finally
            {
                if (outputstream != null)
                {
                    try
                    {
                        outputstream.close();
                        outputstream.flush();
                    }
                    catch (IOException e)
                    {
                        // eat it.
                    }
                }
            }
        }
        else
        {
            new File(GameSystemImpl.getInstance().getFilesDir(ContextHolder.getAppContext()),
                    "x5_game_tips.dat").delete();
        }
    }

    private void notifyTipsUpdated()
    {
        if (listeners != null)
        {
            // Iterates a copy, so a listener may add or remove listeners while being notified.
            for (TipsListener l : new ArrayList<TipsListener>(listeners))
            {
                l.onTipsUpdated();
            }
        }
    }

    private void notifyTipsLoaded()
    {
        if (listeners != null)
        {
            for (TipsListener l : new ArrayList<TipsListener>(listeners))
            {
                l.onTipsLoaded();
            }
        }
    }

    public void addListener(TipsListener listener)
    {
        if (listeners == null)
        {
            listeners = Collections.synchronizedSet(new HashSet<TipsListener>());
        }
        listeners.add(listener);
    }

    public synchronized void updateTips(java.util.ArrayList<String> newTips,
            long timeStamp)
    {
        // Example: with the stored default of 1, a call with timeStamp 1 changes nothing and one
        // with 5 replaces the tips; a later call with 5 again is ignored.
        if (timeStamp > getLastUpdateTime())
        {
            // 更新数据
            synchronized (lock)
            {
                tips.clear();
                tips.addAll(newTips);
                saveTips(newTips);
                // Memory holds the newest tips now, so a first loadTips must not add the file's.
                loaded = true;
            }

            // 更新数据更新的时间戳
            GameConfig.getInstance().setSplashTipsTimeStamp(timeStamp);

            // 通知监听者
            notifyTipsUpdated();
        }
    }

    public void refresh()
    {
        // After the first load this only re-sends onTipsLoaded; it does not reread the file.
        loadTips();
    }

    public void removeListener(TipsListener listener)
    {
        if (listeners != null)
        {
            listeners.remove(listener);
        }
    }

    public ArrayList<String> getShuffledTips()
    {
        ArrayList<String> copy = new ArrayList<String>();

        synchronized (lock)
        {
            copy.addAll(tips);
            // Shuffling the copy leaves the stored order untouched.
            Collections.shuffle(copy);
        }

        return copy;
    }

    public long getLastUpdateTime()
    {
        return GameConfig.getInstance().getSplashTipsTimeStamp();
    }

    /**
     * Reads the tips file once per process, and not after updateTips; later calls only notify
     * listeners. A missing or corrupt file leaves whatever tips were read so far, and the manager
     * is still marked as loaded.
     */
    public synchronized void loadTips()
    {
        if (loaded)
        {
            // Every call after the first still notifies, so a listener added late still learns the
            // tips are ready.
            notifyTipsLoaded();
            return;
        }

        if (tips == null)
        {
            tips = Collections.synchronizedList(new ArrayList<String>());
        }

        String dir = GameSystemImpl.getInstance()
                .getFilesDir(ContextHolder.getAppContext()).getAbsolutePath();
        String path = dir + File.separator + "x5_game_tips.dat";
        File file = new File(path);
        String strtmp;
        DataInputStream inputStream = null;
        try
        {

            inputStream = new DataInputStream(GameSystemImpl.getInstance().openInputStream(file));
            // Example: a count of 3 followed by only two strings makes the third readUTF throw,
            // and the two already read stay in the list.
            int tips_size = inputStream.readInt();
            
            for (int i = 0; i < tips_size; i++)
            {
                strtmp = inputStream.readUTF();
                // Appends to whatever tips already holds rather than replacing it.
                tips.add(strtmp);
            }
            
        }
        catch (Exception exception)
        {

        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException exception)
                {
                }
            }
        }

        loaded = true;
        notifyTipsLoaded();
    }

    public static interface TipsListener
    {
        /**
         * Sent after updateTips accepts a newer list.
         */
        void onTipsUpdated();

        /**
         * Sent at the end of every loadTips call, whether or not the file was read.
         */
        void onTipsLoaded();
    }
}
