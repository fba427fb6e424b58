/*
 * Stand-in for the Baidu cloud disk: a working replacement that keeps the files in a folder on this
 * machine, system property ibu.pcs.dir (default java.io.tmpdir + "/ibu-pcs"); a remote path
 * "/apps/x/a.jpg" is the file apps/x/a.jpg in that folder. Error 31066 means "no such file".
 */
package com.baidu.pcs;

import com.baidu.pcs.BaiduPCSActionInfo.PCSCommonFileInfo;
import com.baidu.pcs.BaiduPCSActionInfo.PCSFileInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduPCSClient {
    private static final int NOT_FOUND = 31066;
    /**
     * The token is stored but never read, so every call here works without authorization; the real
     * client sends it with each request, and a bad token makes the request fail.
     */
    private String accessToken;

    public void setAccessToken(String token) {
        accessToken = token;
    }

    private static File store(String remote) {
        return new File(System.getProperty("ibu.pcs.dir", System.getProperty("java.io.tmpdir") + "/ibu-pcs"), remote);
    }

    public PCSListInfoResponse list(String path, final String by, String order) {
        PCSListInfoResponse r = new PCSListInfoResponse();
        File[] files = store(path).listFiles();
        if (files == null) {
            r.status.errorCode = NOT_FOUND;
            return r;
        }
        r.list = new ArrayList<PCSCommonFileInfo>();
        String base = path.endsWith("/") ? path : path + "/";
        for (File f : files) r.list.add(info(f, base + f.getName()));
        Comparator<PCSCommonFileInfo> c = new Comparator<PCSCommonFileInfo>() {
            public int compare(PCSCommonFileInfo a, PCSCommonFileInfo b) {
                if ("time".equals(by)) return Long.compare(a.mTime, b.mTime);
                if ("size".equals(by)) return Long.compare(a.size, b.size);
                return a.path.compareTo(b.path);
            }
        };
        Collections.sort(r.list, "desc".equals(order) ? Collections.reverseOrder(c) : c);
        return r;
    }

    public PCSSimplefiedResponse deleteFiles(List<String> paths) {
        PCSSimplefiedResponse r = new PCSSimplefiedResponse();
        for (String p : paths) {
            if (!store(p).delete()) r.errorCode = NOT_FOUND;
        }
        return r;
    }

    public PCSFileInfoResponse uploadFile(String local, String remote, BaiduPCSStatusListener listener) {
        PCSFileInfoResponse r = new PCSFileInfoResponse();
        File target = store(remote);
        target.getParentFile().mkdirs();
        r.status = copy(new File(local), target, listener);
        if (r.status.errorCode == 0) r.commonFileInfo = info(target, remote);
        return r;
    }

    public PCSSimplefiedResponse downloadFileFromStream(String remote, String local, BaiduPCSStatusListener listener) {
        File target = new File(local);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        return copy(store(remote), target, listener);
    }

    private static PCSSimplefiedResponse copy(File from, File to, BaiduPCSStatusListener listener) {
        PCSSimplefiedResponse r = new PCSSimplefiedResponse();
        if (!from.isFile()) {
            r.errorCode = NOT_FOUND;
            r.message = "file does not exist";
            return r;
        }
        long total = from.length(), done = 0, last = System.currentTimeMillis();
        long interval = listener != null ? listener.progressInterval() : 0;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (listener != null && (done == total || System.currentTimeMillis() - last >= interval)) {
                    listener.onProgress(done, total);
                    last = System.currentTimeMillis();
                }
            }
        } catch (IOException e) {
            r.errorCode = -1;
            r.message = e.getMessage();
        }
        return r;
    }

    private static PCSCommonFileInfo info(File f, String path) {
        PCSCommonFileInfo i = new PCSCommonFileInfo();
        i.path = path;
        i.fsId = path.hashCode() & 0x7fffffffL;
        i.cTime = i.mTime = f.lastModified() / 1000;
        i.isDir = f.isDirectory();
        if (i.isDir) {
            File[] subs = f.listFiles();
            for (int k = 0; subs != null && k < subs.length; k++) i.hasSubFolder |= subs[k].isDirectory();
        } else {
            i.size = f.length();
            i.blockList = "[\"" + md5(f) + "\"]";
        }
        return i;
    }

    private static String md5(File f) {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}
