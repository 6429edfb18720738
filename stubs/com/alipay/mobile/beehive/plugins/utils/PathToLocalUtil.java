// Stand-in for mPaaS beehive (not served): adds to a reply the local-id URLs of image (or video)
// files: "apFilePaths" as a JSON array text, and "apFilePathsV2" (the same list as an array).
package com.alipay.mobile.beehive.plugins.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.resourcehandler.H5ResourceHandlerUtil;

import java.util.List;

public class PathToLocalUtil {

    public static void mapImageFilePathToLocalIds(JSONObject result, List<String> filePaths, boolean isVideo) {
        JSONArray urls = new JSONArray();
        for (String path : filePaths) {
            urls.add(H5ResourceHandlerUtil.localIdToUrl(GeneralUtils.covertPathToLocalId(path), isVideo ? "video" : "image"));
        }
        result.put("apFilePaths", JSON.toJSONString(urls));
        result.put("apFilePathsV2", urls);
    }
}
