/*
 * Keeps a set of link directories, each a source folder shared under a link name, in step with
 * folders that appear and disappear on storage. The constructor resolves each source under
 * mediaRoot and registers it with a PathObserver on its parent folder; a missing source is
 * registered instead with its nearest existing ancestor, together with the missing relative path.
 * The observers map, keyed by watched folder, and the links list are shared state that each
 * observer's onEvent rewrites. Deletes and moves away push pending paths up to an existing
 * ancestor, creates and moves in push them back down, and link changes go to the listener. No
 * event arrives until start calls startWatching on the observers.
 */
package com.huawei.android.hwshare.hwsync;

import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;

import com.huawei.android.hwshare.file.FileUtils;
import com.huawei.android.hwshare.utils.HwShareLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LinkFileObserver {
    private LinkListener listener;

    /**
     * Keyed by the canonical path of the watched folder, one observer per folder, so every place
     * that creates an observer looks the key up first.
     */
    private HashMap<String, PathObserver> observers;

    /**
     * Links whose sources exist, copied out by getLinkDirectories; addLink appends to it and
     * removeLink removes by link name.
     */
    private List<LinkDirectory> links;

    /**
     * Root under which every source is resolved and watched; set by initRoots before any path is
     * built.
     */
    String mediaRoot = null;

    /**
     * External storage path that replaces mediaRoot in the paths handed out by getLinkDirectories.
     */
    String storageRoot = null;

    /**
     * Read and written under the lock on this, so only one stop call passes the check after a
     * start.
     */
    boolean watching = false;

    LinkFileObserver(LinkDirectory[] items, LinkListener listener) {
        this.observers = new HashMap<>();
        this.links = new ArrayList<>();
        HwShareLog.logInfo("LinkFileObserver", "enter LinkFileObserver");
        this.listener = listener;
        // Must run first, since every source below is resolved against mediaRoot.
        initRoots();
        for (LinkDirectory info : items) {
            String relPath = info.getSourceDir();
            // Items without a source dir are skipped, neither linked nor watched.
            if (relPath == null) {
                continue;
            }
            File srcPath = new File(this.mediaRoot, relPath);
            // An existing source is watched from its parent folder, so its deletion or move shows
            // up there as an event carrying its name.
            if (srcPath.exists()) {
                String parentPath = srcPath.getParent();
                String path = FileUtils.getCanonicalPath(srcPath);
                // The copy keeps the link dir and name but carries the canonical source path.
                LinkDirectory link = new LinkDirectory(path, info.mLinkDir, info.mLinkName);
                this.links.add(link);
                PathObserver observer = this.observers.get(parentPath);
                if (observer == null) {
                    observer = new PathObserver(parentPath);
                    this.observers.put(parentPath, observer);
                }
                observer.addLink(link);
                continue;
            }
            // The source does not exist yet: watch its nearest existing ancestor instead
            WatchPath absolutePath = resolveWatchPath(srcPath);
            PathObserver observer = this.observers.get(absolutePath.parentPath);
            if (observer == null) {
                observer = new PathObserver(absolutePath.parentPath);
                this.observers.put(absolutePath.parentPath, observer);
            }
            // The pending item keeps its canonical source, while the observer files it under the
            // missing part, e.g. source a/b/c with only a existing is watched at a as b/c.
            info.mSrcDir = FileUtils.getCanonicalPath(srcPath);
            observer.addChildPath(absolutePath.relativePath, info);
        }
        // Runs after the configured items, adding the linkable subfolders of both folders to
        // links.
        addSubDirs("Pictures");
        addSubDirs("PhotoShareDownload");
    }

    /** Walks up to the nearest existing ancestor and records the missing part relative to it. */
    private WatchPath resolveWatchPath(File srcPath) {
        // Walks up, e.g. /m/A/B/C with only /m existing gives relativePath "A/B/C" and parentPath
        // /m; an existing srcPath leaves relativePath null.
        WatchPath watchPath = new WatchPath();
        while (true) {
            if (srcPath.exists()) {
                break;
            }
            // The first missing name starts the path; each higher missing name is put in front.
            if (watchPath.relativePath == null) {
                watchPath.relativePath = srcPath.getName();
            } else {
                watchPath.relativePath = srcPath.getName() + "/" + watchPath.relativePath;
            }
            // Stops at a path with no parent, so the loop ends even if nothing on the way exists.
            if (srcPath.getParent() == null) {
                break;
            }
            srcPath = new File(srcPath.getParent());
        }
        watchPath.parentPath = FileUtils.getCanonicalPath(srcPath);
        return watchPath;
    }

    private void initRoots() {
        String storageRoot = Environment.getExternalStorageDirectory().getPath();
        File file = new File(storageRoot);
        String name = file.getName();
        String mediaRoot;
        // For /storage/emulated/0 the name is "0", so mediaRoot is /data/media/0 up to SDK 29 and
        // /storage/emulated/0 above it; other storage maps to /mnt/media_rw/<name>.
        if (storageRoot.startsWith("/storage/emulated")) {
            mediaRoot = "/data/media/" + name;
            if (Build.VERSION.SDK_INT > 29) {
                mediaRoot = "/storage/emulated/" + name;
            }
        } else {
            mediaRoot = "/mnt/media_rw/" + name;
        }
        this.storageRoot = storageRoot;
        this.mediaRoot = mediaRoot;
    }

    void stop() {
        // The flag is cleared under the lock, so a second stop returns early; the observers are
        // stopped after the lock is released.
        synchronized (this) {
            if (!this.watching) {
                return;
            }
            this.watching = false;
        }
        for (PathObserver observer : this.observers.values()) {
            observer.stopWatching();
        }
    }

    /**
     * Observers are started before the flag is set; one whose folder is missing stays unstarted,
     * see startWatching.
     */
    void start() {
        for (PathObserver observer : this.observers.values()) {
            observer.startWatching();
        }
        synchronized (this) {
            this.watching = true;
        }
    }

    /**
     * Removes every link with the same link name, duplicates included, then passes dst to the
     * listener's onLinkReady.
     */
    private void removeLink(LinkDirectory dst) {
        Iterator<LinkDirectory> iterator = this.links.iterator();
        while (iterator.hasNext()) {
            LinkDirectory link = iterator.next();
            if (link.mLinkName.equals(dst.mLinkName)) {
                iterator.remove();
            }
        }
        this.listener.onLinkReady(dst);
    }

    /**
     * Appends without a duplicate check, then passes the item to the listener's onLinkFailed.
     */
    private void addLink(LinkDirectory item) {
        this.links.add(item);
        this.listener.onLinkFailed(item);
    }

    /**
     * FileObserver on one folder: linkByName maps each relative path it waits for, a single name
     * or a/b/c, to its link, and childPaths groups those paths by their first component so that
     * creating that component finds them.
     */
    private class PathObserver extends FileObserver {
        private String path;

        private HashMap<String, LinkDirectory> linkByName = new HashMap<>();

        private HashMap<String, ArrayList<String>> childPaths = new HashMap<>();

        /**
         * Registers an existing source under its last name only, so events in its parent name it
         * directly.
         */
        void addLink(LinkDirectory item) {
            String src = item.getSourceDir();
            if (src == null) {
                return;
            }
            addChildPath(fileName(src), item);
        }

        private String fileName(String file) {
            return new File(file).getName();
        }

        /**
         * Gives a name for each single event bit handled here; other values, combined bits
         * included, give "UNKNOWN n". Used for logs and the null-file check.
         */
        private String eventName(int event) {
            switch (event) {
                case 1:
                    return "ACCESS";
                case 2:
                    return "MODIFY";
                case 4:
                    return "ATTRIB";
                case 8:
                    return "CLOSE_WRITE";
                case 16:
                    return "CLOSE_NOWRITE";
                case 32:
                    return "OPEN";
                case 64:
                    return "MOVED_FROM";
                case 128:
                    return "MOVED_TO";
                case 256:
                    return "CREATE";
                case 512:
                    return "DELETE";
                case 1024:
                    return "DELETE_SELF";
                case 2048:
                    return "MOVE_SELF";
            }
            return "UNKNOWN " + event;
        }

        PathObserver(String path) {
            super(path);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String file) {
            // Keeps the low 12 bits, where all the event kinds named above lie, dropping the
            // higher flag bits.
            event &= 0xFFF;
            // Events without a file name are ignored, except DELETE_SELF (1024), which concerns
            // the folder itself.
            if (file == null && !"DELETE_SELF".equals(eventName(event))) {
                return;
            }
            // 64 is MOVED_FROM and 512 is DELETE: something left this folder.
            if (event == 64 || event == 512) {
                HwShareLog.logDebug("PathObserver", "realEvent: ", eventName(event), " , path:", file);
                // Both calls run; at most one can match, since this.path can equal only one of the
                // two folders.
                boolean picture = LinkFileObserver.this.updateLink(this.path, "Pictures", file, 1);
                boolean photoShare = LinkFileObserver.this.updateLink(this.path, "PhotoShareDownload", file, 1);
                if (!picture && !photoShare) {
                    // PhotoShareDownload itself left mediaRoot: its observer is dropped and
                    // stopped, and its entries are not handed on.
                    if (this.path.equals(LinkFileObserver.this.mediaRoot) && "PhotoShareDownload".equals(file)) {
                        PathObserver watchingPath = LinkFileObserver.this.observers.get(this.path + "/" + file);
                        if (watchingPath != null) {
                            LinkFileObserver.this.observers.remove(this.path + "/" + file);
                            watchingPath.stopWatching();
                        }
                        return;
                    }
                    // Looked up by the plain event name, so only direct entries match here, not
                    // multi-part paths.
                    LinkDirectory dirctory = this.linkByName.get(file);
                    if (dirctory != null) {
                        HwShareLog.logDebug("PathObserver", "report delete ", file);
                        // The link is reported, then its now missing source is watched again from
                        // its nearest existing ancestor.
                        LinkFileObserver.this.removeLink(dirctory);
                        File srcPath = new File(this.path, file);
                        WatchPath absolutePath = LinkFileObserver.this.resolveWatchPath(srcPath);
                        HwShareLog.logDebug("PathObserver", "exist parent path = ", absolutePath.parentPath);
                        // When this folder is still the nearest existing ancestor the entry stays
                        // where it is.
                        if (this.path.equals(absolutePath.parentPath)) {
                            HwShareLog.logInfo("PathObserver", new Object[]{"we should use this observer follow-up, do nothing"});
                        } else {
                            PathObserver parentObserver = LinkFileObserver.this.observers.get(absolutePath.parentPath);
                            if (parentObserver == null) {
                                parentObserver = new PathObserver(absolutePath.parentPath);
                                LinkFileObserver.this.observers.put(absolutePath.parentPath, parentObserver);
                                HwShareLog.logDebug("PathObserver", "Create observer for ", absolutePath.parentPath);
                            }
                            parentObserver.addChildPath(absolutePath.relativePath, dirctory);
                            parentObserver.startWatching();
                            HwShareLog.logDebug("PathObserver", "Observer = ", this.path, " remove watch path = ", file);
                            // Clears linkByName only; the name stays in childPaths, where the
                            // create branch can still find it.
                            removeChildPath(file);
                            // The observer retires once it waits for nothing more.
                            if (this.linkByName.size() == 0) {
                                HwShareLog.logDebug("PathObserver", "Remove observer = ", this.path);
                                LinkFileObserver.this.observers.remove(this.path);
                                stopWatching();
                            }
                        }
                    } else {
                        // A watched subdirectory was removed: hand its pending links to the nearest existing ancestor
                        String newWatch = this.path + "/" + file;
                        // Acts only when the removed name was itself a watched folder; e.g.
                        // removing "sub" from /m moves entry "x/y" of /m/sub to the /m observer as
                        // "sub/x/y".
                        PathObserver newObserver = LinkFileObserver.this.observers.get(newWatch);
                        if (newObserver != null) {
                            HwShareLog.logDebug("PathObserver", "remove path = ", file, ", update observer = ", newWatch);
                            File newSrcPath = new File(newWatch);
                            WatchPath newAbsolutePath = LinkFileObserver.this.resolveWatchPath(newSrcPath);
                            PathObserver newParentObserver = LinkFileObserver.this.observers.get(newAbsolutePath.parentPath);
                            HwShareLog.logDebug("PathObserver", "parent observer = ", newAbsolutePath.parentPath);
                            if (newParentObserver == null) {
                                newParentObserver = new PathObserver(newAbsolutePath.parentPath);
                                LinkFileObserver.this.observers.put(newAbsolutePath.parentPath, newParentObserver);
                            }
                            Set<Map.Entry<String, LinkDirectory>> entries = newObserver.linkByName.entrySet();
                            for (Map.Entry<String, LinkDirectory> entry : entries)
                                newParentObserver.addChildPath(newAbsolutePath.relativePath + "/" + (String)entry.getKey(), entry.getValue());
                            newParentObserver.startWatching();
                            LinkFileObserver.this.observers.remove(newWatch);
                            newObserver.stopWatching();
                        }
                    }
                }
                return;
            }
            // 128 is MOVED_TO and 256 is CREATE: something appeared in this folder.
            if (event == 128 || event == 256) {
                HwShareLog.logDebug("PathObserver", "realEvent: ", eventName(event), " , path:", file);
                // PhotoShareDownload reappearing under mediaRoot gets a started observer of its
                // own, unless one is already mapped.
                if (this.path.equals(LinkFileObserver.this.mediaRoot) && "PhotoShareDownload".equals(file)) {
                    PathObserver watchingPath = LinkFileObserver.this.observers.get(this.path + "/" + file);
                    if (watchingPath == null) {
                        watchingPath = new PathObserver(this.path + "/" + file);
                        LinkFileObserver.this.observers.put(this.path + "/" + file, watchingPath);
                        watchingPath.startWatching();
                    }
                    return;
                }
                // Event 0 tells updateLink the child was added.
                boolean picture = LinkFileObserver.this.updateLink(this.path, "Pictures", file, 0);
                boolean photoShare = LinkFileObserver.this.updateLink(this.path, "PhotoShareDownload", file, 0);
                if (!picture && !photoShare) {
                    // childPaths is keyed by first component, so creating "a" finds every pending
                    // path that starts there, such as a and a/b/c.
                    ArrayList<String> watchingPaths = this.childPaths.get(file);
                    if (watchingPaths == null) {
                        return;
                    }
                    // The size is read once; removeChildPath leaves childPaths alone, so the list
                    // does not shrink in the loop.
                    int size = watchingPaths.size();
                    for (int i = 0; i < size; i++) {
                        String watchingPath = watchingPaths.get(i);
                        HwShareLog.logDebug("PathObserver", "watchingPath = ", this.path, " childPath = ", watchingPath);
                        File srcPath = new File(this.path, watchingPath);
                        LinkDirectory dirctory = this.linkByName.get(watchingPath);
                        // The whole source now exists: it is reported and, if its parent is not
                        // this folder, watched from that parent under its own name.
                        if (srcPath.exists()) {
                            String parentPath = srcPath.getParent();
                            HwShareLog.logDebug("PathObserver", "report create ", file);
                            // The outer addLink, which appends to links and notifies the listener.
                            LinkFileObserver.this.addLink(dirctory);
                            if (!this.path.equals(parentPath)) {
                                HwShareLog.logInfo("PathObserver", new Object[]{"Case2"});
                                PathObserver parentObserver = LinkFileObserver.this.observers.get(parentPath);
                                if (parentObserver == null) {
                                    parentObserver = new PathObserver(parentPath);
                                    LinkFileObserver.this.observers.put(parentPath, parentObserver);
                                    HwShareLog.logDebug("PathObserver", "Create observer for ", parentPath);
                                }
                                parentObserver.addLink(dirctory);
                                parentObserver.startWatching();
                                HwShareLog.logDebug("PathObserver", "Observer = ", this.path, " remove watch path = ", watchingPath);
                                removeChildPath(watchingPath);
                                if (this.linkByName.size() == 0) {
                                    HwShareLog.logDebug("PathObserver", "Remove observer = ", this.path);
                                    LinkFileObserver.this.observers.remove(this.path);
                                    stopWatching();
                                }
                            }
                            // A source whose parent is this folder stays registered here.
                            continue;
                        }
                        // Still missing: moved to the deepest existing folder, e.g. pending a/b/c
                        // after a is created goes to the observer of this/a as b/c.
                        HwShareLog.logInfo("PathObserver", new Object[]{"Case3: not dest"});
                        WatchPath absolutePath = LinkFileObserver.this.resolveWatchPath(srcPath);
                        PathObserver parentObserver = LinkFileObserver.this.observers.get(absolutePath.parentPath);
                        if (parentObserver == null) {
                            parentObserver = new PathObserver(absolutePath.parentPath);
                            LinkFileObserver.this.observers.put(absolutePath.parentPath, parentObserver);
                            HwShareLog.logDebug("PathObserver", "Create observer for ", absolutePath.parentPath);
                        }
                        parentObserver.addChildPath(absolutePath.relativePath, dirctory);
                        parentObserver.startWatching();
                        HwShareLog.logDebug("PathObserver", "Observer = ", this.path, " remove watch path = ", watchingPath);
                        removeChildPath(watchingPath);
                        if (this.linkByName.size() == 0) {
                            HwShareLog.logDebug("PathObserver", "Remove observer = ", this.path);
                            LinkFileObserver.this.observers.remove(this.path);
                            stopWatching();
                        }
                    }
                }
                return;
            }
            // All other events, such as MODIFY or ATTRIB, are ignored.
            if (event != 1024)
                return;
            HwShareLog.logDebug("PathObserver", "realEvent: ", eventName(event), " , path:", file);
            // DELETE_SELF: this watched folder went away, so its entries move to its nearest
            // existing ancestor, prefixed with the missing part.
            String selfObserver = this.path;
            PathObserver oldObserver = LinkFileObserver.this.observers.get(selfObserver);
            // Returns when the observer is no longer mapped, so a repeated self-delete does
            // nothing.
            if (oldObserver == null) {
                return;
            }
            File oldSrcPath = new File(selfObserver);
            WatchPath oldAbsolutePath = LinkFileObserver.this.resolveWatchPath(oldSrcPath);
            PathObserver parentObserver = LinkFileObserver.this.observers.get(oldAbsolutePath.parentPath);
            HwShareLog.logDebug("PathObserver", "parent observer = ", oldAbsolutePath.parentPath);
            if (parentObserver == null) {
                parentObserver = new PathObserver(oldAbsolutePath.parentPath);
                LinkFileObserver.this.observers.put(oldAbsolutePath.parentPath, parentObserver);
            }
            Set<Map.Entry<String, LinkDirectory>> entries = oldObserver.linkByName.entrySet();
            for (Map.Entry<String, LinkDirectory> entry : entries)
                parentObserver.addChildPath(oldAbsolutePath.relativePath + "/" + (String)entry.getKey(), entry.getValue());
            parentObserver.startWatching();
            LinkFileObserver.this.observers.remove(selfObserver);
            oldObserver.stopWatching();
        }

        @Override
        public void startWatching() {
            // A missing folder is not watched; its observer stays mapped and starts only on a
            // later startWatching call.
            if (!new File(this.path).exists()) {
                HwShareLog.logDebug("PathObserver", "file ", this.path, " not exist, return!");
                return;
            }
            super.startWatching();
        }

        @Override
        public void stopWatching() {
            super.stopWatching();
        }

        /**
         * Files the path once under its first component and maps the full path to the link,
         * replacing an earlier link for that path; e.g. "b/c" joins childPaths["b"].
         */
        void addChildPath(String childPath, LinkDirectory link) {
            String[] subs = childPath.split("/");
            ArrayList<String> pathArrays = this.childPaths.get(subs[0]);
            if (pathArrays == null) {
                pathArrays = new ArrayList<>();
            }
            if (!pathArrays.contains(childPath)) {
                pathArrays.add(childPath);
            }
            this.childPaths.put(subs[0], pathArrays);
            this.linkByName.put(childPath, link);
        }

        /**
         * Only linkByName changes; the path remains listed in childPaths.
         */
        void removeChildPath(String childPath) {
            this.linkByName.remove(childPath);
        }
    }

    /**
     * Result of resolveWatchPath: parentPath is the canonical nearest existing folder,
     * relativePath the missing part below it, or null when nothing is missing.
     */
    private static class WatchPath {
        String parentPath;

        String relativePath;

        private WatchPath() {
        }
    }

    /**
     * Returns true only when path is the dir folder under mediaRoot, dir being Pictures or
     * PhotoShareDownload, name is linkable for dir, and event is 0 (added) or 1 (removed).
     */
    private boolean updateLink(String path, String dir, String name, int event) {
        // Both folder paths are built from mediaRoot, so the check below accepts only
        // mediaRoot/dir for one of the two folders.
        String watchPath = this.mediaRoot + "/Pictures";
        String shareDownload = this.mediaRoot + "/PhotoShareDownload";
        // E.g. path mediaRoot/Pictures with dir PhotoShareDownload fails the first test and
        // returns false.
        if (!path.equals(this.mediaRoot + "/" + dir) || (!path.equals(watchPath) && !path.equals(shareDownload))) {
            return false;
        }
        if (isLinkable(dir, name)) {
            // A fresh link for the named child; removeLink matches it to stored links by link name
            // alone.
            LinkDirectory dirctory = new LinkDirectory(path + "/" + name, "/data/samba_share", name);
            if (event == 0) {
                addLink(dirctory);
            } else if (event == 1) {
                removeLink(dirctory);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns new objects, so callers cannot change the stored links.
     */
    LinkDirectory[] getLinkDirectories() {
        int linkSize = this.links.size();
        LinkDirectory[] linkDires = new LinkDirectory[linkSize];
        for (int i = 0; i < linkSize; i++) {
            LinkDirectory info = this.links.get(i);
            linkDires[i] = new LinkDirectory();
            linkDires[i].mSrcDir = info.mSrcDir;
            // String.replace swaps every occurrence, e.g. /data/media/0/Pictures/x becomes
            // /storage/emulated/0/Pictures/x.
            linkDires[i].mSrcDir = linkDires[i].mSrcDir.replace(this.mediaRoot, this.storageRoot);
            linkDires[i].mLinkDir = info.mLinkDir;
            linkDires[i].mLinkName = info.mLinkName;
        }
        return linkDires;
    }

    /**
     * Creates, but does not start, an observer for the folder, then adds each linkable direct
     * subfolder to links; plain files are skipped, and a missing folder adds nothing.
     */
    private void addSubDirs(String dirName) {
        File dirPath = new File(this.mediaRoot, dirName);
        if (!dirPath.exists()) {
            return;
        }
        HwShareLog.logInfo("LinkFileObserver", new Object[]{"addSubDirsIntoLinks"});
        String path = FileUtils.getCanonicalPath(dirPath);
        if (path == null) {
            return;
        }
        // The folder gets an observer even when it holds no entries, so its changes reach
        // updateLink.
        PathObserver observer = this.observers.get(path);
        if (observer == null) {
            observer = new PathObserver(path);
            this.observers.put(path, observer);
        }
        // listFiles gives null when the folder cannot be listed; then no subfolders are added.
        File[] subFiles = dirPath.listFiles();
        if (subFiles == null) {
            return;
        }
        for (int i = 0; i < subFiles.length; i++) {
            File file = subFiles[i];
            path = FileUtils.getCanonicalPath(file);
            if (path == null) {
                continue;
            }
            if (file.isDirectory() && isLinkable(dirName, file.getName())) {
                LinkDirectory dir = new LinkDirectory(path, "/data/samba_share", file.getName());
                this.links.add(dir);
            }
        }
    }

    /**
     * Under Pictures, names in SyncFolderNames.folderNames are not linkable; any name under
     * another parent is.
     */
    private boolean isLinkable(String parentPath, String name) {
        if ("Pictures".equals(parentPath))
            for (int j = 0; j < (SyncFolderNames.folderNames).length; j++) {
                if (SyncFolderNames.folderNames[j].equals(name))
                    return false;
            }
        return true;
    }
}
