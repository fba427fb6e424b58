/* Stand-in for the Baidu cloud-disk answer types. */
package com.baidu.pcs;

import java.util.List;

public class BaiduPCSActionInfo {
    public static class PCSSimplefiedResponse {
        public int errorCode;
        public String message;
    }

    public static class PCSCommonFileInfo {
        public String path;
        public long fsId;
        public long cTime;
        public long mTime;
        public long size;
        public String blockList;
        public boolean isDir;
        public boolean hasSubFolder;
    }

    public static class PCSFileInfoResponse {
        public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
        public PCSCommonFileInfo commonFileInfo;
    }

    public static class PCSListInfoResponse {
        public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
        public List<PCSCommonFileInfo> list;
    }
}
